/*
 * Shows the details of one patient case. onCreate reads the case code from the launching intent
 * and sends it in a signed JSON request, and the reply's ErrorCode decides what happens next. On
 * code 0 the whole reply is parsed into internetEntity, and setDetailsData copies its fields into
 * the views that initWidgetState bound, so the views must be bound before the request starts.
 * Other codes show a toast, and code 2 also clears the stored login and opens the login screen.
 * The edit button hands the loaded entity to AddCaseActivity and closes this screen.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.adapter.PatientDetailGridAdapter;
import com.quasaria.eggplant.patient.entity.PatientDetailEntity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者详情界面
 */
public class PatientDetailsActivity extends BaseActivity {

    /**
     * View references are filled once by initWidgetState and are written only by setDetailsData
     * after a successful reply.
     */
    private ImageView backBeforePage;
    private TextView patientEdit;
    private RoundedImageView headImg;
    private TextView patientName;
    private TextView patientGender;
    private TextView patientAge;
    private TextView patientStatus;
    private TextView patientDate;
    private NoScrollView patientStatusImg;
    private TextView patientZhusu;
    private TextView patient_current_case;
    private TextView patient_jiwangshi;
    private TextView patient_check;
    private TextView patient_xlight_check;
    private TextView patient_zhenduan;
    private TextView patient_zhliaojihua;
    private TextView patient_zhliao;
    private TextView patient_yizhu;
    /**
     * Image URLs split out of CaseImage. This list is only ever added to, and it becomes the data
     * behind gridAdapter.
     */
    private List<String> urlList = new ArrayList<String>();
    private PatientDetailGridAdapter gridAdapter;                             // 病理图片
    private RelativeLayout scroll_picture;

