/*
 * Shows the result of a certification review, passed in as the "status" extra. onCreate reads the
 * status before setWidgetState, which uses it to reveal either the not-passed or the passed views,
 * and clears the stored "renzheng_alert" value on every open. In the not-passed case a retry
 * button leads to DoctorActivity, while the header back icon just finishes.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.PreferencesUtil;

/**
 * 认证状态页面
 *
 */
public class RenZhengStatuActivity extends BaseActivity {
    private LinearLayout pass_renzheng_img; // 认证通过的父布局
    private LinearLayout nopass_renzheng_img; // 认证不通过的父布局
    private LinearLayout pass_renzheng_duihao; // 认证通过的对号
    private LinearLayout nopass_renzheng_duihao; // 认证不通过的对号
    private Button chongxin_renzheng;            // 重新认证
    private String renzhengStatus;                // 认证状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renzheng_statu_layout);

        // This must be read before setWidgetState, which compares it with "0".
        renzhengStatus = getIntent().getStringExtra("status");
        initHeader();
        initWidget();
        setWidgetState();
        // 认证重置为""
        PreferencesUtil.putPreferences("renzheng_alert", "", getApplicationContext());
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.my_doctor_title));
        addIMGLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                main();
            }
        });
    }

    private void main() {
        finish();
    }

    @Override
    public void initWidget() {
        pass_renzheng_img = (LinearLayout) findViewById(R.id.pass_renzheng_img);
        nopass_renzheng_img = (LinearLayout) findViewById(R.id.nopass_renzheng_img);
        pass_renzheng_duihao = (LinearLayout) findViewById(R.id.pass_renzheng_duihao);
        nopass_renzheng_duihao = (LinearLayout) findViewById(R.id.nopass_renzheng_duihao);
        chongxin_renzheng = (Button) findViewById(R.id.chongxin_renzheng);
    }

    @Override
    public void setWidgetState() {
        // Only "0" counts as not passed, and any other string, such as "1" or "2", takes the
        // passed branch. Views that are not switched on here keep the visibility the layout gives
        // them.
        if (renzhengStatus.equals("0")) { // 认证未通过
            chongxin_renzheng.setVisibility(View.VISIBLE); // 显示重新认证
            nopass_renzheng_duihao.setVisibility(View.VISIBLE); // 显示未通过的标记
            nopass_renzheng_img.setVisibility(View.VISIBLE); // 显示未通过图片
            // The retry listener is attached only in the not-passed branch, so the button responds
            // only when it is shown.
            chongxin_renzheng.setOnClickListener(this);
        } else { // 认证审核通过
            chongxin_renzheng.setVisibility(View.GONE); // 隐藏重新认证
            pass_renzheng_img.setVisibility(View.VISIBLE); // 显示审核通过图片
            pass_renzheng_duihao.setVisibility(View.VISIBLE); // 显示对号
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chongxin_renzheng:
                // This starts certification again in DoctorActivity and closes this page, so back
                // does not return to the old result.
                Intent intent = new Intent(RenZhengStatuActivity.this, DoctorActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }
}
