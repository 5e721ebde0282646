/*
 * Loads a patient's case list from the server page by page and shows it in a pull-to-refresh
 * XListView. A tap on a row opens CaseDetailActivity for that case. PageIndex and listall are
 * shared by every callback. Refresh resets them to page 1 with no rows, and load-more raises the
 * page. getData posts one signed request and appends the returned page to listall. It then hands
 * the whole accumulated list to the adapter.
 */
package com.quasaria.eggplant.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.activity.CaseDetailActivity;
import com.quasaria.eggplant.patient.adapter.Adapter_Case;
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

//病历列表Fragment
public class CaseFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    public static final String CASE_FRAGMENT_CODE = "case_fragment_code";
    private XListView lv_case_fragment_detail;
    private Adapter_Case adapter_case;
    /**
     * list holds only the most recent page. listall holds every page loaded since the last
     * refresh, and item clicks index into it.
     */
    List<CommonCasList> list = new ArrayList<>();
    List<CommonCasList> listall = new ArrayList<>();
    private int PageIndex = 1;
    private String PatientCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting here means a recreated view starts again from page 1 with no rows left over.
        listall.clear();
        PageIndex = 1;
        return inflater.inflate(R.layout.fragment_case, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PatientCode = getArguments().getString(CASE_FRAGMENT_CODE);
        // getView() is non-null here because onCreateView returned the inflated layout before this
        // callback runs.
        lv_case_fragment_detail = (XListView) getView().findViewById(R.id.lv_case_fragment_detail);
        adapter_case = new Adapter_Case(getActivity());
        lv_case_fragment_detail.setAdapter(adapter_case);
        lv_case_fragment_detail.setOnItemClickListener(this);
        lv_case_fragment_detail.setPullLoadEnable(true);
        lv_case_fragment_detail.setPullRefreshEnable(true);
        lv_case_fragment_detail.setXListViewListener(this);
        getData();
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

    public void getData() {
        // Each request carries a fresh nonce and timestamp, which EncryptUtil.getSign combines
        // into the Signature field.
        String Nonce = EncryptUtil.getNonce();
        String Timestamp = EncryptUtil.getTime();
        JsonObject json = new JsonObject();
        json.addProperty("ToKenType", 0);
        json.addProperty("Nonce", Nonce);
        json.addProperty("Timestamp", Timestamp);
        json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
        json.addProperty("PageIndex",  "" + PageIndex);
        // UID, token and hospital code come from preferences and default to an empty string when
        // they are not stored.
        json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", getActivity()));
        json.addProperty("PageSize", 20);
        json.addProperty("AccessToken", PreferencesUtil.getPreferences("user_token", "", getActivity()));
        json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getActivity()));
        json.addProperty("PatientCode", PatientCode);
        Ion.with(getActivity())
                .load("https://api.doctor-service.example/1.4.2/api/Patient/GetPatientCaseList")
                .setJsonObjectBody(json)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a failed request the progress dialog is closed and PageIndex is stepped back.
                // The check keeps it from dropping below 1, so a failure on page 1 leaves it at 1.
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                    if (PageIndex > 1) {
                        PageIndex--;
                    }

                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(), lv_case_fragment_detail);
                } else {
                    // The response must contain ErrorCode. Code 0 is success. Codes -1 through 4
                    // show the server's ErrorMessage, and any other code leaves the progress
                    // dialog open.
                    int code = result.get("ErrorCode").getAsInt();
                    switch (code) {
                        case 0:
                            DialogUtil.closeProgressDialog();

                            Gson gson = new Gson();
                            Type type = new TypeToken<CaseCommonCase>() {
                            }.getType();
                            // The response is parsed into CaseCommonCase and caseList is appended
                            // to listall. After two full pages of 20, the adapter is given all 40
                            // rows, not just the newest 20.
                            CaseCommonCase register = gson.fromJson(result, type);
                            list = register.caseList;
                            listall.addAll(list);
                            adapter_case.addrest(listall);

                            break;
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
                    }
                    // The same SimpleDataExample pair also runs on the error path, so the list
                    // view is passed to it after every response whatever the outcome.
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(), lv_case_fragment_detail);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
        // One is subtracted from position to get an index into listall. For example, position 1
        // opens listall's first case.
        intent.putExtra("casedetail_casecode", listall.get(position - 1).CaseCode);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the request, so the first page that comes back replaces the
        // old rows instead of being appended to them.
        listall.clear();
        PageIndex=1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Increments before the request; a failed request steps it back, so the next pull asks for
        // the same page again.
        PageIndex++;
        getData();
    }

}