    /**
     * Intent extra key for the case code. onCreate reads the same string as a literal rather than
     * through this constant.
     */
    public static final String DETAIL_PATIENT = "patient_detail";
    /**
     * Stays null until a reply with ErrorCode 0 is parsed. Everything setDetailsData shows, and
     * what the edit button passes on, comes from this object.
     */
    private PatientDetailEntity internetEntity = null;
    /**
     * Holds an empty string until onCreate replaces it with the intent extra, which is null if the
     * launching intent did not set it.
     */
    private String CaseCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_details_layout);
        // Views are bound before the request is sent because the reply callback writes straight
        // into them.
        initWidgetState();
        // The literal key is the same string as DETAIL_PATIENT.
        CaseCode = getIntent().getStringExtra("patient_detail");
        Log.d("CaseCodecc", CaseCode + "");
        getInternetData(CaseCode);
    }

    private void initWidgetState() {
        backBeforePage = (ImageView) findViewById(R.id.return_before_page_img_button);
        patientEdit = (TextView) findViewById(R.id.patient_details_edit);
        // Opening the editor passes internetEntity as the case_item extra, so a tap before a
        // successful reply passes null. This screen then finishes, so it is not kept behind the
        // editor.
        patientEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatientDetailsActivity.this, AddCaseActivity.class);
                intent.putExtra("case_item", internetEntity);
                startActivity(intent);
                PatientDetailsActivity.this.finish();
            }
        });
        headImg = (RoundedImageView) findViewById(R.id.patient_photo_img);
        patientName = (TextView) findViewById(R.id.patient_name);
        patientGender = (TextView) findViewById(R.id.patient_gender);
        patientAge = (TextView) findViewById(R.id.patient_age);
        patientStatus = (TextView) findViewById(R.id.patient_status);
        patientDate = (TextView) findViewById(R.id.patient_status_date);
        patientStatusImg = (NoScrollView) findViewById(R.id.gridView_patient_img);
        patientZhusu = (TextView) findViewById(R.id.patient_zhusu);
        patient_current_case = (TextView) findViewById(R.id.patient_current_case);
        patient_jiwangshi = (TextView) findViewById(R.id.patient_jiwangshi);
        patient_check = (TextView) findViewById(R.id.patient_check);
        patient_xlight_check = (TextView) findViewById(R.id.patient_xlight_check);
        patient_zhenduan = (TextView) findViewById(R.id.patient_zhenduan);
        patient_zhliaojihua = (TextView) findViewById(R.id.patient_zhliaojihua);
        patient_zhliao = (TextView) findViewById(R.id.patient_zhliao);
        patient_yizhu = (TextView)findViewById(R.id.patient_yizhu);
        scroll_picture = (RelativeLayout)findViewById(R.id.scroll_picture);
    }

    /**
     * Closes the screen. It takes a View so that it matches the signature Android uses for click
     * handlers declared in a layout.
     */
    public void btnClick(View v) {
        finish();
    }

    /**
     * Fills every view from internetEntity, so it must run only after that field is set. Its only
     * caller is the ErrorCode 0 branch of the request callback.
     */
    private void setDetailsData() {
        //设置头像
        if (internetEntity.Image != null) {
            Ion.with(this)
                    .load(internetEntity.Image)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (result != null) {
                                headImg.setImageBitmap(result);
                                headImg.addTile("");
                            }
                        }
                    });
        } else {
            headImg.addTile(internetEntity.PatientName, Eggplant.BACK_COLOCK);
        }
        patientName.setText(internetEntity.PatientName);                   //设置姓名
        // Only "1" and "0" map to a gender label. Any other value, null included, clears the text.
        if ("1".equals(internetEntity.PatientSex)) {                       //设置性别
            patientGender.setText("女");
        } else if ("0".equals(internetEntity.PatientSex)) {
            patientGender.setText("男");
        } else {
            patientGender.setText("");
        }
        // The suffix is added only to a non-empty age, so "35" shows as "35岁" and an empty age
        // leaves the view untouched.
        if (internetEntity.PatientAge != null && !"".equals(internetEntity.PatientAge)) {
            patientAge.setText(internetEntity.PatientAge + "岁");          //设置年龄
        }
        // Only "0" and "1" set a status. Any other CaseType leaves the view as the layout defined
        // it.
        if ("0".equals(internetEntity.CaseType)) {
            patientStatus.setText("初诊");                                 //设置诊断状态
        } else if ("1".equals(internetEntity.CaseType)) {
            patientStatus.setText("复诊");
        }
        // Keeps the first ten characters, and only when the value is longer than ten. A
        // 19-character timestamp shows its first 10 characters, while a value of exactly 10
        // characters is not shown at all.
        if (internetEntity.VisitingTime != null && !"".equals(internetEntity.VisitingTime) && internetEntity.VisitingTime.length() > 10) {
            patientDate.setText(internetEntity.VisitingTime.substring(0, 10));      //设置就诊日期
        }
        // 获取病历图片
        if (internetEntity.CaseImage != null && !"".equals(internetEntity.CaseImage)) {
            // A comma-separated value becomes one URL per part: "a,b,c" gives three entries.
            // String.split drops trailing empty parts, so "a,b," gives two. A value without a
            // comma is added whole.
            if (internetEntity.CaseImage.contains(",")) {
                String arrayStr[] = internetEntity.CaseImage.split(",");
                for (int i = 0; i < arrayStr.length; i++) {
                    urlList.add(arrayStr[i]);
                }
            } else {
                urlList.add(internetEntity.CaseImage);
            }
            gridAdapter = new PatientDetailGridAdapter(this, urlList);
            patientStatusImg.setAdapter(gridAdapter);
        } else {
            // With no case images, the whole picture area is hidden instead of showing an empty
            // grid.
            scroll_picture.setVisibility(View.GONE);
        }
        // Each text field is set to its value or explicitly to an empty string, so a missing value
        // never leaves text already in the view.
        if (internetEntity.MainSuit != null && !internetEntity.MainSuit.equals("")) {
            patientZhusu.setText(internetEntity.MainSuit);
        } else {
            patientZhusu.setText("");
        }
        if (internetEntity.MedicalHistory != null && !internetEntity.MedicalHistory.equals("")) {
            patient_current_case.setText(internetEntity.MedicalHistory);
        } else {
            patient_current_case.setText("");
        }
        if (internetEntity.PastHistory != null && !internetEntity.PastHistory.equals("")) {
            patient_jiwangshi.setText(internetEntity.PastHistory);
        } else {
            patient_jiwangshi.setText("");
        }
        if (internetEntity.DoctorAdvice != null && !internetEntity.DoctorAdvice.equals("")){
            patient_yizhu.setText(internetEntity.DoctorAdvice);
        }else {
            patient_yizhu.setText("");
        }

        // Each buffer collects the lines for one view, keyed by the item's Type from "0" to "4".
        String jianchaStr = "";
        String xguangjianchaStr = "";
        String zhenduanStr = "";
        String zhiliaojihuaStr = "";
        String zhiliaoStr = "";

        if (internetEntity.CaseItemList.size() != 0) {
            for (int i = 0; i < internetEntity.CaseItemList.size(); i++) {
                // Items are routed by Type: "0" goes to patient_check, "1" to
                // patient_xlight_check, "2" to patient_zhenduan, "3" to patient_zhliaojihua and
                // "4" to patient_zhliao. Items with any other Type are skipped.
                if ((internetEntity.CaseItemList.get(i).Type).equals("0")) {
                    // The line prefix is TeethStyle when it is non-empty and ToothPlace otherwise,
                    // followed by Content and a newline. For example, Type "2" with a null
                    // TeethStyle, ToothPlace "P" and Content "C" appends "PC\n" to zhenduanStr.
                    if ("".equals(internetEntity.CaseItemList.get(i).getTeethStyle()) || internetEntity.CaseItemList.get(i).getTeethStyle() == null) {
                        jianchaStr = jianchaStr + internetEntity.CaseItemList.get(i).getToothPlace() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    } else {
                        jianchaStr = jianchaStr + internetEntity.CaseItemList.get(i).getTeethStyle() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    }
                }
                if ((internetEntity.CaseItemList.get(i).Type).equals("1")) {
                    if ("".equals(internetEntity.CaseItemList.get(i).getTeethStyle()) || internetEntity.CaseItemList.get(i).getTeethStyle() == null) {
                        xguangjianchaStr = xguangjianchaStr + internetEntity.CaseItemList.get(i).getToothPlace() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    } else {
                        xguangjianchaStr = xguangjianchaStr + internetEntity.CaseItemList.get(i).getTeethStyle() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    }
                }
                if ((internetEntity.CaseItemList.get(i).Type).equals("2")) {
                    if ("".equals(internetEntity.CaseItemList.get(i).getTeethStyle()) || internetEntity.CaseItemList.get(i).getTeethStyle() == null) {
                        zhenduanStr = zhenduanStr + internetEntity.CaseItemList.get(i).getToothPlace() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    } else {
                        zhenduanStr = zhenduanStr + internetEntity.CaseItemList.get(i).getTeethStyle() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    }
                }
                if ((internetEntity.CaseItemList.get(i).Type).equals("3")) {
                    if ("".equals(internetEntity.CaseItemList.get(i).getTeethStyle()) || internetEntity.CaseItemList.get(i).getTeethStyle() == null) {
                        zhiliaojihuaStr = zhiliaojihuaStr + internetEntity.CaseItemList.get(i).getToothPlace() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    } else {
                        zhiliaojihuaStr = zhiliaojihuaStr + internetEntity.CaseItemList.get(i).getTeethStyle() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    }
                }
                if ((internetEntity.CaseItemList.get(i).Type).equals("4")) {
                    if ("".equals(internetEntity.CaseItemList.get(i).getTeethStyle()) || internetEntity.CaseItemList.get(i).getTeethStyle() == null) {
                        zhiliaoStr = zhiliaoStr + internetEntity.CaseItemList.get(i).getToothPlace() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    } else {
                        zhiliaoStr = zhiliaoStr + internetEntity.CaseItemList.get(i).getTeethStyle() + internetEntity.CaseItemList.get(i).getContent() + "\n";
                    }
                }
            }
            // A buffer that is still empty clears its view, so a category with no items shows
            // nothing.
            if (!"".equals(jianchaStr)) {
                patient_check.setText(jianchaStr);
            } else {
                patient_check.setText("");
            }
            if (!"".equals(xguangjianchaStr)) {
                patient_xlight_check.setText(xguangjianchaStr);
            } else {
                patient_xlight_check.setText("");
            }
            if (!"".equals(zhenduanStr)) {
                patient_zhenduan.setText(zhenduanStr);
            } else {
                patient_zhenduan.setText("");
            }
            if (!"".equals(zhiliaojihuaStr)) {
                patient_zhliaojihua.setText(zhiliaojihuaStr);
            } else {
                patient_zhliaojihua.setText("");
            }
            if (!"".equals(zhiliaoStr)) {
                patient_zhliao.setText(zhiliaoStr);
            } else {
                patient_zhliao.setText("");
            }

        } else {
            // With an empty item list, all five item views are cleared.
            patient_zhliao.setText("");
            patient_zhliaojihua.setText("");
            patient_zhenduan.setText("");
            patient_xlight_check.setText("");
            patient_check.setText("");
        }
    }

    /**
     * 通过网络获取详情
     */
    private void getInternetData(String CaseCode) {
        // initjson runs first so that map and json are ready before the case code is added to
        // them.
        initjson();
        map.put("CaseCode", CaseCode);
        json.addProperty("CaseCode", CaseCode);
        // The signature is computed from map, which already holds CaseCode. The entry must
        // therefore be put into map before this line.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // The request is asynchronous, and onCompleted receives either an exception or the parsed
        // JSON reply.
        Ion.with(PatientDetailsActivity.this)
                .load("https://api.example/1.4.2/api/Patient/GetPatientCase")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Any transport or parsing failure arrives as e. The progress dialog is
                        // closed, and no details are shown.
                        if (e != null) {
					DialogUtil.closeProgressDialog();
                            // 不能连接到网络
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", PatientDetailsActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", PatientDetailsActivity.this, new XListView(PatientDetailsActivity.this));
                        } else {
                            // 有网络连接
                            Log.d("111", result.get("ErrorCode") + "");
                            // ErrorCode is read as an int and selects the branch. Codes other than
                            // 0, -1, 1, 2, 3 and 4 match no case and do nothing inside the switch.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
					DialogUtil.closeProgressDialog();
                                    // 请求返回正常
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<PatientDetailEntity>() {
                                    }.getType();
                                    // The whole reply object is mapped onto PatientDetailEntity,
                                    // so the case fields sit at the top level of the reply next to
                                    // ErrorCode.
                                    internetEntity = gson.fromJson(result, type);
                                    setDetailsData();
					DialogUtil.closeProgressDialog();
                                    break;
                                // Codes -1, 1, 3 and 4 all close the dialog and show the server's
                                // ErrorMessage.
                                case -1:
					DialogUtil.closeProgressDialog();
                                    ToastUtils.show(PatientDetailsActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
					DialogUtil.closeProgressDialog();
                                    ToastUtils.show(PatientDetailsActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
					DialogUtil.closeProgressDialog();
                                    // Code 2 blanks the five stored login values, opens
                                    // LoginActivity and finishes this screen.
                                    ToastUtils.show(PatientDetailsActivity.this, "该账号已在别处登录");
                                    Intent intent = new Intent(PatientDetailsActivity.this, LoginActivity.class);
                                    // 清除登录信息
                                    PreferencesUtil.putPreferences("user_uid", "", PatientDetailsActivity.this);
                                    PreferencesUtil.putPreferences("user_token", "", PatientDetailsActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", PatientDetailsActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode", "", PatientDetailsActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName", "", PatientDetailsActivity.this);
                                    startActivity(intent);
                                    PatientDetailsActivity.this.finish();
                                    break;
                                case 3:
					DialogUtil.closeProgressDialog();
                                    ToastUtils.show(PatientDetailsActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
					DialogUtil.closeProgressDialog();
                                    ToastUtils.show(PatientDetailsActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                            }
                            // This runs after the switch for every reply, whatever code it
                            // carried.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", PatientDetailsActivity.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", PatientDetailsActivity.this, new XListView(PatientDetailsActivity.this));
                        }
                    }
                });

    }

    /**
     * These BaseActivity hooks are left empty. This screen does its setup in onCreate and
     * initWidgetState instead.
     */
    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onClick(View v) {

    }
}
