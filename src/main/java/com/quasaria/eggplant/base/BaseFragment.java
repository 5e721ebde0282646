/*
 * Gives fragments the same request-parameter and dialog support as BaseActivity, reading user
 * values through the host activity. initjson therefore needs the fragment to be attached so
 * getActivity returns an activity. Its progress dialog, unlike the activity one, closes when
 * touched outside. checkNetOK only reports whether the network can be used and shows no message.
 */
package com.quasaria.eggplant.base;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NetWorkUtil;
import com.quasaria.eggplant.util.PreferencesUtil;

import java.util.Hashtable;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

	/**
	 * A Hashtable, so a null value read in initjson makes put throw NullPointerException.
	 */
	public Map<String, String> map = new Hashtable<String, String>();
	public JsonObject json;
	public String Nonce;
	public String Timestamp;
	/**
	 * Shared with every fragment instance and separate from BaseActivity.dialog; showProgressDialog
	 * closes the one still showing before opening another.
	 */
	public static Dialog dialog;

	/**
	 * 初始化控件
	 */
	public abstract void initWidget();

	/**
	 * Subclasses set widget values here after initWidget has found the views.
	 */
	public abstract void setWidgetState();
	
	public abstract void initHeader();

	/**
	 * 初始化json 参数
	 */
	public void initjson() {
		// getActivity returns null before attachment or after detachment, so call this only while
		// attached.
		json = null;
		json = new JsonObject();
		map.clear();
		Nonce = EncryptUtil.getNonce();
		Timestamp = EncryptUtil.getTime();
		json.addProperty("ToKenType", 0);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", getActivity()));
		json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getActivity()));
		json.addProperty("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", getActivity()));
		json.addProperty("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", getActivity()));
		// As in BaseActivity, ToKenType is the number 0 in json but the string "0" in map.
		map.put("ToKenType", "0");
		map.put("Nonce", "" + Nonce);
		map.put("Timestamp", Timestamp);
		map.put("UID", PreferencesUtil.getPreferences("user_uid", "", getActivity()));
		map.put("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getActivity()));
		map.put("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", getActivity()));
		map.put("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", getActivity()));
	}

	public void showProgressDialog(Context context) {
		closeProgressDialog();
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.proessdialog);
		// A touch outside the dialog dismisses it, while the activity version blocks this.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	protected boolean checkNetOK() {
		// Callers must show their own message when this returns false.
		return NetWorkUtil.networkCanUse(getActivity());
	}
}
