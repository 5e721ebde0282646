/*
 * Lists case templates under a two-level category filter and opens the chosen one in
 * ModelActivity. On each resume, getData loads the category tree and then either picks the first
 * category with "全部" or rebuilds the saved selection from preferences. It then hands off to
 * getDataDetail, which pages templates into allCaseModelTypeLis. Tapping the header bar opens a
 * two-pane dialog: the left pane highlights a category and the right pane commits a filter, which
 * updates the header, saves the choice and reloads page 1. parentid, detailid, flag, isposition
 * and select carry the current filter between these steps.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.model.activity.adatper.Adapter_Select_Case_Left;
import com.quasaria.eggplant.patient.model.activity.adatper.Adapter_Select_Case_Model;
import com.quasaria.eggplant.patient.model.activity.adatper.Adapter_Select_Case_Right;
import com.quasaria.eggplant.patient.model.activity.entity.CaseModelTypeList;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择模版
 * 1 =--》=管理病况模版
 */
public class Select_Case_Model_Activity extends BaseActivity implements
        android.view.View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Read from the launching intent. DEFAULE makes getData start from the first category; any
     * other value makes it restore the filter saved in preferences.
     */
    private int statue = DEFAULE;
    private RelativeLayout rl_main_title;
    public static final String SELECT_CASE_MODEL_STATUE = "select_case_moodel_statue";
    private RelativeLayout rl_activity_select_case_model_all;
    private TextView tv_select_case_model_main;
    private XListView lv_select_case_model;
    Adapter_Select_Case_Model adapter_select_case_model;
    /**
     * Every page fetched so far for the current filter, appended in order. It is cleared whenever
     * paging restarts at page 1, so pages are not shown twice. CaseDetail reads it at position -
     * 1.
     */
    List<com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList> allCaseModelTypeLis = new ArrayList<com.quasaria.eggplant.patient.model.activity.entity.
            PCaseModelTypeList>();
    /**
     * Subcategories of the category shown in the dialog. Right-pane rows from index 2 on map to
     * this list at position - 2.
     */
    List<CaseModelTypeList> CaseModelTypeListclick = new ArrayList<CaseModelTypeList>();
    List<PCaseModelTypeList> CaseModelTypeLis;
    /**
     * Top-level categories from getData. It stays null until the first successful response, and
     * onClick checks for that.
     */
    List<PCaseModelTypeList> PCaseModelTypeLis;
    /**
     * 1-based page number. onLoadMore raises it before requesting, and getDataDetail lowers it
     * again when a later page fails.
     */
    private int PageIndex = 1;
    List<CaseModelTypeList> selectitme = new ArrayList<CaseModelTypeList>();

    int width, height;

    boolean isfirst = false;
    Adapter_Select_Case_Left adapter_select_case_left;
    Adapter_Select_Case_Right adapter_select_case_right;
    ListView lv_select_dialog_case_left, lv_select_dialog_case_right;
    Dialog dialog;
    Dialog dialog1;
    /**
     * Value sent to ModelActivity as "Type". It is copied from modeltype when a right-pane row is
     * picked, or restored from preferences, and is 2 by default.
     */
    private int isposition = 2;
    /**
     * Derived from the left-pane row: row 0 gives 2, row 1 gives 0 and any later row gives 1. It
     * is reset to 2 once a right-pane row commits it.
     */
    private int modeltype = 2;
    /**
     * Index of the committed category. selectright only holds the highlighted left row until a
     * right-pane pick copies it here.
     */
    private int select = 0;
    private int selectright = 0;

    private String firstname;//查询的模版
    String parentid;
    String detailid;
    /**
     * 0 means select mode and 1 means manage mode. It chooses the title and CaseDetail's type, and
     * is passed on as "is_manager".
     */
    private int islook = 0;
    /**
     * Sent as the request's "flag": 0 for 全部, 1 for 主分支 and -1 for a subcategory.
     */
    private int flag;//病况模版类型标记

    public static final String SELECT_CASE_TYPE = "select_case_type";//管理病况跳转
    public static final int RETURN_STATUE = 2;
    public static final int DEFAULE = 1;


    static Select_Case_Model_Activity select_case_model_activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_case_model);
        // Both extras are read before initHeader, because the title depends on islook.
        islook = this.getIntent().getIntExtra(SELECT_CASE_TYPE, 0);
        statue = this.getIntent().getIntExtra(SELECT_CASE_MODEL_STATUE, DEFAULE);
        initHeader();
        initWidget();
        setWidgetState();
    }


    @Override
    public void initHeader() {
        inittHeaderWidget();
        if (islook == 1) {
            setTitle(getString(R.string.manager_case_model));
        } else {
            setTitle(getString(R.string.select_case_model));
        }
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add button saves the header text under CONTEXT and opens ModelActivity with type 1.
        // That type skips the model_id lookup, so no list row is needed.
        addIMGRightBitmapListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = tv_select_case_model_main.getText().toString();
                PreferencesUtil.putPreferences(Eggplant.CONTEXT, result, getApplicationContext());
                CaseDetail(0, 1);
                finish();
            }
        }, R.mipmap.patient_icon_add);
    }

    @Override
    protected void onResume() {
        super.onResume();

        switch (islook) {
            case 0:
                //病况模板
                setRightIMGbitmap(R.mipmap.patient_icon_add);
                break;
            case 1:
                //管理病况
                setRightIMGbitmap(R.mipmap.patient_icon_add);
                break;
        }

        // Paging restarts and the list is cleared on every resume, so coming back from
        // ModelActivity reloads rather than appends. getData then calls getDataDetail itself.
        PageIndex = 1;
        allCaseModelTypeLis.clear();
        getData();

    }

    @Override
    public void initWidget() {

        isfirst = true;
        // The screen size is kept for sizing and placing the filter dialog in ModelDialog.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        height = metric.heightPixels;
        lv_select_case_model = (XListView) findViewById(R.id.lv_select_case_model);
        rl_activity_select_case_model_all = (RelativeLayout) findViewById(R.id.rl_activity_select_case_model_all);
        rl_main_title = (RelativeLayout) findViewById(R.id.rl_main_title);
        tv_select_case_model_main = (TextView) findViewById(R.id.tv_select_case_model_main);
        adapter_select_case_model = new Adapter_Select_Case_Model(this);
        lv_select_case_model.setAdapter(adapter_select_case_model);
        // The layout text must contain '>' with text after it, since title[1] is read. style0
        // covers the part before '>', and style1 starts one character later to skip the '>'. For
        // "AB>全部", the spans are 0–2 and 3–5.
        String[] title = tv_select_case_model_main.getText().toString().split(">");
        SpannableString styledText =
                new SpannableString(title[0] + ">" + title[1]);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, title[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), title[0].length() + 1, title[0].length() + 1 + title[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_select_case_model_main.setText(styledText, TextView.BufferType.SPANNABLE);

    }

    @Override
    public void setWidgetState() {
        lv_select_case_model.setPullLoadEnable(true);
        lv_select_case_model.setPullRefreshEnable(true);
        lv_select_case_model.setXListViewListener(this);
        rl_activity_select_case_model_all.setOnClickListener(this);
        lv_select_case_model.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_activity_select_case_model_all:
                // A tap before the categories arrive is ignored.
                if (PCaseModelTypeLis == null) {
                    break;
                }
                // The dialog opens on the committed category, with its subcategories in the right
                // pane.
                CaseModelTypeListclick = PCaseModelTypeLis.get(select).CaseModelTypeList;
                parentid = PCaseModelTypeLis.get(select).CaseModelTypeId;
                firstname = PCaseModelTypeLis.get(select).getCaseModelTypeName();

                ModelDialog();
                break;
            case R.id.tv_select_dialog_type:
                Intent intent = new Intent(this, ManagerCategoryActivity.class);
                startActivity(intent);
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                break;
            // Switches to manage mode, so later list taps call CaseDetail with type 2 instead of
            // 0.
            case R.id.tv_select_dialog_model:

                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                islook = 1;

                setRightIMGbitmap(R.mipmap.patient_icon_add);
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Reloads page 1 of the current filter without fetching the categories again.
        allCaseModelTypeLis.clear();//先清空在请求数据
        PageIndex = 1;
        getDataDetail();//根据病症分类请求数据
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, and getDataDetail rolls it back if the request
        // fails.
        PageIndex++;
        getDataDetail();
    }

    public void ModelDialog() {
        // high is the combined height of the title bar and the header bar, and the dialog is
        // placed at y = high just below them. heiht1 works out to about height - high, minus the
        // status bar. For example, with height 1920, high 300 and a 60 px status bar, heiht1 is
        // 1560.
        int high = rl_main_title.getHeight() + rl_activity_select_case_model_all.getHeight();
        int heiht1 = (int) ((1 - high / (height * 1.0)) * height);
        heiht1 = heiht1 - getStatusBarHeight(getApplicationContext());
        dialog = new Dialog(this, R.style.popupDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.select_dialog_case, null);
        lv_select_dialog_case_left = (ListView) view.findViewById(R.id.lv_select_dialog_case_left);
        lv_select_dialog_case_right = (ListView) view.findViewById(R.id.lv_select_dialog_case_right);

        adapter_select_case_left = new Adapter_Select_Case_Left(this);
        adapter_select_case_right = new Adapter_Select_Case_Right(this);
        lv_select_dialog_case_left.setAdapter(adapter_select_case_left);
        lv_select_dialog_case_right.setAdapter(adapter_select_case_right);
        // The left adapter gets select so it can highlight the committed category.
        adapter_select_case_left.addrest(PCaseModelTypeLis, select);
        adapter_select_case_right.addrest(CaseModelTypeListclick);
        lv_select_dialog_case_left.setOnItemClickListener(this);
        lv_select_dialog_case_right.setOnItemClickListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //控制的是dialog里面的内容布局在上面还是下面
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        lp.x = 0; //新位置X坐标
        lp.y = high;  //新位置Y坐标
        lp.width = width; //宽度
        // Integer division comes first, so 1920 gives 192 * 8 = 1536.
        lp.height = height / 10 * 8; //高度

        window.setAttributes(lp);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width,
                heiht1));
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        switch (parent.getId()) {
            // Both modes save the header text before leaving. Select mode sends type 0 and manage
            // mode sends type 2, and the activity finishes after launching.
            case R.id.lv_select_case_model://直接选择 并跳转到病况详情
                //此处需要判断是否是病况模板选择过来的
                if (islook == 0) {//选择模板
                    String result = tv_select_case_model_main.getText().toString();
                    PreferencesUtil.putPreferences(Eggplant.CONTEXT, result, getApplicationContext());
                    CaseDetail(position, 0);
                } else {//管理病况
                    String result = tv_select_case_model_main.getText().toString();
                    PreferencesUtil.putPreferences(Eggplant.CONTEXT, result, getApplicationContext());
                    CaseDetail(position, 2);
                }

                finish();
                break;
            case R.id.lv_select_dialog_case_left:
                // Maps the left row to modeltype. Row 1 is commented as the main branch.
                if (position == 0) {
                    modeltype = 2;
                } else if (position == 1) {
                    //主分支
                    modeltype = 0;
                } else {
                    modeltype = 1;
                }
                // Only a highlight for now. If the dialog closes without a right-pane pick, select
                // and the list keep their old values.
                selectright = position;
                CaseModelTypeListclick = PCaseModelTypeLis.get(position).getCaseModelTypeList();
                firstname = PCaseModelTypeLis.get(position).getCaseModelTypeName();
                parentid = PCaseModelTypeLis.get(position).CaseModelTypeId;
                // Both panes refresh, with the left pane highlighting the tapped row and the right
                // pane showing its subcategories.
                adapter_select_case_left.addrest(PCaseModelTypeLis, position);
                adapter_select_case_right.addrest(CaseModelTypeListclick);
                break;
            case R.id.lv_select_dialog_case_right:

                // The pick commits the filter. modeltype and selectright are saved, copied into
                // isposition and select, and modeltype is reset for the next dialog.
                PreferencesUtil.putPreferences(Eggplant.MODEL_TYPE, modeltype, getApplicationContext());
                PreferencesUtil.putPreferences(Eggplant.CASE_SELECT_POSITION, selectright, getApplicationContext());
                isposition = modeltype;
                modeltype = 2;
                select = selectright;

                if (dialog1 != null) {
                    dialog1.dismiss();
                }

                // The header text is set through handler, message what 1, rather than directly.
                Message message = handler.obtainMessage();
                message.what = 1;
                // Row 0 (全部) and row 1 (主分支) both use the category's own id as detailid. Later
                // rows take a subcategory at position - 2, so position 3 reads
                // CaseModelTypeListclick.get(1).
                switch (position) {
                    case 0:
                        flag = 0;
                        detailid = PCaseModelTypeLis.get(select).CaseModelTypeId;
                        message.obj = PCaseModelTypeLis.get(select).getCaseModelTypeName() + ">全部";
                        break;
                    case 1:
                        detailid = PCaseModelTypeLis.get(select).CaseModelTypeId;
                        flag = 1;
                        message.obj = PCaseModelTypeLis.get(select).getCaseModelTypeName() + ">主分支";
                        break;
                    default:
                        detailid = CaseModelTypeListclick.get(position - 2).CaseModelTypeId;
                        flag = -1;
                        message.obj = PCaseModelTypeLis.get(select).getCaseModelTypeName() + ">" + CaseModelTypeListclick.get(position - 2).CaseModelTypeName;
                }
                // These keys are what getData's restore branch reads back when statue is not
                // DEFAULE.
                PreferencesUtil.putPreferences(Eggplant.DETAIL_ID, detailid, getApplicationContext());//子项id
                PreferencesUtil.putPreferences(Eggplant.PATIENT_ID, parentid, getApplicationContext());//父类id
                PreferencesUtil.putPreferences(Eggplant.CACE_FLAG, flag, getApplicationContext());//病况类型

                handler.sendMessage(message);
                dialog.dismiss();
                // A new filter restarts paging, so the old rows are dropped before page 1 is
                // fetched.
                allCaseModelTypeLis.clear();//先清空在请求数据
                PageIndex = 1;
                getDataDetail();//根据病症分类请求数据

                break;
        }
    }

    /**
     * Handles message what 1 by writing msg.obj as the header text. That text is plain, with none
     * of the styling that getData applies.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    tv_select_case_model_main.setText(msg.obj.toString());

                    break;

            }

        }
    };


    /**
     * type is 0 from select mode, 1 from the add button and 2 from manage mode. Only types 0 and 2
     * read the tapped template at position - 1 for "model_id". "CaseModelTypeId" is detailid when
     * it is non-empty and parentid otherwise.
     */
    public void CaseDetail(int position, int type) {
        Intent intent = new Intent(Select_Case_Model_Activity.this, ModelActivity.class);
        if (type != 1) {
            if (allCaseModelTypeLis.get(position - 1).CaseModelTypeId != null
                    && !"".equals(allCaseModelTypeLis.get(position - 1).CaseModelTypeId)
            ) {
                intent.putExtra("model_id", allCaseModelTypeLis.get(position - 1).CaseModelTypeId);
            } else {
                intent.putExtra("model_id", allCaseModelTypeLis.get(position - 1).CaseModelTypeId);
            }
        }

        if (detailid != null && !detailid.equals("")) {
            intent.putExtra("CaseModelTypeId", detailid);
        } else {
            intent.putExtra("CaseModelTypeId", parentid);
        }

        // isposition, the tap type and islook all go to ModelActivity alongside the ids.
        intent.putExtra("Type", isposition);
        intent.putExtra("current", type);
        intent.putExtra("is_manager", islook);
        startActivity(intent);
    }


    /**
     * 初始化数据的方法
     */
    public void getData() {
        // The progress dialog opened here is closed in both the error and response branches of the
        // callback.
        showProgressDialog(Select_Case_Model_Activity.this);
        initjson();

        // The Signature is computed from map, which initjson prepares together with json; no extra
        // parameters are added for this request.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this).load("https://api.example/1.4.2/api/CaseModel/CaseTemplateTypes").
                setJsonObjectBody(json)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed request only closes the progress dialog and leaves the screen
                // unchanged.
                if (e != null) {
                    closeProgressDialog();
                    return;
                } else {
                    closeProgressDialog();
                    int code = result.get("ErrorCode").getAsInt();
                    // Codes -1 and 1 to 4 go to RrsultCode.Getcode, 0 parses the body, and any
                    // other code is ignored.
                    switch (code) {
                        case -1:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            RrsultCode.Getcode(code, Select_Case_Model_Activity.this, result);
                            break;
                        case 0:

                            Gson gson = new Gson();
                            Type type = new TypeToken<com.quasaria.eggplant.patient.model.activity.entity.CaseLisr>() {
                            }.getType();
                            com.quasaria.eggplant.patient.model.activity.entity.CaseLisr register = gson.fromJson(
                                    result, type);
                            PCaseModelTypeLis = register.PCaseModelTypeList;
                            // In default mode the first category with "全部" is chosen and written
                            // to preferences as position 0, flag 0 and model type 2. Otherwise the
                            // saved header text, ids, type, flag and position are restored. Both
                            // paths then load page 1 of the templates.
                            if (statue == DEFAULE) {
                                String tilles = PCaseModelTypeLis.get(0).getCaseModelTypeName() + ">全部";
                                tv_select_case_model_main.setText(tilles);
                                parentid = PCaseModelTypeLis.get(0).CaseModelTypeId;

                                detailid = PCaseModelTypeLis.get(0).CaseModelTypeId;
                                PreferencesUtil.putPreferences(Eggplant.DETAIL_ID, detailid, getApplicationContext());
                                PreferencesUtil.putPreferences(Eggplant.PATIENT_ID, parentid, getApplicationContext());
                                PreferencesUtil.putPreferences(Eggplant.CASE_SELECT_POSITION, 0, getApplicationContext());
                                PreferencesUtil.putPreferences(Eggplant.CACE_FLAG, 0, getApplicationContext());
                                PreferencesUtil.putPreferences(Eggplant.MODEL_TYPE, 2, getApplicationContext());

                                getDataDetail();
                            } else {
                                String resutl = PreferencesUtil.getPreferences(Eggplant.CONTEXT, "", getApplicationContext());
                                tv_select_case_model_main.setText(resutl);
                                detailid = PreferencesUtil.getPreferences(Eggplant.DETAIL_ID, "", getApplicationContext());//子项id
                                parentid = PreferencesUtil.getPreferences(Eggplant.PATIENT_ID, "", getApplicationContext());//父类id
                                isposition = PreferencesUtil.getPreferences(Eggplant.MODEL_TYPE, 2, getApplicationContext());
                                flag = PreferencesUtil.getPreferences(Eggplant.CACE_FLAG, 0, getApplicationContext());
                                select = PreferencesUtil.getPreferences(Eggplant.CASE_SELECT_POSITION, 0, getApplicationContext());
                                getDataDetail();
                            }


                            // The header is styled again here because setText above replaced it
                            // with plain text.
                            String[] title = tv_select_case_model_main.getText().toString().split(">");
                            SpannableString styledText =
                                    new SpannableString(title[0] + ">" + title[1]);
                            styledText.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.style0), 0, title[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            styledText.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.style1), title[0].length() + 1, title[0].length() + 1 + title[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_select_case_model_main.setText(styledText, TextView.BufferType.SPANNABLE);
                            break;
                    }

                }
            }
        });
    }


    /**
     * 初始化数据的方法
     */
    public void getDataDetail() {
        showProgressDialog(Select_Case_Model_Activity.this);
        initjson();
        // The same five values go into map as strings for the signature and into json as the body.
        // The page size is fixed at 20.
        map.put("PageIndex", "" + PageIndex);
        map.put("PageSize", "" + 20);
        map.put("flag", "" + flag);
        map.put("Id", detailid);
        map.put("Pid", parentid);

        json.addProperty("PageIndex", PageIndex);
        json.addProperty("PageSize", 20);
        json.addProperty("flag", flag);
        json.addProperty("Id", detailid);
        json.addProperty("Pid", parentid);

        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Log.d("json", json.toString());
        Ion.with(this).load("https://api.example/1.4.2/api/CaseModel/CaseTemplateList").
                setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On failure, a page above 1 is rolled back so the next load-more asks for the
                // same page again.
                if (e != null) {
                    closeProgressDialog();
                    if (PageIndex > 1) {
                        PageIndex--;
                    }
                    return;
                } else {
                    closeProgressDialog();
                    int code = result.get("ErrorCode").getAsInt();
                    switch (code) {
                        case -1:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            RrsultCode.Getcode(code, Select_Case_Model_Activity.this, result);
                            break;
                        case 0:


                            Gson gson = new Gson();
                            Type type = new TypeToken<com.quasaria.eggplant.patient.model.activity.entity.CaseLisr>() {
                            }.getType();
                            com.quasaria.eggplant.patient.model.activity.entity.CaseLisr register = gson.fromJson(
                                    result, type);
                            CaseModelTypeLis = register.CaseModelTypeList;
                            // The new page is appended and the whole accumulated list is handed to
                            // the adapter.
                            allCaseModelTypeLis.addAll(CaseModelTypeLis);
                            adapter_select_case_model.addrest(allCaseModelTypeLis);

                            break;
                    }
                    // A non-zero code also rolls back pages above 1.
                    if (code != 0 && PageIndex > 1) {
                        PageIndex--;
                    }

                }
            }
        });

        // These two calls run as soon as the request is queued, before its callback, and use a
        // fixed key.
        SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getApplicationContext());
        SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getApplicationContext(), lv_select_case_model);
    }


}
