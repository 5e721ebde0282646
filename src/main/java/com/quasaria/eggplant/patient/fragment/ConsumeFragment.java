/*
 * Loads a patient's cost records page by page into a pull-to-refresh XListView under a header row.
 * The header shows a name, a head photo and a total price. onActivityCreated reads the patient
 * code, name and photo URL from the arguments, builds and attaches the header, and starts an async
 * photo load before calling getData. getData posts one signed request, appends the returned page
 * to listall and hands the whole list to the adapter. It also writes the response's total into the
 * header. Refresh resets PageIndex and listall, and load-more raises PageIndex.
 */
package com.quasaria.eggplant.patient.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.adapter.Adapter_Consume;
import com.quasaria.eggplant.patient.entity.CaseCommonCase;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConsumeFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * This key has the same string value as CaseFragment.CASE_FRAGMENT_CODE, so one argument key
     * carries the patient code for both fragments.
     */
    public static final String CONSUME_FRAGMENT_CODE = "case_fragment_code";
    public static final String CONSUME_FRAGMNET_NAME = "consume_fragment_name";
    public static final String CONSUME_FRAGMNET_IMAGE_HEAD = "consume_fragment_image_head";
    public static final String CONSUME_FRAGMNET_MONEY = "consume_fragment_money";
    private XListView lv_consume_fragment_detail;
    private String PatientCode;
    Adapter_Consume adapter_consume;
    List<CommonCasList> list = new ArrayList<>();
    /**
     * Accumulates every page loaded since the last refresh. list holds only the latest page.
     */
    List<CommonCasList> listall = new ArrayList<>();
    private String consume_fragment_name;
    private String consume_fragment_image_head;
    private String consume_fragment_money;
    private RoundedImageView iv_adapter_fragment_consume_doctor_title_head_photo;
    private TextView tv_adapter_fragment_consume_doctor_title_name;
    private TextView tv_adapter_fragment_consume_doctor_title_ZongPrice;
    private int PageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These are reset in onActivityCreated, which runs after the view exists, so a re-created
        // view starts at page 1 with no rows.
        listall.clear();
        PageIndex = 1;
        PatientCode = getArguments().getString(CONSUME_FRAGMENT_CODE);
        consume_fragment_name = getArguments().getString(CONSUME_FRAGMNET_NAME);
        consume_fragment_image_head = getArguments().getString(CONSUME_FRAGMNET_IMAGE_HEAD);
        lv_consume_fragment_detail = (XListView) getView().findViewById(R.id.lv_consume_fragment_detail);
        // The header is inflated without a parent, and its child views are found through viewhead
        // because it is not yet part of the fragment's view.
        View viewhead = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_fragment_consume_title, null);
        iv_adapter_fragment_consume_doctor_title_head_photo = (RoundedImageView) viewhead.findViewById(R.id.iv_adapter_fragment_consume_doctor_title_head_photo);
        tv_adapter_fragment_consume_doctor_title_name = (TextView) viewhead.findViewById(R.id.tv_adapter_fragment_consume_doctor_title_name);
        tv_adapter_fragment_consume_doctor_title_ZongPrice = (TextView) viewhead.findViewById(R.id.tv_adapter_fragment_consume_doctor_title_ZongPrice);
        // The header is attached before the adapter is set, so it sits above the cost rows.
        lv_consume_fragment_detail.addHeaderView(viewhead);
        adapter_consume = new Adapter_Consume(getActivity());
        lv_consume_fragment_detail.setAdapter(adapter_consume);
        lv_consume_fragment_detail.setXListViewListener(this);
        lv_consume_fragment_detail.setPullLoadEnable(true);
        lv_consume_fragment_detail.setPullRefreshEnable(true);
        tv_adapter_fragment_consume_doctor_title_name.setText(consume_fragment_name);
        // The head photo loads asynchronously from the URL in the arguments. A null bitmap, which
        // is what a failed load gives, leaves the image view unchanged.
        Ion.with(getActivity())
                .load(consume_fragment_image_head).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (result != null) {
                    iv_adapter_fragment_consume_doctor_title_head_photo.setImageBitmap(result);
                }
            }
        });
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
        // The nonce and timestamp are new for each call and are signed together into the Signature
        // field.
        String Nonce = EncryptUtil.getNonce();
        String Timestamp = EncryptUtil.getTime();
        JsonObject json = new JsonObject();
        json.addProperty("ToKenType", 0);
        json.addProperty("Nonce", Nonce);
        json.addProperty("Timestamp", Timestamp);
        json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
        json.addProperty("PageIndex", "" + PageIndex);
        // Missing preference values go into the request as empty strings.
        json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", getActivity()));
        json.addProperty("PageSize", 20);
        json.addProperty("AccessToken", PreferencesUtil.getPreferences("user_token", "", getActivity()));
        json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getActivity()));
        json.addProperty("PatientCode", PatientCode);
        Ion.with(getActivity())
                .load("https://api.doctor-service.example/1.4.2/api/Patient/GetPatientCostList")
                .setJsonObjectBody(json)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a failed request PageIndex goes back one page when above 1, so the next
                // load-more asks for the same page again.
                if (e != null) {
                    if (PageIndex > 1) {
                        PageIndex--;
                    }
                    DialogUtil.closeProgressDialog();
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_12", getActivity(), lv_consume_fragment_detail);
                } else {
                    // ErrorCode must be present. Code 0 fills the list, codes -1 through 4 show
                    // the server's ErrorMessage, and any other code leaves the progress dialog
                    // open.
                    int code = result.get("ErrorCode").getAsInt();
                    Log.d("result++", "" + result);
                    switch (code) {
                        case 0:
                            DialogUtil.closeProgressDialog();
                            Gson gson = new Gson();
                            Type type = new TypeToken<CaseCommonCase>() {
                            }.getType();
                            // The response is parsed as CaseCommonCase, the same type CaseFragment
                            // uses, but costList is read instead of caseList.
                            CaseCommonCase register = gson.fromJson(result, type);
                            list = register.costList;
                            listall.addAll(list);
                            // The adapter receives the whole accumulated list. For example, after
                            // pages of 20 and 7 records it gets 27 rows.
                            adapter_consume.addrest(listall);
                            // The total price is rewritten on every successful page, so the header
                            // shows ZongPrice from the latest response.
                            tv_adapter_fragment_consume_doctor_title_ZongPrice.setText(register.ZongPrice);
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
                    // This pair also runs on the error path, so the list view is passed to
                    // SimpleDataExample after every response.
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_12", getActivity(), lv_consume_fragment_detail);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Resetting the page and the list before the request makes page 1's response replace the
        // current rows instead of being appended to them.
        PageIndex = 1;
        listall.clear();
        getData();
    }

    @Override
    public void onLoadMore() {
        // Advances before the request; a failed load steps the counter back.
        PageIndex++;
        getData();
    }
}
