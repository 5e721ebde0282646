/*
 * Shows a list of case categories, lets the user pick one and rename it in a popup editor. Each
 * onResume fetches the list from the server. With a non-empty id from the launching intent it
 * loads one list URL and shows SubTemplateTypeList; otherwise it loads another URL and shows
 * PCaseModelTypeList. Tapping a row records that row's category id and opens a full-screen dimmed
 * PopupWindow prefilled with its name, whose commit button posts the new name and, on success,
 * closes the popup and reloads the list. Both requests share the same ErrorCode handling, where
 * code 2 clears stored login values and sends the user to LoginActivity.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.model.activity.adatper.EditCategoryAdapter;
import com.quasaria.eggplant.patient.model.activity.entity.CaseLisr;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑病例类别
 */
public class EditCategoryActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Intent extra key for the parent category id; a missing or empty value makes this screen load
     * the top-level list instead of a sub-list.
     */
    public static final String CATEGORY_LIST = "category_list";
    private ListView lv_edit_category_list;
    private EditCategoryAdapter editCategoryAdapter;
    private LayoutInflater inflater;
    private EditText et_view_category_add;
    private TextView tv_view_category_close, tv_view_category_commit, tv_edit_catgeory_title;
    private View sex_layout;
    /**
     * Rebuilt on every row tap and null until the first one, which is why the commit callback
     * checks it before dismissing.
     */
    private PopupWindow menu;
    /**
     * id comes from the intent and stays fixed for the activity's life; categoryId is set by the
     * last row tap and sent as Id when the rename is committed.
     */
    private String id, categoryId;
    /**
     * Replaced, not merged, by each successful load; onItemClick indexes it by row position, so it
     * must hold the same list the adapter was last given.
     */
    private List<PCaseModelTypeList> PCaseModelTypeLists = new ArrayList<PCaseModelTypeList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);

        // Analytics and push setup run before any view work.
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // May be null when the extra is absent; onResume and the commit callback treat null and
        // empty the same way.
        id = getIntent().getStringExtra(CATEGORY_LIST);
        initHeader();
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.edit_case_category_title));
        addIMGLeftListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-hand button only closes the screen, because each rename is already sent when
        // it is committed in the popup.
        addBtnRightTextListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, "完成");
    }

    @Override
    public void initWidget() {
        lv_edit_category_list = (ListView) findViewById(R.id.lv_edit_category_list);
        editCategoryAdapter = new EditCategoryAdapter(this);
        lv_edit_category_list.setAdapter(editCategoryAdapter);
    }

    @Override
    public void setWidgetState() {
        lv_edit_category_list.setOnItemClickListener(this);
    }

    /**
     * Receives clicks from the popup's two buttons, since addView registers this activity as their
     * listener; closing only dismisses, and the dismiss listener restores the window alpha.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_category_close: // 隐藏
                menu.dismiss();
                break;
            case R.id.tv_view_category_commit: // 提交修改
                updataCategory();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Prefers CaseModelTypeId when it is non-null and non-empty, else falls back to Id; for
        // example a row with CaseModelTypeId "" and Id "7" gives categoryId "7".
        if (!(PCaseModelTypeLists.get(position).CaseModelTypeId == null) && !"".equals(PCaseModelTypeLists.get(position).CaseModelTypeId)) {
            categoryId = PCaseModelTypeLists.get(position).CaseModelTypeId;
        } else {
            categoryId = PCaseModelTypeLists.get(position).Id;
        }
        // The popup is prefilled with the current name so the user edits it rather than retyping
        // it.
        addView(PCaseModelTypeLists.get(position).CaseModelTypeName);
    }

    /***
     * 获取病例类别列表
     */
    private void getData(final String Pid, String url)
    {
        // initjson is called before the inherited map and json are filled for this request.
        initjson();
        map.put("Pid", Pid);
        json.addProperty("Pid", Pid);
        // The signature is computed from map, which carries the same fields as the JSON body, so
        // any field added to json needs a matching map entry.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(EditCategoryActivity.this)
                .load(url).setJsonObjectBody(json)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // When the request itself fails, e is non-null and nothing happens, so the list
                // keeps its previous contents.
                if (e == null) {
                    int code = result.get("ErrorCode").getAsInt();
                    switch (code) {
                        case -1:
                            ToastUtils.show(EditCategoryActivity.this, result
                                    .get("ErrorMessage").getAsString());
                            break;
                        case 0:
                            Gson gson = new Gson();
                            Type type = new TypeToken<CaseLisr>() {
                            }.getType();
                            CaseLisr caseLisr = gson.fromJson(result, type);
                            // Pid decides which field of the response is shown: "" or null picks
                            // PCaseModelTypeList, while a value such as "12" picks
                            // SubTemplateTypeList.
                            if (Pid == null || "".equals(Pid)) {
                                PCaseModelTypeLists = caseLisr.PCaseModelTypeList;
                            } else {
                                PCaseModelTypeLists = caseLisr.SubTemplateTypeList;
                            }
                            // The adapter receives the new list so the rows match
                            // PCaseModelTypeLists used by onItemClick.
                            editCategoryAdapter.addrest(PCaseModelTypeLists);
                            break;
                        case 1:
                            ToastUtils.show(EditCategoryActivity.this, "数据加载失败");
                            break;
                        case 2:
                            // Code 2 clears five stored login and doctor values, opens the login
                            // screen and finishes this one so Back does not return to it.
                            ToastUtils.show(EditCategoryActivity.this, "该账号已在别处登录");
                            Intent intent = new Intent(EditCategoryActivity.this,
                                    LoginActivity.class);
                            PreferencesUtil.putPreferences("user_uid", "", EditCategoryActivity.this);
                            PreferencesUtil.putPreferences("user_token", "", EditCategoryActivity.this);
                            PreferencesUtil.putPreferences("user_hoscode", "", EditCategoryActivity.this);

                            PreferencesUtil.putPreferences("DoctorCode", "", EditCategoryActivity.this);
                            PreferencesUtil.putPreferences("DoctorName", "", EditCategoryActivity.this);
                            startActivity(intent);
                            finish();
                            break;
                        case 3:
                            ToastUtils.show(EditCategoryActivity.this, result
                                    .get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            ToastUtils.show(EditCategoryActivity.this, result
                                    .get("ErrorMessage").getAsString());
                            break;
                        default:
                            break;
                    }
                }
            }

        });

    }

    /***
     * 编辑类别
     */
    private void updataCategory() {
        // Trimming means a name of only spaces counts as empty and is rejected with the toast in
        // the else branch.
        String category_name = et_view_category_add.getText().toString().trim();
        if (!"".equals(category_name)) {
            initjson();
            // categoryId was set by onItemClick, the only place that opens the popup holding the
            // commit button.
            map.put("Id", categoryId);
            map.put("TypeName", category_name);
            json.addProperty("Id", categoryId);
            json.addProperty("TypeName", category_name);
            json.addProperty("Signature", EncryptUtil.getSign1(map));
            Ion.with(EditCategoryActivity.this)
                    .load("https://openapi.example/1.4.2/api/CaseModel/EditCaseTemplateType").setJsonObjectBody(json)
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e == null) {
                        int code = result.get("ErrorCode").getAsInt();
                        switch (code) {
                            case -1:
                                ToastUtils.show(EditCategoryActivity.this, result
                                        .get("ErrorMessage").getAsString());
                                break;
                            case 0:
                                // Dismissing also fires poponDismissListener, which puts the
                                // window alpha back to 1.0.
                                if (menu != null) {
                                    menu.dismiss();
                                }
                                // Reloads with the same URL choice as onResume so the renamed
                                // category appears in the list.
                                if (!"".equals(id) && id != null) {
                                    getData(id, "https://openapi.example/1.4.2/api/CaseModel/GetSubTemplateTypeList");
                                } else {
                                    getData(id, "https://openapi.example/1.4.2/api/CaseModel/TemplateTypesList");
                                }
                                // The success toast shows as soon as the reload is started, before
                                // its asynchronous result arrives.
                                ToastUtils.show(EditCategoryActivity.this, "添加成功");
                                break;
                            case 1:
                                ToastUtils.show(EditCategoryActivity.this, "数据加载失败");
                                break;
                            case 2:
                                ToastUtils.show(EditCategoryActivity.this, "该账号已在别处登录");
                                Intent intent = new Intent(EditCategoryActivity.this,
                                        LoginActivity.class);
                                PreferencesUtil.putPreferences("user_uid", "", EditCategoryActivity.this);
                                PreferencesUtil.putPreferences("user_token", "", EditCategoryActivity.this);
                                PreferencesUtil.putPreferences("user_hoscode", "", EditCategoryActivity.this);
                                PreferencesUtil.putPreferences("DoctorCode", "", EditCategoryActivity.this);
                                PreferencesUtil.putPreferences("DoctorName", "", EditCategoryActivity.this);
                                startActivity(intent);
                                finish();
                                break;
                            case 3:
                                ToastUtils.show(EditCategoryActivity.this, result
                                        .get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                ToastUtils.show(EditCategoryActivity.this, result
                                        .get("ErrorMessage").getAsString());
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

        } else {
            ToastUtils.show(this, "请添加类别");
        }

    }

    /***
     * 加载pop view
     */
    private void addView(String catgoryName) {
        // Each call inflates a fresh layout, so the widget fields always refer to the newest
        // popup's views.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sex_layout = inflater.inflate(R.layout.view_category, null);
        et_view_category_add = (EditText) sex_layout.findViewById(R.id.et_view_category_add);
        tv_view_category_close = (TextView) sex_layout.findViewById(R.id.tv_view_category_close);
        tv_view_category_commit = (TextView) sex_layout.findViewById(R.id.tv_view_category_commit);
        tv_edit_catgeory_title = (TextView) sex_layout.findViewById(R.id.tv_edit_catgeory_title);

        et_view_category_add.setText(catgoryName);
        tv_edit_catgeory_title.setText("修改类别");

        // Both buttons route to this activity's onClick, which tells them apart by view id.
        tv_view_category_commit.setOnClickListener(this);
        tv_view_category_close.setOnClickListener(this);

        menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popSet();
    }

    /***
     * 设置pop view
     */
    private void popSet() {
        // Focusable lets the EditText inside the popup take keyboard input; outside touches do not
        // dismiss it.
        menu.setFocusable(true);
        menu.setOutsideTouchable(false);
        menu.setBackgroundDrawable(new BitmapDrawable());
        menu.setWidth(LayoutParams.MATCH_PARENT);
        menu.setHeight(LayoutParams.MATCH_PARENT);
        // 0xb0000000 is black with alpha 0xb0, that is 176 of 255, roughly 69 percent opaque.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        menu.setBackgroundDrawable(dw);
        // Undoes the dimming applied just below whenever the popup closes, whether by the close
        // button or after a successful commit.
        menu.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.5f);
        // Centred on the root view and sized MATCH_PARENT, so the popup and its dark background
        // cover the whole screen.
        menu.showAtLocation((View) findViewById(R.id.edit_category_main),
                Gravity.CENTER, 0, 0);
    }

    // 设置屏幕透明度
    public void backgroundAlpha(float bgAlpha) {
        // The alpha only takes effect when the changed attributes are set back on the window; 0.5
        // dims it and 1.0 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * An inner class so it can reach the activity's backgroundAlpha.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // 恢复背景透明度
            backgroundAlpha(1.0f);
        }
    }

    /***
     * 获取病例类别列表
     */
    @Override
    protected void onResume() {
        // The list is fetched on every resume, including the first one after onCreate, so it
        // reflects changes made while the screen was away.
        super.onResume();
        MobclickAgent.onResume(this); //统计时长
        if (!"".equals(id) && id != null) {
            getData(id, "https://openapi.example/1.4.2/api/CaseModel/GetSubTemplateTypeList");
        } else {
            getData(id, "https://openapi.example/1.4.2/api/CaseModel/TemplateTypesList");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the analytics onResume call so session time is measured.
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly, then still passes the key on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
