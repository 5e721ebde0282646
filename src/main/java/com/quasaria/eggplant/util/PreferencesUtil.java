/*
 * Reads and writes string, int and boolean values in the private preferences file "eggplant". Each
 * getter returns the given default when the key is absent.
 */
package com.quasaria.eggplant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences store shared by every screen, the token refresh and InterService.
 */
public class PreferencesUtil {

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences("eggplant", Context.MODE_PRIVATE);
	}

	public static String getPreferences(String key, String def, Context context) {
		return get(context).getString(key, def);
	}

	/**
	 * A key must be read with the type it was written as; reading a stored String as an int throws
	 * ClassCastException.
	 */
	public static int getPreferences(String key, int def, Context context) {
		return get(context).getInt(key, def);
	}

	public static boolean getPreferences(String key, boolean def, Context context) {
		return get(context).getBoolean(key, def);
	}

	/**
	 * commit writes synchronously and blocks the calling thread, so the value is stored before the
	 * call returns.
	 */
	public static void putPreferences(String key, String value, Context context) {
		get(context).edit().putString(key, value).commit();
	}

	public static void putPreferences(String key, int value, Context context) {
		get(context).edit().putInt(key, value).commit();
	}

	public static void putPreferences(String key, boolean value, Context context) {
		get(context).edit().putBoolean(key, value).commit();
	}
}
