/*
 * Routes the app start to the guide on a first install, otherwise to login, and shows nothing
 * itself.
 */
package com.quasaria.eggplant.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.PreferencesUtil;

/**
 * 启动页：首次安装进入引导页，否则进入登录页
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		// The default true means a device with no saved flag is treated as a first install.
		if (PreferencesUtil.getPreferences(Constant.FIRST_INSTALL_APP, true, this)) {
			intent = new Intent(this, FirstInstall.class);
			intent.putExtra(FirstInstall.FIRST, "1");
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		// Finishing here keeps Back from returning to this empty screen.
		finish();
	}
}
