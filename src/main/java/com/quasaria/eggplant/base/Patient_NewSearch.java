/*
 * Runs a patient search screen. Each edit of the text box sends a signed search request, and the
 * returned patient list replaces listpa and the adapter's contents. Tapping a result does one of
 * two things after a token check. When the TYPE extra is "2", it sends a request that links that
 * patient to the id passed as the OPENID extra, then updates the matching local chat records.
 * Otherwise it opens the patient's detail screen. listpa is the shared state: search replies
 * overwrite it and taps read from it.
 */
package com.quasaria.eggplant.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.base.adapter.Adapter_Newpatientsearch;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索显示界面（带关联功能）
 *
 */
public class Patient_NewSearch extends BaseActivity implements XListView.IXListViewListener {

    private TextView tv_showserch_back;//返回
    private EditText et_showserch;//输入框
    private ImageView iv_newpatient_showserch_serch;//右边搜索图标
    private XListView lv_showserach;


    private Adapter_Newpatientsearch adapter_newpatientsearch;//适配器

    /**
     * Replaced as a whole by each accepted search reply. Item taps index into it, so it has to
     * stay in step with what the adapter is showing.
     */
    private List<CommonPatient> listpa = new ArrayList<>();//搜索到的患者

    private String searchComon = "";

    private String type = "1";

    /**
     * Passed to the adapter on every update. Any value other than "2", including null, makes a tap
     * open patient details instead of linking.
     */
    private String type_ac;//为"2"时点击条目关联患者

    private TextView tv_showserach;

    private String openId = "";//微信id

    /**
     * Holds the value of the OPENID extra. It is given to the adapter and sent whole in a link
     * request. The local chat match uses it with its first two characters dropped.
     */
    private String username;

    private ImageView iv_newpatient_showserch_clean;
    private List<Chater> chaters = new ArrayList<>();


    /**
     * Intent extra keys that callers use to pass the mode and the id that onCreate reads.
     */
    public static final String TYPE = "type";//键

    public static final String OPENID = "openId";

    TextWatcher textWatcher = new TextWatcher() {
        // temp keeps the full text passed to onTextChanged, and afterTextChanged searches with it.
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any edit hides the search icon, and nothing in this class makes it visible again.
            iv_newpatient_showserch_serch.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            temp = charSequence;
            editStart = i;
            editEnd = i1;

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every keystroke with non-empty text fires a new search, and responses can come back
            // out of order; a reply for text no longer in the box is ignored. Clearing the box fires
            // no request, so the old results stay on screen.
            if (temp.toString()!=null&&!"".equals(temp.toString())){
                getData(temp.toString());
            }


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_serch);
        // The extras are read before initWidget because initWidget builds the adapter with
        // username.
        type_ac = getIntent().getStringExtra(TYPE);
        username = getIntent().getStringExtra(OPENID);

        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {

    }


