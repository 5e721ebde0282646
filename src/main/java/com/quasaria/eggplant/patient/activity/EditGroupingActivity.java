/*
 * Screen for renaming or deleting one patient group (a "relation"). onCreate takes the group id
 * and name from the intent, waits for UpdataTokenUtil to confirm a valid token, then calls
 * getGroup to load the group's patients into the static commonPatients list and the adapter. The
 * save button validates the new name and posts it to EditRelation; the delete button posts to
 * DelRelation. Both go through updataGrouppingInfo, which signs a body holding the group code, the
 * name and the current commonPatients. On success, or on the back arrow or back key, a new
 * GroppingActivity is started and this one finishes. The static BeforeSelectPatient lets other
 * code swap in a new patient list while the screen is alive.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.adapter.EditGroup_Adapter;
import com.quasaria.eggplant.patient.entity.Group_patient;
import com.quasaria.eggplant.patient.entity.PatientRelation;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑分组界面，可修改和删除分组
 */
public class EditGroupingActivity extends BaseActivity {
    private EditText et_grouping_name;// 分组名称

    /**
     * Static, so it is shared by every instance and reachable from BeforeSelectPatient. It is
     * replaced wholesale by getGroup and BeforeSelectPatient, and is what save and delete send as
     * PatientList.
     */
    private static List<CommonPatient> commonPatients = new ArrayList<>();

    private Button bt_editgropping_delete;
    private String groupping_id;
    private String groupping_name;
    /**
     * Static so BeforeSelectPatient can refresh it. It stays null until initWidget has run in some
     * instance, so BeforeSelectPatient needs an instance to have been created first.
     */
    private static EditGroup_Adapter editGroup_adapter;
    private String url = "";

