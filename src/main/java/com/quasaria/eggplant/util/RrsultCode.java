package com.quasaria.eggplant.util;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.login.activity.LoginActivity;

public class RrsultCode {

	/**
	 * Handles a non-zero ErrorCode: 2 (signed in elsewhere) clears the session and goes to the
	 * login screen; any other code shows the server's ErrorMessage.
	 */
	public static void Getcode(int code, Activity act, JsonObject result) {
		if (code == 2) {
			ToastUtils.show(act, "该账号已在别处登录");
			// Clearing these signs the user out. Each one is committed before the login screen
			// starts.
			PreferencesUtil.putPreferences("user_uid", "", act);
			PreferencesUtil.putPreferences("user_token", "", act);
			PreferencesUtil.putPreferences("user_hoscode", "", act);
			PreferencesUtil.putPreferences("DoctorCode", "", act);
			PreferencesUtil.putPreferences("DoctorName", "", act);
			act.startActivity(new Intent(act, LoginActivity.class));
			act.finish();
		} else {
			// result must hold a string ErrorMessage; otherwise this throws.
			ToastUtils.show(act, result.get("ErrorMessage").getAsString());
		}
	}
}
