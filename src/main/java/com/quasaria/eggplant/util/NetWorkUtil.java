/*
 * Passes the network availability check through to LoginActivity so screens outside login can use
 * it.
 */
package com.quasaria.eggplant.util;

import android.content.Context;

import com.quasaria.eggplant.login.activity.LoginActivity;

public class NetWorkUtil {

	// The check itself is LoginActivity.checkNetWork.
	public static boolean networkCanUse(Context context) {
		return LoginActivity.checkNetWork(context);
	}
}
