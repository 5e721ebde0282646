/*
 * Shows the app's version and links to the service terms and feedback pages.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_about_title));
		// The back arrow gets its own listener so that onClick only handles the two rows
		// registered in setWidgetState.
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
		TextView tv_about_version = (TextView) findViewById(R.id.tv_about_version);
		try {
			// The version name comes from the installed package with a "V" prefix: versionName
			// "2.1" shows "V2.1". On NameNotFoundException the text keeps the layout's value.
			tv_about_version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setWidgetState() {
		findViewById(R.id.tv_about_service).setOnClickListener(this);
		findViewById(R.id.tv_about_suggestion).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two rows fall through and do nothing.
		switch (v.getId()) {
		// 服务条款
		case R.id.tv_about_service:
			startActivity(new Intent(this, ServiceWebViewActivity.class));
			break;
		// 意见反馈
		case R.id.tv_about_suggestion:
			startActivity(new Intent(this, SuggestionActivity.class));
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		// Reports the page resume to Umeng analytics; onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
