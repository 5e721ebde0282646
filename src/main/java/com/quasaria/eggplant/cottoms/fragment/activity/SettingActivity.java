/*
 * Lets the user choose between two visibility settings for a case being published, then hands
 * every value on to PulishCaseActivity. onCreate reads five extras from the incoming Intent, then
 * runs initHeader, initWidget and setWidgetState in that order. Choosing either row, tapping the
 * header's left image or pressing the back key all go through sendCase. sendCase starts
 * PulishCaseActivity with the values under publish_case_* keys and finishes this screen. title is
 * the only value this screen changes; the other four pass through unchanged.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SettingActivity extends BaseActivity {
    /**
     * 标签
     */
    public static final String SETTING_CASE_TITLE = "setting_setting_title";
    /**
     * 标签内容
     */
    public static final String SETTING_CASE_CONTENT = "setting_setting_content";
    /**
     * Code
     */
    public static final String SETTING_CASE_CODE = "setting_setting_code";

    /**
     * Extra key for frist_title; the value is read in onCreate and forwarded under
     * publish_case_first_title.
     */
    public static final String SETTING_CASE_FIRST_TITLE = "setting_setting_first_title";


    /**
     * 获取权限
     */
    public static final String SETTING_CASE_DESCRIBLE = "setting_setting_describle";
    private RelativeLayout rl_setting_public_see;
    private ImageView iv_setting_public_see;
    private RelativeLayout rl_setting_not_public_see;
    private ImageView iv_setting_not_public_see;
    /**
     * 标签内容
     */
    private String content;
    /**
     * code
     */
    private String code;
    /**
     * 标签
     */
    private String title;
    /**
     * 获取权限
     */
    private String describle;
    private String frist_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        /**
         * 友盟自动更新初始化
         */
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        /**
         * 推送
         */
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        // Each extra is read once into a field so sendCase can forward it after the user has
        // chosen.
        content = getIntent().getStringExtra(SETTING_CASE_CONTENT);
        title = getIntent().getStringExtra(SETTING_CASE_TITLE);
        code = getIntent().getStringExtra(SETTING_CASE_CODE);
        frist_title = getIntent().getStringExtra(SETTING_CASE_FIRST_TITLE);
        describle = getIntent().getStringExtra(SETTING_CASE_DESCRIBLE);
        // Order matters: initWidget reads title to decide which icon is marked, and setWidgetState
        // attaches listeners to the views that initWidget looked up.
        initHeader();
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.setting_activity));
        // 通过接口回调处理Activity的点击事件
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCase();
            }
        });
    }

    @Override
    public void initWidget() {
        rl_setting_public_see = (RelativeLayout) findViewById(R.id.rl_setting_public_see);
        iv_setting_public_see = (ImageView) findViewById(R.id.iv_setting_public_see);
        rl_setting_not_public_see = (RelativeLayout) findViewById(R.id.rl_setting_not_public_see);
        iv_setting_not_public_see = (ImageView) findViewById(R.id.iv_setting_not_public_see);
        // Exactly one row shows the pressed icon; any title other than "公开发布", for example
        // "仅自己可见", marks the not-public row.
        if (title.equals("公开发布")) {
            iv_setting_not_public_see.setImageResource(R.mipmap.icon_select_beforex);
            iv_setting_public_see.setImageResource(R.mipmap.icon_select_pressed);
        } else {
            iv_setting_public_see.setImageResource(R.mipmap.icon_select_beforex);
            iv_setting_not_public_see.setImageResource(R.mipmap.icon_select_pressed);
        }

    }

    @Override
    public void setWidgetState() {
        // Both rows send their clicks to onClick below, which tells them apart by view id.
        rl_setting_public_see.setOnClickListener(this);
        rl_setting_not_public_see.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_public_see:// 公开发布
                // The title string itself records the chosen setting, and sendCase sends it on as
                // publish_case_title.
                title = "公开发布";
                iv_setting_not_public_see.setImageResource(R.mipmap.icon_select_beforex);
                iv_setting_public_see.setImageResource(R.mipmap.icon_select_pressed);
                sendCase();
                break;
            case R.id.rl_setting_not_public_see:// 仅自己可见
                title = "仅自己可见";
                iv_setting_public_see.setImageResource(R.mipmap.icon_select_beforex);
                iv_setting_not_public_see.setImageResource(R.mipmap.icon_select_pressed);
                sendCase();
                break;
            default:
                break;
        }

    }

    /**
     * Starts a new PulishCaseActivity instead of returning a result, and finish() removes this
     * screen. The outgoing keys differ from the SETTING_CASE_* keys this screen reads.
     */
    public void sendCase() {
        // 启动发布病例
        Intent intent = new Intent(getApplicationContext(), PulishCaseActivity.class);
        intent.putExtra("publish_case_title", title);
        intent.putExtra("publish_case_content", content);
        intent.putExtra("publish_case_code", code);
        intent.putExtra("publish_case_first_title", frist_title);
        intent.putExtra("publish_case_describle", describle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default finish is skipped and the current title is
        // still forwarded; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendCase();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
