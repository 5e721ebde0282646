/*
 * Lets the user build the list of tooth-position entries for one case category, filling each
 * entry's text from server-loaded lemma tabs or from the keyboard. The intent supplies the case
 * type and the starting list. That list is shared with PatientAddCheckAdapter, whose footer button
 * opens MarkerToothActivity. Edited entries come back through the ACTION broadcast or through
 * onActivityResult, and they replace or append rows in toothList before the adapter is notified.
 * setDetailLayouData posts the chosen category ids and fills the ViewPager tabs, and
 * setEditTextInputContent adds picked text to the row being edited. Save registers an adapter
 * callback that tags every entry's Type and hands the list to AddCaseActivity.caseSelectlist
 * before finishing.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.adapter.PatientAddCheckAdapter;
import com.quasaria.eggplant.patient.entity.CiTiaoDetailTitle;
import com.quasaria.eggplant.patient.entity.ToothPositionEntity;
import com.quasaria.eggplant.patient.fragment.DialogAddCitiaoFragment;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screen's mutable state in fields that the click handlers, the receiver, the network
 * callback and the pager adapter all read and write on the main thread.
 */
public class PatientAddCheckActivity extends BaseActivity {


    private Button patient_add_touth_pos;
    private TextView titleText, patient_details_save, first_categray, second_categray_name, add_citiao_input, add_jianpan_input, sure_citiao_manager_text;
    private RelativeLayout add_citiao_selected_categary;
    private ImageView return_before_page_img_button;
    private String titleChangeText;
    private LinearLayout add_citiao_model_layout, citiao_layout, main_class_layout, listview_group;
    public LinearLayout detail_citiao;
    /**
     * Layout params of listview_group, read once in initWidget and then changed in place to switch
     * the list between full screen height and two ninths of it.
     */
    private RelativeLayout.LayoutParams params;
    private LinearLayout footView;
    private ListView patient_add_touth_position;
    private TabPageIndicator add_citiao_indicator;
    private ViewPager add_citiao_detail;
    private TabPageIndicatorAdapter tabPageIndicatorAdapter;
    private List<ToothPositionEntity> adapterListData = null;
    private PatientAddCheckAdapter adapter;
    /**
     * Last entity accepted by MyBroadCastReceiver; it is overwritten on every valid broadcast.
     */
    ToothPositionEntity toothPositionEntity = null;
    /**
     * Row index that citiaoTextStr belongs to; it is compared with adapter.EDIT_POSITION to detect
     * when the user has moved to another row.
     */
    private int editTextPosition;
    /**
     * The same list object is passed to PatientAddCheckAdapter, so adding or replacing items here
     * followed by notifyDataSetChanged is what updates the visible rows.
     */
    private List<ToothPositionEntity> toothList;
    /**
     * Cleared before each lemma request and then replaced by the list from the response; the pager
     * keeps its own copy.
     */
    public List<CiTiaoDetailTitle> citiaoTitleList = new ArrayList<CiTiaoDetailTitle>();
    private boolean isFirstOncreateActivity = true;
    /**
     * Pixel size of the default display, captured in onCreate and used to resize the list panel.
     */
    int windowsHeight, windowsWight;
    /**
     * Mirrors the "DETAIL_CITIAO" preference: true while the lemma panel is shown, false after the
     * keyboard-only mode is chosen.
     */
    private boolean DETAIL_CITIAO = true;


