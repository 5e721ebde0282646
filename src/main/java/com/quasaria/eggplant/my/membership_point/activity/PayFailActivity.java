/*
 * Shows the page reached when a points-mall order fails and returns the user to PointShopActivity.
 * onCreate sets the layout, then runs header, widget and widget-state setup in that order. The
 * button, the listener given to addIMGLeftListener and the back key all end in mall(), which opens
 * the shop and finishes this page.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 积分商城下单失败界面
 **/
public class PayFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fail);
        initHeader();
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.my_point_pay_fail_title));
        // Passing the activity itself sends this listener's clicks to onClick below.
        addIMGLeftListener(this);
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void setWidgetState() {
        findViewById(R.id.tv_pay_fail_mall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the shop, whichever view raised it.
        mall();
    }

    /**
     * 返回积分商城
     */
    private void mall() {
        startActivity(new Intent(this, PointShopActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true), so the default back step never runs and the user lands
        // in the shop.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
