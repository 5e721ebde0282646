/*
 * Shows a patient's name, sex, age and phone, loaded from a remote API by the OpenId passed in the
 * Intent, and lets the user register that person as a patient, either alone or then going on to
 * book an appointment. onCreate reads the OpenId, and once UpdataTokenUtil calls back, getData
 * posts a signed request and fills both the text views and the patient field from the reply.
 * Either button sets type1 and calls addAsPatientInterface. That posts the stored patient data,
 * links matching local Chater records to the returned patient code, and then finishes or opens
 * Add_New_Appoint depending on type1. Both requests build on the inherited map and json and branch
 * on the same ErrorCode values, with code 2 clearing the saved login and returning to
 * LoginActivity.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.message.entity.appoint;
import com.quasaria.eggplant.messageinfo.entity.APICommonHospitalDoctors;
import com.quasaria.eggplant.my.entity.GetWXPatient;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Extends BaseActivity, from which it takes the header helpers, the map and json request builders,
 * and initjson, which both requests use.
 */
public class MSGPatientInfoActivity extends BaseActivity {

    /**
     * These four views are set only in the success branch of getData.
     */
    private TextView tv_patientinfo_name;
    private TextView tv_patientinfo_sex;
    private TextView tv_patientinfo_age;
    private TextView tv_patientinfo_tel;

    // 加为患者按钮
    private Button add_it_as_patient;
    // 预约看医生按钮
    private Button order_see_a_doctor;

    private APICommonHospitalDoctors aPICommonHospitalDoctors = null;

    /**
     * Patient parsed from the GetWXPatient reply; it stays null until that request succeeds. Both
     * buttons do nothing while it is null, because addAsPatientInterface reads its fields.
     */
    private GetWXPatient patient = null;

    /**
     * OpenId read from the Intent extra named by OPENID; it identifies the patient in both
     * requests and is matched against Chater user names after creation.
     */
    private String OpenId;
    /**
     * Patient code returned by CreateWXPatient; it is empty until that call succeeds and is then
     * saved in preferences or passed on to Add_New_Appoint.
     */
    String patientCode = "";
    /**
     * Set by whichever button was clicked just before the create request and read in that
     * request's callback, so the latest click decides what happens after success.
     */
    private int type1 = 1;//1代表  添加  2代表预约

