/*
 * Keeps one progress dialog in a shared static field: showing first dismisses any dialog already
 * held, then builds, stores and shows a new one, which closeProgressDialog dismisses later.
 */
package com.quasaria.eggplant.util;

import android.app.Dialog;
import android.content.Context;

import com.quasaria.eggplant.R;

public class DialogUtil {
	public static Dialog dialog;

	public static void showProgressDialog(Context context) {
		closeProgressDialog();
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.proessdialog);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
