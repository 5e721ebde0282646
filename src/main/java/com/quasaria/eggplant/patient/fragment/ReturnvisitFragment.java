/*
 * Shows a patient's paged list of return-visit records from a remote service, filtered by whether
 * each visit is complete. onCreateView reads the patient code and onActivityCreated wires the list
 * and two filter buttons, then loads page 1. Pull-to-refresh, load-more and the buttons all change
 * the shared PageIndex, IsReturn and listall, then call getData. Its asynchronous callback appends
 * each new page to listall and hands the whole list to the adapter. onItemClick reads the same
 * listall, so it must stay in step with what the adapter shows.
 */
package com.quasaria.eggplant.patient.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.activity.VisitInfoActivity;
import com.quasaria.eggplant.patient.adapter.Adapter_Visible;
import com.quasaria.eggplant.patient.entity.CaseCommonCase;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReturnvisitFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Argument key for the patient code; onCreateView reads it from getArguments(), so whoever
     * creates the fragment must set arguments holding this key.
     */
    public static final String VISIBLE_FRAGMENT_CODE = "case_fragment_code";
    private String PatientCode;
    private Adapter_Visible adapter_case;
    /**
     * Holds only the most recently received page; each successful response replaces it.
     */
    List<CommonCasList> list = new ArrayList<>();
    private Button btn_fragment_visible_complete;
    private Button btn_fragment_visible_not_complete;

    private XListView lv_case_fragment_detail;
    /**
     * All rows loaded so far across pages; it is cleared before any reload from page 1 so pages
     * are not appended twice.
     */
    List<CommonCasList> listall = new ArrayList<>();
    /**
     * One-based page number. It is reset to 1 by pull-to-refresh and when switching filters.
     */
    private int PageIndex = 1;
    /**
     * Filter sent to the server as IsReturn: 1 when the complete button is selected (the default),
     * 0 for the not-complete button.
     */
    private int IsReturn = 1;
    /**
     * Set to 2 by the filter buttons so getData shows a progress dialog; each response resets it
     * to 1, so pull-to-refresh and load-more run without the dialog.
     */
    private int type=1;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        PatientCode = getArguments().getString(VISIBLE_FRAGMENT_CODE);
        // listall is a field and outlives the view, so it is emptied here; otherwise recreating
        // the view would append page 1 again after the old rows.
        listall.clear();
        PageIndex = 1;
        return inflater.inflate(R.layout.fragment_visible, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btn_fragment_visible_complete =(Button)getView().findViewById(R.id.btn_fragment_visible_complete);
        btn_fragment_visible_not_complete = (Button)getView().findViewById(R.id.btn_fragment_visible_not_complete);
        lv_case_fragment_detail = (XListView) getView().findViewById(R.id.lv_visible_fragment_detail);
        adapter_case = new Adapter_Visible(getActivity());
        lv_case_fragment_detail.setAdapter(adapter_case);
        lv_case_fragment_detail.setOnItemClickListener(this);
        lv_case_fragment_detail.setPullLoadEnable(true);
        lv_case_fragment_detail.setPullRefreshEnable(true);
        lv_case_fragment_detail.setXListViewListener(this);
        btn_fragment_visible_not_complete.setOnClickListener(this);
        btn_fragment_visible_complete.setOnClickListener(this);
        // Loads the first page with the current filter once the views and listeners exist.
        getData(IsReturn);
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void setWidgetState() {

    }

    /**
     * Posts a signed JSON request for one page of 20 rows and handles the reply asynchronously;
     * the IsVisit argument is what goes out as IsReturn. Nonce and timestamp are made once and
     * passed to getSign, so the signature matches the values sent.
     */
    public void getData(int IsVisit) {
        if (type==2){
            DialogUtil.showProgressDialog(getActivity());
        }
        String Nonce = EncryptUtil.getNonce();
        String Timestamp = EncryptUtil.getTime();
        JsonObject json = new JsonObject();
        json.addProperty("ToKenType", 0);
        json.addProperty("Nonce", Nonce);
        json.addProperty("Timestamp", Timestamp);
        json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
        // The page number is sent as a string, while PageSize is sent as a number.
        json.addProperty("PageIndex", PageIndex + "");
        json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", getActivity()));
        json.addProperty("PageSize", 20);
        json.addProperty("AccessToken", PreferencesUtil.getPreferences("user_token", "", getActivity()));
        json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getActivity()));
        json.addProperty("PatientCode", PatientCode);
        json.addProperty("IsReturn", IsVisit);
        Ion.with(getActivity())
                .load("https://service.example/1.4.2/api/Patient/GetPatientInterviewList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Reset before either branch so that only the load that set it shows the
                        // dialog.
                        type=1;
                        if (e!=null){
                            DialogUtil.closeProgressDialog();
                            // Undoes the increment from onLoadMore, never going below page 1; for
                            // example, a failed load of page 3 leaves PageIndex at 2.
                            if (PageIndex > 1) {
                                PageIndex--;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_14", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_14", getActivity(), lv_case_fragment_detail);
                        }else{
                          // Throws if the body has no ErrorCode. Codes outside 0 to 4 only close
                          // any progress dialog.
                          int code = result.get("ErrorCode").getAsInt();
                        Log.d("result",result+"");
                        switch (code) {
                            case 0:
                                DialogUtil.closeProgressDialog();
                                Gson gson = new Gson();
                                Type type = new TypeToken<CaseCommonCase>() {
                                }.getType();
                                CaseCommonCase register = gson.fromJson(result, type);
                                // The new page is appended to listall, and the adapter receives
                                // the whole accumulated list rather than just this page.
                                list = register.interviewlist;
                                        listall.addAll(list);
                                        adapter_case.addrest(listall);
                                break;
                            // Codes -1 to 4 each close the dialog and show the server's
                            // ErrorMessage as a toast, so a reply with one of these codes must
                            // carry that field.
                            case -1:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                break;
                            case 1:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                break;
                            case 2:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                break;
                            case 3:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                break;
                            default:
                                DialogUtil.closeProgressDialog();
                                break;
                        }
                            // Any non-zero code also rolls back the page number, the same as a
                            // network failure, so a rejected page is requested again by the next
                            // load-more.
                            if (code != 0 && PageIndex > 1) {
                                PageIndex--;
                            }
                            // Runs after every reply, with the same arguments as the failure
                            // branch.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_14", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_14", getActivity(), lv_case_fragment_detail);
                        }
                    }
                });
    }

    /**
     * Opens VisitInfoActivity for the tapped row, passing its Id and its IsReturn value as a
     * string under the key "Re_visit".
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), VisitInfoActivity.class);
        // XListView puts a header row at position 0, so the data index is position minus one.
        // Clicking the header is ignored.
        if (position < 1) {
            return;
        }
        intent.putExtra("Id", listall.get(position - 1).Id);
        intent.putExtra("Re_visit", String.valueOf(listall.get(position - 1).IsReturn));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        listall.clear();
        // Clearing first and resetting to page 1 means the reply rebuilds the list from scratch.
        PageIndex = 1;
        getData(IsReturn);
    }

    @Override
    public void onLoadMore() {
        // If the load fails, PageIndex is stepped back, so the next load-more retries that page.
        PageIndex++;
        getData(IsReturn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fragment_visible_complete:
                // Highlights the complete button and greys the other, then reloads from page 1
                // with IsReturn 1 and a progress dialog.
                type=2;
                btn_fragment_visible_not_complete.setBackgroundResource(R.mipmap.return_bottom_return_right_white);
                btn_fragment_visible_complete.setBackgroundResource(R.mipmap.return_bottom_return_left);
                btn_fragment_visible_complete.setTextColor(Color.WHITE);
                btn_fragment_visible_not_complete.setTextColor(Color.parseColor("#929292"));
                IsReturn = 1;
                PageIndex = 1;
                listall.clear();
                getData(IsReturn);
                break;
            case R.id.btn_fragment_visible_not_complete:
                // Mirror of the case above: highlights the not-complete button and reloads from
                // page 1 with IsReturn 0.
                type=2;
                btn_fragment_visible_not_complete.setBackgroundResource(R.mipmap.return_bottom_return_right);
                btn_fragment_visible_complete.setBackgroundResource(R.mipmap.return_bottom_return_left_white);
                btn_fragment_visible_not_complete.setTextColor(Color.WHITE);
                btn_fragment_visible_complete.setTextColor(Color.parseColor("#929292"));
                IsReturn = 0;
                PageIndex = 1;
                listall.clear();
                getData(IsReturn);
                break;
        }
    }
}