    /**
     * Intent extra key that callers must use to pass the OpenId when starting this activity.
     */
    public static final String OPENID = "OpenId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        // If the caller passed no extra this is null, and the check below then skips loading, so
        // patient stays null and the buttons stay inert.
        OpenId = getIntent().getStringExtra(OPENID);
        initHeader();
        initWidget();
        setWidgetState();
        if (OpenId != null && !"".equals(OpenId)) {
            // Loading is deferred to the listener, so the patient request is sent only when
            // UpdataTokenUtil invokes UpdataToken; the token it receives is returned unchanged.
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

                @Override
                public String UpdataToken(String token) {
                    getData(OpenId);
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(MSGPatientInfoActivity.this);
        }
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle("患者资料");
        // The header's left image only closes the activity, through main().
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main();
            }
        });
    }

    @Override
    public void initWidget() {
        tv_patientinfo_name = (TextView) findViewById(R.id.tv_patientinfo_name);
        tv_patientinfo_sex = (TextView) findViewById(R.id.tv_patientinfo_sex);
        tv_patientinfo_age = (TextView) findViewById(R.id.tv_patientinfo_age);
        tv_patientinfo_tel = (TextView) findViewById(R.id.tv_patientinfo_tel);
        add_it_as_patient = (Button) findViewById(R.id.add_it_as_patient);
        order_see_a_doctor = (Button) findViewById(R.id.order_see_a_doctor);
        // Both buttons get the same listener type, which dispatches on view id, so each button
        // sets type1 before sending the same create request.
        add_it_as_patient.setOnClickListener(new MyClickListener());
        order_see_a_doctor.setOnClickListener(new MyClickListener());
    }

    /**
     * Nothing to prepare here; the views get their content from getData.
     */
    @Override
    public void setWidgetState() {
    }

    // 获取患者资料
    private void getData(String OpenId) {
        // The dialog is closed in the failure branch and in each ErrorCode branch handled below.
        DialogUtil.showProgressDialog(this);
        initjson();
        // The same fields go into both map and json: the map only feeds getSign1 to produce the
        // Signature, while json is the request body, so the two must change together.
        map.put("WXPatientUserOpenId", OpenId);
        json.addProperty("WXPatientUserOpenId", OpenId);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this).load("https://openapi.clinic.example/1.4.2/api/WXPatientUser/GetWXPatient")
                .setJsonObjectBody(json).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d("result111112", "" + result);
                        // A failed request only closes the dialog and shows no message; result is
                        // not read on this path.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                        } else {
                            // ErrorCode picks the branch: 0 is success, 2 forces a fresh login,
                            // and -1, 1, 3 and 4 show the server's ErrorMessage.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<GetWXPatient>() {
                                    }.getType();
                                    // The whole reply object is mapped onto GetWXPatient, so its
                                    // fields are read by name from the top level of the response.
                                    patient = gson.fromJson(result, type);
                                    tv_patientinfo_name.setText(patient.PatientName);
                                    tv_patientinfo_age.setText(patient.Age);
                                    tv_patientinfo_tel.setText(patient.Tel);
                                    // Sex is first shown as sent and then replaced for the two
                                    // known codes: "0" shows 男 and "1" shows 女. Any other value,
                                    // such as "2", stays as the raw text.
                                    tv_patientinfo_sex.setText(patient.Sex);
                                    if ("0".equals(patient.Sex)) {
                                        tv_patientinfo_sex.setText("男");
                                    } else if ("1".equals(patient.Sex)) {
                                        tv_patientinfo_sex.setText("女");
                                    }

                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    // The account is signed in elsewhere: the five stored login
                                    // keys are blanked before LoginActivity opens and this screen
                                    // finishes, so the next screen starts without the old uid,
                                    // token, hospital code or doctor identity.
                                    ToastUtils.show(MSGPatientInfoActivity.this, "该账号已在别处登录");
                                    Intent intent = new Intent(MSGPatientInfoActivity.this,
                                            LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "",
                                            MSGPatientInfoActivity.this);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }
                });
    }

    // 添加患者接口
    private void addAsPatientInterface(String openId) {
        DialogUtil.showProgressDialog(this);
        initjson();
        // Null Sex and Tel become empty strings and a null Age becomes "0", so a patient with no
        // age is sent and signed as "0"; PatientName is sent as it is.
        map.put("PatientName", patient.PatientName);
        map.put("Sex", patient.Sex == null ? "" : patient.Sex);
        map.put("Age", patient.Age == null ? "0" : patient.Age);
        map.put("Tel", patient.Tel == null ? "" : patient.Tel);
        map.put("WXPatientUserOpenId", openId);
        json.addProperty("PatientName", patient.PatientName);
        json.addProperty("Sex", patient.Sex == null ? "" : patient.Sex);
        json.addProperty("Age", patient.Age == null ? "0" : patient.Age);
        json.addProperty("Tel", patient.Tel == null ? "" : patient.Tel);
        json.addProperty("WXPatientUserOpenId", openId);
        // Signature is added last, after the map holds every field, because it is computed from
        // the map.
        json.addProperty("Signature", EncryptUtil.getSign1(map));

        Log.d("jsonadd", json.toString());
        Ion.with(this).load("https://openapi.clinic.example/1.4.2/api/WXPatientUser/CreateWXPatient")
                .setJsonObjectBody(json).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request only closes the dialog; type1 and patientCode stay as
                        // they were, so the user can press a button again.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                        } else {
                            int code = result.get("ErrorCode").getAsInt();
                            Log.d("resultsss", "" + result);
                            switch (code) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<appoint>() {
                                    }.getType();
                                    // The reply is read as appoint here only to take its
                                    // PatientCode.
                                    appoint app = gson.fromJson(result, type);
                                    patientCode = app.PatientCode;
                                    // Only Chater rows whose statue is 333 are scanned. Each one
                                    // whose user name equals OpenId is switched to statue 111,
                                    // given the new code and saved, and the code is also stored in
                                    // preferences under the OpenId as key.
                                    List<Chater> chaters = Eggplant.db.findAllByWhere(Chater.class,
                                            "statue=333");
                                    for (int i = 0; i < chaters.size(); i++) {
                                        if (chaters.get(i).getUserName().equals(OpenId)) {
                                            chaters.get(i).setStatue(111);
                                            chaters.get(i).setPatientCode(patientCode);
                                            Eggplant.db.update(chaters.get(i));
                                            PreferencesUtil.putPreferences(OpenId, patientCode,
                                                    getApplicationContext());
                                        }
                                    }
                                    // type1 1 (add) just closes the screen and shows a success
                                    // toast only when a non-empty code came back. type1 2 (book)
                                    // opens Add_New_Appoint with the code and name, so booking
                                    // continues for this patient.
                                    if (type1 == 1) {
                                        finish();
                                        if ((patientCode != null) && (!"".equals(patientCode))) {
                                            ToastUtils.show(MSGPatientInfoActivity.this, "添加成功!");
                                        }
                                    } else {
                                        ToastUtils.show(MSGPatientInfoActivity.this, "关联成功患者");
                                        Intent intent = new Intent(MSGPatientInfoActivity.this,
                                                Add_New_Appoint.class);
                                        intent.putExtra("add_new_patient_code", patientCode);// 传送患者编号
                                        intent.putExtra("add_new_patient_name", patient.PatientName);// 传送患者姓名
                                        startActivity(intent);
                                        finish();
                                    }

                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    // Same forced re-login as in getData: the stored login keys
                                    // are cleared, LoginActivity opens and this screen finishes.
                                    ToastUtils.show(MSGPatientInfoActivity.this, "该账号已在别处登录");
                                    Intent intent = new Intent(MSGPatientInfoActivity.this,
                                            LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "",
                                            MSGPatientInfoActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "",
                                            MSGPatientInfoActivity.this);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(MSGPatientInfoActivity.this,
                                            result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Clicks are handled by MyClickListener, so this inherited hook is left empty.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Both buttons send the same create request; they differ only in the type1 value left for its
     * callback to read.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_it_as_patient:// 加为患者
                    type1 = 1;
                    // The add button also rejects an empty OpenId, while the book button checks
                    // only that the patient has loaded.
                    if (!"".equals(OpenId)) {
                        if (patient != null) {
                            addAsPatientInterface(OpenId);
                        }
                    }
                    break;
                case R.id.order_see_a_doctor:// 预约看病
                    type1 = 2;
                    if (patient != null) {
                        addAsPatientInterface(OpenId);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through main() and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            main();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared exit used by both the header's left image and the back key.
     */
    private void main() {
        finish();
    }

}
