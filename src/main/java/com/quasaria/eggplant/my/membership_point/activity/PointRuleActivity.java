/*
 * Shows the points rules as a web page in a WebView, with a header whose click closes the page.
 * onCreate sets the layout before header, widget and widget-state setup run, so initWidget can
 * find the WebView. onResume and onPause report the page to MobclickAgent.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.Constant;
import com.umeng.analytics.MobclickAgent;

/**
 * 积分规则
 **/
public class PointRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_rule);
        initHeader();
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.my_point_rule_title));
        addIMGLeftListener(this);
    }

    @Override
    public void initWidget() {
        WebView wv_point_rule = (WebView) findViewById(R.id.wv_point_rule);
        // The address is the H5 host constant followed directly by the rule path constant, with no
        // separator added.
        wv_point_rule.loadUrl(Constant.HOST_DOCTOR_H5 + Constant.ServiceConstant.POST_POINT_RULE);
    }

    @Override
    public void setWidgetState() {
    }

    @Override
    public void onClick(View v) {
        // Any click handled here just closes the page.
        finish();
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
