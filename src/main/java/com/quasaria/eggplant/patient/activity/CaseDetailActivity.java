/*
 * Loads one medical case and shows it. onCreate reads the case code from the intent and builds the
 * views. It then calls getData, which posts a signed JSON request built from stored login values
 * and that code. When the server answers with ErrorCode 0, the three header text fields are filled
 * and the case item list is handed to the adapter. initWidget must run before getData, because the
 * asynchronous callback writes into the views and adapter it creates.
 */
package com.quasaria.eggplant.patient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.adapter.Adapter_Case_Detail;
import com.quasaria.eggplant.patient.entity.CaseCommonCase;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CaseDetailActivity extends BaseActivity {
    /**
     * The header row of this list holds the three text fields below, and the rows under it come
     * from adapter_case_detail.
     */
    private ListView lv_case_detail_fragment_detail;

    /**
     * 主诉
     */
    private TextView tv_casedetail_main_tell;
    /**
     * 现病史
     */
    private TextView tv_casedetail_main_now;
    /**
     * 既往史
     */
    private TextView tv_casedetail_main_before;

    /**
     * 病例编码
     */
    private String CaseCode;

    /**
     * Starts empty and gets its items only when getData's request succeeds.
     */
    Adapter_Case_Detail adapter_case_detail;

    /**
     * Intent extra key a caller must use to pass the case code; onCreate reads it into CaseCode,
     * and getData sends it as the request's CaseCode.
     */
    public static final String CASEDTAIL_CASECPDE = "casedetail_casecode";

    /**
     * Not appended to: a successful response replaces the whole reference with the server's
     * CaseItemList.
     */
    List<CommonCasList> list = new ArrayList<CommonCasList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail);
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        // Read before getData runs, since the request body includes it.
        CaseCode = getIntent().getStringExtra(CASEDTAIL_CASECPDE);
        initHeader();
        initWidget();
        setWidgetState();
        // Runs last so that the views and adapter written by its callback already exist.
        getData();
    }

    /**
     * 基本头部方法 public
     */
    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.case_detail));
        // 左侧按钮添加里听事件
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaseDetailActivity.this.finish();
            }
        });
    }

    /**
     * 初始化部件
     */
    @Override
    public void initWidget() {
        // Inflated without a parent so it can be attached to the ListView as a header row.
        View viewhead = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_casedetail_head, null);

        /**
         * 绑定控件
         */
        tv_casedetail_main_tell = (TextView) viewhead.findViewById(R.id.tv_casedetail_main_tell);
        tv_casedetail_main_now = (TextView) viewhead.findViewById(R.id.tv_casedetail_main_now);
        tv_casedetail_main_before = (TextView) viewhead.findViewById(R.id.tv_casedetail_main_before);

        /**
         * 病例列表，头部为主诉等信息
         */
        lv_case_detail_fragment_detail = (ListView) findViewById(R.id.lv_case_detail_fragment_detail);
        // The header is added before setAdapter, an order that older Android versions of ListView
        // require.
        lv_case_detail_fragment_detail.addHeaderView(viewhead);

        /**
         * 初始化适配器
         */
        adapter_case_detail = new Adapter_Case_Detail(getApplicationContext());
        lv_case_detail_fragment_detail.setAdapter(adapter_case_detail);

    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取病例详情
     */
    public void getData() {
        // Each handled branch of the callback below closes this dialog again.
        DialogUtil.showProgressDialog(this);
        // Nonce and Timestamp are generated once and used both as body fields and as the inputs to
        // getSign, so the signature matches the values actually sent.
        String Nonce = EncryptUtil.getNonce();
        String Timestamp = EncryptUtil.getTime();
        JsonObject json = new JsonObject();
        json.addProperty("ToKenType", 0);
        json.addProperty("Nonce", Nonce);
        json.addProperty("Timestamp", Timestamp);
        // Each stored value falls back to an empty string when the preference is missing, so the
        // field is sent as "" rather than left out.
        json.addProperty("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", this));
        json.addProperty("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", this));
        json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
        json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", getApplicationContext()));
        json.addProperty("AccessToken", PreferencesUtil.getPreferences("user_token", "", getApplicationContext()));
        json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getApplicationContext()));
        json.addProperty("CaseCode", CaseCode);
        // Ion posts the JSON body asynchronously, and the result arrives later in onCompleted.
        Ion.with(CaseDetailActivity.this).load("https://openapi.example/1.4.2/api/Patient/GetPatientCase").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a transport or parse failure, only the progress dialog is closed; no message
                // is shown.
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                } else {
                    // The response must carry ErrorCode. Codes -1 and 1 to 4 all just show the
                    // server's ErrorMessage as a toast.
                    int ErrorCode = result.get("ErrorCode").getAsInt();
                    Log.d("result1111", "" + ErrorCode);
                    switch (ErrorCode) {
                        case -1:
                            DialogUtil.closeProgressDialog();
                            ToastUtils.show(CaseDetailActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 0:
                            DialogUtil.closeProgressDialog();
                            Gson gson = new Gson();
                            Type type = new TypeToken<CaseCommonCase>() {
                            }.getType();
                            // The whole response object maps onto CaseCommonCase; MainSuit,
                            // MedicalHistory and PastHistory fill the header, and CaseItemList
                            // feeds the list.
                            CaseCommonCase register = gson.fromJson(result, type);
                            tv_casedetail_main_tell.setText(register.MainSuit);
                            tv_casedetail_main_now.setText(register.MedicalHistory);
                            tv_casedetail_main_before.setText(register.PastHistory);

                            // The field is replaced with the server's list before it is passed to
                            // the adapter's addrest.
                            list = register.CaseItemList;
                            adapter_case_detail.addrest(list);
                            break;
                        case 1:
                            DialogUtil.closeProgressDialog();
                            ToastUtils.show(CaseDetailActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 2:
                            DialogUtil.closeProgressDialog();
                            ToastUtils.show(CaseDetailActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 3:
                            DialogUtil.closeProgressDialog();
                            ToastUtils.show(CaseDetailActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            DialogUtil.closeProgressDialog();
                            ToastUtils.show(CaseDetailActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /*
     * 按下返回键获取的事件
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen here, and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);

    }
}