    public static final String FIRST_FRAGMENT_DATA = "first_fragment_data";
    public static final String SECOND_FRAGMENT_DATA = "second_fragment_data";
    /**
     * Extra key for a ToothPositionEntity in both broadcasts and activity results.
     */
    public static final String MARKER = "patient";
    /**
     * Only broadcasts with this action reach MyBroadCastReceiver.
     */
    public static final String ACTION = "MYTOOTHPOSITION.SELECT.SENDBROADCAST";
    /**
     * Fragment-argument key under which each tab page receives its whole CiTiaoDetailTitle group.
     */
    public static final String CURRENT_POSITION = "viewpager_page_position";
    public static final String CASE_TYPE = "case_type";
    public static final String MARKER_CITIAO = "marker_citiao";
    public static final String EDITTEXT_LIST = "edittext_list";
    public static final String CITIAO_POSITION = "citiaoPosition";
    /**
     * Broadcast extra for the row to replace; when it is absent the receiver defaults it to 100,
     * which means append.
     */
    public static final String POSITION = "position";
    private MyBroadCastReceiver receiver;
    /**
     * Text built up for the row at editTextPosition by successive lemma picks.
     */
    private String citiaoTextStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so a new screen never continues text from a previous edit.
        citiaoTextStr = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_add_check);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        windowsHeight = metric.heightPixels;
        windowsWight = metric.widthPixels;
        // The stored flag starts false on every launch, whatever the last screen left in it.
        PreferencesUtil.putPreferences("DETAIL_CITIAO", false, PatientAddCheckActivity.this);
        titleChangeText = getIntent().getStringExtra(CASE_TYPE);
        // The caller must supply EDITTEXT_LIST; the size check below runs on it directly.
        toothList = (List<ToothPositionEntity>) getIntent().getSerializableExtra(EDITTEXT_LIST);
        // An empty incoming list is swapped for a new ArrayList, so rows appended later go into a
        // list owned by this screen.
        if (toothList.size() == 0) {
            toothList = new ArrayList<>();
        }
        receiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // On API 33 and higher the receiver is registered as not exported, so only broadcasts sent
        // from inside this app are delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // initWidget must run first because initHeader uses the footer view and the adapter that
        // it creates.
        initWidget();
        initHeader();
    }

    @Override
    public void initWidget() {
        patient_add_touth_position = (ListView) findViewById(R.id.patient_add_touth_position);
        return_before_page_img_button = (ImageView) findViewById(R.id.return_before_page_img_button);
        patient_details_save = (TextView) findViewById(R.id.patient_details_save);
        titleText = (TextView) findViewById(R.id.tv_main_title_textview);
        add_citiao_model_layout = (LinearLayout) findViewById(R.id.add_citiao_model_layout);
        citiao_layout = (LinearLayout) findViewById(R.id.citiao_layout);
        sure_citiao_manager_text = (TextView) findViewById(R.id.sure_citiao_manager);
        add_citiao_selected_categary = (RelativeLayout) findViewById(R.id.add_citiao_selected_categray);
        detail_citiao = (LinearLayout) findViewById(R.id.detail_citiao);
        main_class_layout = (LinearLayout) findViewById(R.id.main_class_layout);
        add_citiao_input = (TextView) findViewById(R.id.add_citiao_input);
        add_jianpan_input = (TextView) findViewById(R.id.add_jianpan_input);
        add_citiao_input.setOnClickListener(this);
        add_jianpan_input.setOnClickListener(this);
        first_categray = (TextView) findViewById(R.id.first_categray);
        second_categray_name = (TextView) findViewById(R.id.second_categray_name);
        add_citiao_indicator = (TabPageIndicator) findViewById(R.id.add_citiao_indicator);
        add_citiao_detail = (ViewPager) findViewById(R.id.add_citiao_detail);
        // The pager starts with no pages; tabs appear only after addCitiaoData supplies groups
        // from the server.
        tabPageIndicatorAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        add_citiao_detail.setAdapter(tabPageIndicatorAdapter);
        add_citiao_indicator.setViewPager(add_citiao_detail, 0);
        listview_group = (LinearLayout) findViewById(R.id.listview_group);
        params = (RelativeLayout.LayoutParams) listview_group.getLayoutParams();
        // CASE_TYPE must be a decimal string; "0" to "4" pick the title, any other number leaves
        // the layout's title, and null or non-numeric text throws.
        switch (Integer.valueOf(titleChangeText)) {
            case 0:
                titleText.setText("添加检查");
                break;
            case 1:
                titleText.setText("添加X光检查");
                break;
            case 2:
                titleText.setText("添加诊断");
                break;
            case 3:
                titleText.setText("添加治疗计划");
                break;
            case 4:
                titleText.setText("添加治疗");
                break;
        }
        return_before_page_img_button.setOnClickListener(this);
        patient_details_save.setOnClickListener(this);
        add_citiao_model_layout.setOnClickListener(this);
        add_citiao_selected_categary.setOnClickListener(this);
        // The adapter is built on toothList itself, not on a copy.
        adapter = new PatientAddCheckAdapter(this, toothList);
        // The footer is inflated without a parent, so its root layout params from XML are not
        // applied.
        footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.patient_add_check_footview_layout, null);
        patient_add_touth_pos = (Button) footView.findViewById(R.id.patient_add_touth_pos);
        patient_add_touth_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank entity is sent as "marker" so that MarkerToothActivity starts a new
                // entry rather than editing an existing row.
                ToothPositionEntity entity = new ToothPositionEntity();
                Intent intent = new Intent(PatientAddCheckActivity.this, MarkerToothActivity.class);
                intent.putExtra("marker", entity);
                startActivity(intent);

            }
        });

    }

    @Override
    public void initHeader() {
        // The footer is added before the adapter is set, which ListView requires on older platform
        // versions.
        patient_add_touth_position.addFooterView(footView);
        patient_add_touth_position.setAdapter(adapter);
        patient_add_touth_position.setOnItemClickListener(new MyItemClickListener());
        sure_citiao_manager_text.setOnClickListener(this);

    }

    @Override
    public void setWidgetState() {

    }

    /**
     * Shows the lemma detail panel and the tab strip and hides the main category panel, reversing
     * the add_citiao_selected_categray click.
     */
    public void setHiddenOrVisible() {
        detail_citiao.setVisibility(View.VISIBLE);
        main_class_layout.setVisibility(View.GONE);
        add_citiao_indicator.setVisibility(View.VISIBLE);
    }


    public void initFirstData() {

    }

    /**
     * Shows only a first-level category and clears any second-level name left from an earlier
     * choice.
     */
    public void setTheFirstClassText(String text) {
        first_categray.setText(text);
        second_categray_name.setText("");
    }


    public void setTheFirstClassText(String text, String secondText) {
        first_categray.setText(text);
        second_categray_name.setText(secondText);
    }


    /**
     * Adds a picked lemma to the current row's text and pushes the whole text back to the adapter.
     * For example, with row 0 holding "A", picking "B" sends "AB" to row 0; if
     * adapter.EDIT_POSITION then becomes 2, the text resets and picking "C" sends just "C" to row
     * 2.
     */
    public void setEditTextInputContent(String citiaoStr) {
        StringBuilder builder = new StringBuilder(citiaoTextStr);
        if (editTextPosition != adapter.EDIT_POSITION) {
            editTextPosition = adapter.EDIT_POSITION;
            citiaoTextStr = "";
            // The builder was seeded with the old row's text, so it is emptied as well when the
            // row changes.
            builder.delete(0, builder.toString().length());
        }
        builder.append(citiaoStr);
        citiaoTextStr = builder.toString();
        adapter.setStrDataToEditText(citiaoTextStr, editTextPosition);
    }


    public String getTitleText() {
        return titleText.getText().toString().trim();
    }

    /**
     * Converts the current title into the server's GroupType: the five titles set in initWidget
     * give "2" to "6", three other titles give "1", and any other title leaves it as an empty
     * string. The request then uses the category ids passed in.
     */
    public void setDetailLayouData(String secondClassID, String firstClassID) {
        String titleType = "";
        if (titleText.getText().toString().trim().equals("主诉") || titleText.getText().toString().trim().equals("现病史") || titleText.getText().toString().trim().equals("既往史")) {
            titleType = "1";
        } else if (titleText.getText().toString().trim().equals("添加检查")) {
            titleType = "2";
        } else if (titleText.getText().toString().trim().equals("添加X光检查")) {
            titleType = "3";
        } else if (titleText.getText().toString().trim().equals("添加诊断")) {
            titleType = "4";
        } else if (titleText.getText().toString().trim().equals("添加治疗计划")) {
            titleType = "5";
        } else if (titleText.getText().toString().trim().equals("添加治疗")) {
            titleType = "6";
        }

        citiaoTitleList.clear();//每次添加前，先清空一下，在添加到列表中，防止产生错乱
        getCiTiaoDetailList(titleType, firstClassID, secondClassID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_citiao_manager:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, showing it if hidden and hiding it if
                // shown.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                // Keyboard mode: the list takes the full screen height and the lemma panel is
                // hidden, with the flag stored for other components to read.
                params.height = windowsHeight;
                listview_group.setLayoutParams(params);
                //隐藏 “添加诊断”之类的文本框 和 该 图标
                citiao_layout.setVisibility(View.GONE);
                DETAIL_CITIAO = false;
                PreferencesUtil.putPreferences("DETAIL_CITIAO", false, PatientAddCheckActivity.this);
                break;
            case R.id.add_citiao_selected_categray:
                // Returns from the lemma detail view to the main category list so that another
                // category can be chosen.
                detail_citiao.setVisibility(View.GONE);
                main_class_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.add_citiao_input:
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //显示 “添加诊断”之类的文本框 和 该 图标
                params.height = windowsHeight / 9 * 2;
                listview_group.setLayoutParams(params);
                citiao_layout.setVisibility(View.VISIBLE);
                detail_citiao.setVisibility(View.VISIBLE);
                main_class_layout.setVisibility(View.GONE);
                DETAIL_CITIAO = true;
                // Takes over the adapter's current text so that later lemma picks add to what was
                // typed by keyboard.
                citiaoTextStr = adapter.sbContent;
                adapter.setStrDataToEditText(adapter.sbContent, editTextPosition);
                PreferencesUtil.putPreferences("DETAIL_CITIAO", true, PatientAddCheckActivity.this);
                break;
            case R.id.return_before_page_img_button:
                finish();
                break;
            case R.id.patient_details_save:
                /**
                 * 接口回调
                 * */
                adapter.setMyInterface(new PatientAddCheckAdapter.MyInterface() {
                    @Override
                    public void getAdapterEditData(List<ToothPositionEntity> adapterData) {
                        Log.d("34343434", "" + adapterData.size());
                        Intent intent = new Intent(PatientAddCheckActivity.this, AddCaseActivity.class);
                        // Every entry is tagged with the same digit as the case type, for example
                        // case "3" sets Type "3" on all rows; an empty list skips tagging but is
                        // still passed on.
                        if (adapterData.size() != 0) {
                            switch (Integer.valueOf(titleChangeText)) {
                                case 0:
                                    titleText.setText("添加检查");//检查列表
                                    for (int i = 0; i < adapterData.size(); i++) {
                                        adapterData.get(i).Type = "0";
                                    }
                                    break;
                                case 1:
                                    titleText.setText("添加X光检查");//检查列表
                                    for (int i = 0; i < adapterData.size(); i++) {
                                        adapterData.get(i).Type = "1";
                                    }
                                    break;
                                case 2:
                                    titleText.setText("添加诊断");//诊断病历
                                    for (int i = 0; i < adapterData.size(); i++) {
                                        adapterData.get(i).Type = "2";
                                    }
                                    break;
                                case 3:
                                    titleText.setText("添加治疗计划");//治疗方案
                                    for (int i = 0; i < adapterData.size(); i++) {
                                        adapterData.get(i).Type = "3";
                                    }
                                    break;
                                case 4:
                                    titleText.setText("添加治疗");//治疗
                                    for (int i = 0; i < adapterData.size(); i++) {
                                        adapterData.get(i).Type = "4";
                                    }
                                    break;
                            }
                        }
                        // The result is handed over through a static call on AddCaseActivity
                        // rather than through an intent result, and this screen then closes.
                        AddCaseActivity.caseSelectlist(titleChangeText, adapterData);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode, not requestCode: 10 replaces the row at
        // CITIAO_POSITION (default 0) with the returned entity, and 100 appends it.
        switch (resultCode) {
            case 10:
                ToothPositionEntity markerentity = (ToothPositionEntity) data.getSerializableExtra(PatientAddCheckActivity.MARKER);
                int citiaoPosition = data.getIntExtra(PatientAddCheckActivity.CITIAO_POSITION, 0);
                toothList.remove(citiaoPosition);
                toothList.add(citiaoPosition, markerentity);
                adapter.notifyDataSetChanged();
                // A selection index equal to the list size points at the footer row, which scrolls
                // the list to its end.
                patient_add_touth_position.setSelection(toothList.size());

                break;
            case 100:
                ToothPositionEntity markerEntity = (ToothPositionEntity) data.getSerializableExtra(PatientAddCheckActivity.MARKER);
                Log.d("有没有", "" + markerEntity);
                toothList.add(markerEntity);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the lemma groups for one group type and category pair. The ids go both into map,
     * which EncryptUtil.getSign1 turns into the Signature, and into the JSON body; the signature
     * is computed only after all three ids are in the map.
     */
    public void getCiTiaoDetailList(String titleType, String firstClassID, String secondClassID) {
        initjson();
        map.put("GroupType", titleType);
        map.put("MainTypeId", firstClassID);
        map.put("SubTypeId", secondClassID);
        json.addProperty("GroupType", titleType);
        json.addProperty("MainTypeId", firstClassID);
        json.addProperty("SubTypeId", secondClassID);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Log.d("sdsop", Timestamp + "");

        Ion.with(this).load("https://api.example/1.4.2/api/CaseModel/LemmaList")
                .setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                // On a network or parse failure the progress dialog is closed and the
                // SimpleDataExample helpers are run for the patient-list key.
                if (e != null) {
                    /**失败
                     * 1.关闭弹出提示
                     * 2.自动显示缓存
                     * */
                    DialogUtil.closeProgressDialog();//关闭进度条
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", PatientAddCheckActivity.this);
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", PatientAddCheckActivity.this, new XListView(PatientAddCheckActivity.this));

                } else {
                    Log.d("111", jsonObject + "");
                    Log.d("666", json + "");
                    Gson gson = new Gson();
                    // The server's ErrorCode selects the branch: 0 loads tabs, 2 forces a new
                    // login, and -1, 1, 3 and 4 show the server's ErrorMessage.
                    int code = jsonObject.get("ErrorCode").getAsInt();
                    switch (code) {
                        case -1://失败
                            DialogUtil.closeProgressDialog();//关闭进度条
                            ToastUtils.show(PatientAddCheckActivity.this, jsonObject.get("ErrorMessage").getAsString());
                            break;
                        case 0://成功
                            DialogUtil.closeProgressDialog(); //关闭进度条
                            Type type = new TypeToken<CiTiaoDetailTitle>() {
                            }.getType();
                            // The whole response is parsed as one CiTiaoDetailTitle, and its
                            // LemmaGroupList becomes the set of tabs.
                            CiTiaoDetailTitle ciTiaoDetailTitle = gson.fromJson(jsonObject, type);
                            citiaoTitleList = ciTiaoDetailTitle.LemmaGroupList;
                            tabPageIndicatorAdapter.addCitiaoData(citiaoTitleList);
                            DialogUtil.closeProgressDialog();
                            break;
                        case 1:
                            DialogUtil.closeProgressDialog();//关闭进度条
                            ToastUtils.show(PatientAddCheckActivity.this, jsonObject.get("ErrorMessage").getAsString());
                            break;
                        case 2://该账号已在别处登录
                            DialogUtil.closeProgressDialog();//关闭进度条
                            ToastUtils.show(PatientAddCheckActivity.this, "该账号已在别处登录");
                            // Every stored session value is blanked before the login screen opens,
                            // and this screen is then closed.
                            Intent intent1 = new Intent(PatientAddCheckActivity.this, LoginActivity.class);
                            PreferencesUtil.putPreferences("user_uid", "", PatientAddCheckActivity.this);
                            PreferencesUtil.putPreferences("user_token", "", PatientAddCheckActivity.this);
                            PreferencesUtil.putPreferences("user_hoscode", "", PatientAddCheckActivity.this);
                            PreferencesUtil.putPreferences("DoctorCode", "", PatientAddCheckActivity.this);
                            PreferencesUtil.putPreferences("DoctorName", "", PatientAddCheckActivity.this);
                            startActivity(intent1);
                            finish();
                            break;
                        case 3:
                            DialogUtil.closeProgressDialog();//关闭进度条
                            ToastUtils.show(PatientAddCheckActivity.this, jsonObject.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            DialogUtil.closeProgressDialog();//关闭进度条
                            ToastUtils.show(PatientAddCheckActivity.this, jsonObject.get("ErrorMessage").getAsString());
                            break;
                    }
                    // After any parsed response, whatever its code, the same helpers run as on
                    // failure.
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", PatientAddCheckActivity.this);
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", PatientAddCheckActivity.this, new XListView(PatientAddCheckActivity.this));

                }
            }
        });

    }

    /**
     * Pager adapter that turns each lemma group into one tab page; it keeps its own list, refilled
     * by addCitiaoData.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;
        List<CiTiaoDetailTitle> citiaoList = new ArrayList<CiTiaoDetailTitle>();

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Copies the new groups into the adapter's list rather than keeping the caller's list.
         * Both the pager and the indicator are notified so that the pages and tab titles are
         * rebuilt together.
         */
        public void addCitiaoData(List<CiTiaoDetailTitle> CitiaoList) {
            citiaoList.clear();  //添加前清空前一次列表
            citiaoList.addAll(CitiaoList);
            notifyDataSetChanged();
            add_citiao_indicator.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new DialogAddCitiaoFragment whose arguments hold its group under
            // CURRENT_POSITION.
            DialogAddCitiaoFragment citiaoFragment = new DialogAddCitiaoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(CURRENT_POSITION, citiaoList.get(position));
            citiaoFragment.setArguments(bundle);
            return citiaoFragment;
        }

        @Override
        public int getCount() {
            return citiaoList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from each group's name, in list order.
            return citiaoList.get(position).getGroupName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page object that is actually shown is the one returned by the superclass, which
            // calls getItem itself when it needs a new fragment.
            getItem(position);
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for these fragment classes makes FragmentStatePagerAdapter
            // destroy and recreate their pages on notifyDataSetChanged, so a new group list
            // replaces the old pages instead of keeping stale ones.
            if (object.getClass().getName().equals(DialogAddCitiaoFragment.class.getName()) || object.getClass().getName().equals(Cottoms_Fragment.class.getName())) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }


    private class MyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    /**
     * Receives entities edited elsewhere in the app and puts them into toothList: it appends when
     * POSITION is absent and replaces the row at POSITION otherwise.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Object markerExtra;
            int position;
            // Reading the extras is guarded, so a broadcast whose extras fail to deserialize is
            // ignored.
            try {
                markerExtra = intent.getSerializableExtra(MARKER);
                position = intent.getIntExtra(POSITION, 100);
            } catch (RuntimeException ex) {
                return;
            }
            // Anything other than a ToothPositionEntity under MARKER, null included, is ignored.
            if (!(markerExtra instanceof ToothPositionEntity)) {
                return;
            }
            // Apart from the sentinel 100, the position must name an existing row; with three
            // rows, for example, 0 to 2 are accepted and 3 is dropped.
            if (100 != position && (position < 0 || position >= toothList.size())) {
                return;
            }
            toothPositionEntity = (ToothPositionEntity) markerExtra;
            Log.d("dddddd", toothPositionEntity + "");
            // An entity with no ToothPlace is rejected with a toast and the list stays unchanged.
            if (toothPositionEntity.ToothPlace != null && !"".equals(toothPositionEntity.ToothPlace)) {
                if (100 == position) {
                    toothList.add(toothPositionEntity);
                } else {
                    // Removing and re-inserting at the same index replaces the row while keeping
                    // the order of the rest.
                    toothList.remove(position);
                    toothList.add(position, toothPositionEntity);
                }
                adapter.notifyDataSetChanged();
                patient_add_touth_position.setSelection(toothList.size());
            } else {
                ToastUtils.show(PatientAddCheckActivity.this, "内容为空！");
            }
        }

    }

}
