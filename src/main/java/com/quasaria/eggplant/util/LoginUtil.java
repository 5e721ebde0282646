package com.quasaria.eggplant.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.umeng.message.UmengRegistrar;

public class LoginUtil {

	public static String getModel() {
		return Build.MODEL;
	}

	// "width*height" in pixels, the format of InterService.getResolution
	public static String getResolution(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// E.g. "1080*1920". Width comes first as currently shown, so the value follows screen
		// orientation.
		return metric.widthPixels + "*" + metric.heightPixels;
	}

	// The versionName, as LoginActivity.getVersionCode sends for the same field
	public static String getVersionCode(Context context) {
		String name = "";
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	// The push registration id, the value the other requests send from pref login_token
	public static String getToken(Context context) {
		return UmengRegistrar.getRegistrationId(context);
	}
}
