/*
 * A static notice page with only a header; the layout carries the content, and the back arrow
 * closes it.
 */
package com.quasaria.eggplant.my.activity;

import android.os.Bundle;
import android.view.View;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 收藏的病例已设为仅自己可见
 */
public class CollectInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_info);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_collect_info_title));
		// This activity is the back arrow's listener, so onClick, which finishes unconditionally,
		// acts as the back action.
		addIMGLeftListener(this);
	}

	@Override
	public void initWidget() {
	}

	@Override
	public void setWidgetState() {
	}

	@Override
	public void onClick(View v) {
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
