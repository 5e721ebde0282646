/*
 * A settings menu of six rows, each opening a settings page. All row clicks arrive at onClick,
 * while the back arrow has its own listener that only finishes. The safety and privacy rows also
 * close this page; the other rows leave it on the stack, so pressing back returns here.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.activity.ManagerMyCiTiaoActivity;
import com.quasaria.eggplant.patient.model.activity.activity.ManagerCategoryActivity;
import com.quasaria.eggplant.patient.model.activity.activity.Select_Case_Model_Activity;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */
public class MySetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_set);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_set_title));
		// Kept separate from onClick so that the switch only has to handle the six row ids.
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
	}

	@Override
	public void setWidgetState() {
		findViewById(R.id.tv_my_set_safety).setOnClickListener(this);
		findViewById(R.id.tv_my_set_secret).setOnClickListener(this);
		findViewById(R.id.tv_my_set_case_model).setOnClickListener(this);
		findViewById(R.id.tv_my_set_citiao).setOnClickListener(this);
		findViewById(R.id.tv_my_set_category).setOnClickListener(this);
		findViewById(R.id.tv_my_set_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 账号安全、隐私：返回时会重新打开设置页，所以这里先关闭
		case R.id.tv_my_set_safety:
			startActivity(new Intent(this, SafetyActivity.class));
			finish();
			break;
		case R.id.tv_my_set_secret:
			startActivity(new Intent(this, SecretActivity.class));
			finish();
			break;
		// 管理病历模板
		case R.id.tv_my_set_case_model:
			Intent intent = new Intent(this, Select_Case_Model_Activity.class);
			// SELECT_CASE_TYPE set to 1 is the only value this menu passes to the template page.
			intent.putExtra(Select_Case_Model_Activity.SELECT_CASE_TYPE, 1);
			startActivity(intent);
			break;
		// 管理词条
		case R.id.tv_my_set_citiao:
			startActivity(new Intent(this, ManagerMyCiTiaoActivity.class));
			break;
		// 管理分类
		case R.id.tv_my_set_category:
			startActivity(new Intent(this, ManagerCategoryActivity.class));
			break;
		case R.id.tv_my_set_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// Starts the Umeng analytics page session, paired with the onPause report below.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