    @Override
    public void initWidget() {
        tv_showserch_back = (TextView) findViewById(R.id.tv_showserch_back);
        et_showserch = (EditText) findViewById(R.id.et_showserch);
        lv_showserach = (XListView) findViewById(R.id.lv_showserach);
        iv_newpatient_showserch_serch = (ImageView) findViewById(R.id.iv_newpatient_showserch_serch);
        iv_newpatient_showserch_clean = (ImageView) findViewById(R.id.iv_newpatient_showserch_clean);
        iv_newpatient_showserch_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through the text watcher like any other edit, so the empty-text
                // rule there applies.
                et_showserch.setText("");
            }
        });
        //适配器
        adapter_newpatientsearch = new Adapter_Newpatientsearch(this, username);
        lv_showserach.setAdapter(adapter_newpatientsearch);
        //返回
        tv_showserch_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        et_showserch.addTextChangedListener(textWatcher);


        lv_showserach.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The tapped position is shifted down by one before it indexes listpa, so position
                // 1 acts on listpa.get(0). Each branch runs its action from the UpdataToken
                // callback, which IsTokenEfficacy is left to trigger. The callback returns the
                // token unchanged.
                if (type_ac!=null&&"2".equals(type_ac)){
                    UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                    updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                        @Override
                        public String UpdataToken(String token1) {
                            getDataRelate(username, listpa.get(i - 1).PatientCode);
                            return token1;
                        }
                    });
                    updataTokenUtil.IsTokenEfficacy(Patient_NewSearch.this);
                }else {
                    UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                    updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                        @Override
                        public String UpdataToken(String token1) {
                            PatientDetail(i - 1);
                            return token1;
                        }
                    });
                    updataTokenUtil.IsTokenEfficacy(Patient_NewSearch.this);
                }
            }
        });
        // Both pull directions are enabled and routed to onRefresh and onLoadMore below.
        lv_showserach.setPullLoadEnable(true);
        lv_showserach.setPullRefreshEnable(true);
        lv_showserach.setXListViewListener(this);
    }

    @Override
    public void setWidgetState() {
        // The keyboard is shown 200 ms after start, after layout, because a request made right
        // away may be ignored. TimerTask runs on a background thread, so it posts the call to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                et_showserch.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showKeyboard(et_showserch);
                    }
                });
            }
        }, 200);
    }

    /**
     * The focusable flags are set first because requestFocus does nothing on a view that cannot
     * take focus. The null check turns a missing view into a no-op. Flags value 0 asks for the
     * keyboard with no extra options.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) editText
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onRefresh() {
        // Pull-down and pull-up run the same two SimpleDataExample calls with the same path and
        // the list view. Neither one reads the search text or changes listpa.
        SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getApplicationContext());
        SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getApplicationContext(), lv_showserach);
    }

    @Override
    public void onLoadMore() {
        SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getApplicationContext());
        SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getApplicationContext(), lv_showserach);
    }

    /**
     * 获取搜索数据
     */

    public void getData(final String search_text) {
        // Builds two copies of one query. map is the input that getSign1 signs, and json is the
        // body that is sent. Signature is added to json only after signing, so it is not part of
        // its own input. PageSize is the string "20" in map but the number 20 in json. The fixed
        // values ask for page 1 of up to 20 matches for search_text.
        initjson();
        map.put("SearchType", "2");
        map.put("PageIndex", "1");
        map.put("PageSize", "20");
        map.put("SearchComon", search_text);
        json.addProperty("SearchType", "2");
        json.addProperty("PageIndex", "1");
        json.addProperty("PageSize", 20);
        json.addProperty("SearchComon", search_text);

        String sign = EncryptUtil.getSign1(map);
        json.addProperty("Signature", sign);
        Builders.Any.F load = Ion.with(this).load("https://openapi.clinic-service.example/1.4.2/api/Patient/GetPatientList_1_1")
                .setJsonObjectBody(json);
        load.asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a network or parse error, only the progress dialog is closed. No
                        // message is shown and the list stays as it was.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();

                        } else {
                            // The check uses the box's text at the time the reply arrives.
                            // Example: requests for "zh" and "zha" both return while the box reads
                            // "zha", so only the "zha" reply updates the list.
                            if (!search_text.equals(et_showserch.getText().toString())) {
                                return;
                            }
                            // The nonzero codes listed here show the server's ErrorMessage as a
                            // toast. A code that is not listed falls through and does nothing.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case -1://系统异常
                                    ToastUtils.show(Patient_NewSearch.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 0://正确

                                    Gson gson = new Gson();
                                    Type type = new TypeToken<Patient>() {
                                    }.getType();
                                    Patient register = gson.fromJson(result, type);


                                    // Replacing listpa before the adapter update keeps tap indexes
                                    // in line with the rows the adapter is given.
                                    listpa = register.patientList;
                                    adapter_newpatientsearch.updata(listpa, type_ac);
                                    break;

                                case 1://请求参数错误
                                    ToastUtils.show(Patient_NewSearch.this, result.get("ErrorMessage").getAsString());
                                    break;

                                case 2://验证失败
                                    ToastUtils.show(Patient_NewSearch.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 3://签名错误
                                    ToastUtils.show(Patient_NewSearch.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4://不需要签名
                                    ToastUtils.show(Patient_NewSearch.this, result.get("ErrorMessage").getAsString());
                                    break;

                            }
                        }


                    }
                });
    }

    /**
     * 跳转到患者详情界面
     */

    public void PatientDetail(final int i) {
        // i is already an index into listpa, not a list position. The extras copy that patient's
        // code, name, image, phone and id for the detail screen.
        Intent intent = new Intent(this, PatientInfoActivity.class);
        intent.putExtra("case_fragment_code", listpa.get(i).PatientCode);
        intent.putExtra("patient_fragment_name", listpa.get(i).PatientName);
        intent.putExtra("head_fragment_image", listpa.get(i).Image);
        intent.putExtra("patient_fragment_number_phone", listpa.get(i).Tel);
        intent.putExtra("case_fragment_code", listpa.get(i).PatientCode);
        intent.putExtra("patient_fragment_id", listpa.get(i).Id);

        startActivity(intent);
    }

    /**
     * 关联患者
     *
     * @param username    微信id
     * @param PatientCode 搜索到的患者code
     */

    public void getDataRelate(String username, String PatientCode) {
        // Uses the same signing order as getData: the fields go into both map and json, the
        // signature is computed from map alone, and then it is added to json.
        initjson();
        map.put("WXPatientUserOpenId", username);
        map.put("PatientCode", PatientCode);
        json.addProperty("WXPatientUserOpenId", username);
        json.addProperty("PatientCode", PatientCode);

        String sign = EncryptUtil.getSign1(map);
        json.addProperty("Signature", sign);
        Builders.Any.F load = Ion.with(getApplicationContext()).load("https://openapi.clinic-service.example/1.4.2/api/WXPatientUser/WXPatientCorrelation")
                .setJsonObjectBody(json);
        load.asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a request error nothing is shown and the screen stays open. Unlisted
                        // codes likewise show no message.
                        if (e == null) {

                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case -1://系统异常

                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 0://正确
                                    ToastUtils.show(getApplicationContext(), "关联成功");


                                    // Only chat records with statue 333 are checked. Each one
                                    // whose user name equals username without its first two
                                    // characters (for example "abxyz" becomes "xyz") is set to
                                    // statue 111, given the patient code, and saved. The code is
                                    // also stored in preferences under that name. finish() inside
                                    // the loop only schedules the close, so later matches are
                                    // still processed. With no match, the screen stays open after
                                    // the success toast.
                                    chaters = Eggplant.db.findAllByWhere(Chater.class, "statue=333");
                                    for (int i = 0; i < chaters.size(); i++) {
                                        if (chaters.get(i).getUserName().equals(username.substring(2, username.length()))) {
                                            chaters.get(i).setStatue(111);
                                            chaters.get(i).setPatientCode(PatientCode);
                                            Eggplant.db.update(chaters.get(i));
                                            finish();
                                            PreferencesUtil.putPreferences(username.substring(2, username.length()), PatientCode, getApplicationContext());
                                        }
                                    }
                                    break;

                                case 1://请求参数错误

                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;

                                case 3://签名错误
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 4://不需要签名
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;

                            }
                        }


                    }
                });
    }


}