    /**
     * 患者列表GridView
     */
    private NoScrollView grd_edit_group_imageview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgropping);
        // Empties any patients left over from an earlier instance before the group is loaded
        // again.
        commonPatients.clear();
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        initHeader();
        initWidget();
        setWidgetState();
        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        // getGroup runs only once IsTokenEfficacy reports back through this listener. The token is
        // returned unchanged.
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String token) {
                // 更新Token后的操作
                getGroup();
                return token;
            }
        });
        updataTokenUtil.IsTokenEfficacy(this);
    }

    /**
     * 基本头部方法 public
     */
    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.patient_edit_gropping_title));
        // 左侧按钮添加里听事件
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back arrow and the back key go through main, which reopens the group
                // list instead of simply finishing.
                main();
            }
        });

        // 右侧按钮添加里听事件
        addBtnRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存分组
                groupping_name = et_grouping_name.getText().toString().trim();
                // A name that fails isHanziAll only produces a toast stating the allowed naming
                // rule, and no request is made.
                if (!PhoneNumber.isHanziAll(groupping_name)) {
                    ToastUtils.show(EditGroupingActivity.this, "患者标签名称为1-10位汉字，字母，数字字符");
                } else {
                    UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                    updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                        @Override
                        public String UpdataToken(String token) {
                            // 更新Token后的操作
                            updataGrouppingInfo(groupping_name, "https://openapi.example/1.4.2/api/Patient/EditRelation", 1);
                            return token;
                        }
                    });
                    updataTokenUtil.IsTokenEfficacy(EditGroupingActivity.this);
                }

            }

        }, "保存");
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initWidget() {
        et_grouping_name = (EditText) findViewById(R.id.et_grouping_name);
        bt_editgropping_delete = (Button) findViewById(R.id.bt_editgropping_delete);


        grd_edit_group_imageview = (NoScrollView) findViewById(R.id.grd_edit_group_imageview);


        bt_editgropping_delete.setVisibility(View.VISIBLE);

        // 获取传入参数
        Intent intent = this.getIntent();
        // groupping_id is sent as RelationCode by every request on this screen; groupping_name
        // pre-fills the edit box.
        groupping_id = intent.getStringExtra("groupping_id");
        groupping_name = intent.getStringExtra("groupping_name");
        et_grouping_name.setText(groupping_name);

        editGroup_adapter = new EditGroup_Adapter(this, 1);
        grd_edit_group_imageview.setAdapter(editGroup_adapter);

    }




    @Override
    public void setWidgetState() {
        // 删除该分组请求
        bt_editgropping_delete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 删除分组
            case R.id.bt_editgropping_delete:
                UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                    @Override
                    public String UpdataToken(String token) {
                        // 更新Token后的操作
                        updataGrouppingInfo(groupping_name, "https://openapi.example/1.4.2/api/Patient/DelRelation", 0);
                        return token;
                    }
                });
                updataTokenUtil.IsTokenEfficacy(this);
                break;
            default:
                break;
        }

    }

    /**
     * 向服务端提交分组的修改（type 为 1）或删除（type 为 0）
     */
    private void updataGrouppingInfo(String NewRelation, String url, final int type) {
        // Copies only PatientCode and PatientName from each loaded patient into the request shape.
        List<PatientRelation> patientRelations = new ArrayList<PatientRelation>();
        for (int j = 0; j < commonPatients.size(); j++) {
            PatientRelation pr = new PatientRelation();
            pr.PatientCode = commonPatients.get(j).PatientCode;
            pr.PatientName = commonPatients.get(j).PatientName;
            patientRelations.add(pr);
        }

        Gson gs = new Gson();
        String PatientList = gs.toJson(patientRelations);


        // The serialised list is parsed back into a JsonElement so that PatientList is added to
        // the body as a JSON array rather than as a string.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(PatientList);

        // initjson prepares the inherited map and json. Every field put in json is also put in
        // map, because getSign1 computes the Signature from map alone.
        initjson();
        if (patientRelations.size() > 0) {
            // The signature input is a flat concatenation. For example, patients (P1, N1) and (P2,
            // N2) give "PatientCodeP1PatientNameN1PatientCodeP2PatientNameN2".
            String list = "";
            for (int i = 0; i < patientRelations.size(); i++) {
                list = list + "PatientCode" + patientRelations.get(i).PatientCode + "PatientName" + patientRelations.get(i).PatientName;
            }
            map.put("PatientList", "" + list);
        }
        map.put("RelationCode", groupping_id);
        map.put("RelationName", NewRelation);
        // With no patients, PatientList is left out of both map and json, keeping the signed data
        // and the body consistent.
        if (patientRelations.size() > 0) {
            json.add("PatientList", jsonElement);
        }
        json.addProperty("RelationCode", groupping_id);
        json.addProperty("RelationName", NewRelation);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(EditGroupingActivity.this).load(url).setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a transport failure, only the progress dialog is closed and no toast appears.
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                } else {
                    int ErrorCode = result.get("ErrorCode").getAsInt();
                    switch (ErrorCode) {
                        case -1:
                            ToastUtils.show(EditGroupingActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 0: {
                            if (type == 1) {
                                ToastUtils.show(EditGroupingActivity.this, "保存成功");
                            } else {
                                ToastUtils.show(EditGroupingActivity.this, "删除成功");
                            }
                            // After either a successful edit or a successful delete, the screen
                            // returns to a fresh group list.
                            Intent newintent = new Intent(EditGroupingActivity.this, GroppingActivity.class);
                            startActivity(newintent);
                            EditGroupingActivity.this.finish();
                            break;
                        }
                        case 1:
                            ToastUtils.show(EditGroupingActivity.this, "数据加载失败");
                            break;
                        // Code 2 clears all five stored login values and sends the user to
                        // LoginActivity.
                        case 2: {
                            ToastUtils.show(EditGroupingActivity.this, "该账号已在别处登录");
                            Intent intent = new Intent(EditGroupingActivity.this, LoginActivity.class);
                            PreferencesUtil.putPreferences("user_uid", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("user_token", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("user_hoscode", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("DoctorCode", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("DoctorName", "", EditGroupingActivity.this);
                            startActivity(intent);
                            EditGroupingActivity.this.finish();
                            break;
                        }


                        case 3:
                            ToastUtils.show(EditGroupingActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            ToastUtils.show(EditGroupingActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                    }
                }
            }
        });
    }

    private void getGroup() {
        initjson();
        map.put("RelationCode", groupping_id);
        // Only RelationCode is sent, and it is mirrored into map so the signature covers it.
        json.addProperty("RelationCode", groupping_id);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(EditGroupingActivity.this).load("https://openapi.example/1.4.2/api/Patient/ShowRelationList").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                } else {
                    int ErrorCode = result.get("ErrorCode").getAsInt();
                    switch (ErrorCode) {
                        case -1:
                            ToastUtils.show(EditGroupingActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 0:
                            Gson gson = new Gson();
                            Type type = new TypeToken<Group_patient>() {
                            }.getType();
                            Group_patient group_patients = gson.fromJson(result, type);
                            // The field now refers to the server's list, and that list is what a
                            // later save or delete sends.
                            commonPatients = group_patients.PatientList;
                            editGroup_adapter.addrest(commonPatients, 1);
                            break;
                        case 1:
                            ToastUtils.show(EditGroupingActivity.this, "数据加载失败");
                            break;
                        case 2: {
                            ToastUtils.show(EditGroupingActivity.this, "该账号已在别处登录");
                            Intent intent = new Intent(EditGroupingActivity.this, LoginActivity.class);
                            PreferencesUtil.putPreferences("user_uid", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("user_token", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("user_hoscode", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("DoctorCode", "", EditGroupingActivity.this);
                            PreferencesUtil.putPreferences("DoctorName", "", EditGroupingActivity.this);
                            startActivity(intent);
                            EditGroupingActivity.this.finish();
                            break;
                        }


                        case 3:
                            ToastUtils.show(EditGroupingActivity.this, result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            ToastUtils.show(EditGroupingActivity.this, result.get("ErrorMessage").getAsString());
                            break;

                    }

                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // main starts the group list and finishes, and the key event is then still passed to
            // the superclass.
            main();
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * 返回分组列表界面
     */
    private void main() {
        Intent intent = new Intent(EditGroupingActivity.this, GroppingActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * 刷新该数据
     *
     * @param select
     */
    public static void BeforeSelectPatient(List<CommonPatient> select) {
        // The old list is emptied first, then the field points at the caller's own list object.
        // Any later change the caller makes to select is therefore seen by save and delete.
        commonPatients.clear();
        commonPatients = select;
        editGroup_adapter.addrest(commonPatients, 1);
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
}
