/*
 * Lets a signed-in user change their password. The confirm button's click handler checks the three
 * inputs in turn and stops at the first failed check with a toast. Once all checks pass, it has
 * UpdataTokenUtil check the token, and that utility's listener calls updataPword. updataPword
 * posts MD5 digests of both passwords plus a signature built from the map and json fields that
 * initjson prepares. The reply's ErrorCode picks the outcome: codes 0 and 2 blank the stored login
 * values and open LoginActivity, and the other handled codes show a message.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.MD5;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

public class UpdataPwordActivity extends BaseActivity {
	/**
	 * Inputs for the current password, the new password and its repeat, in that order.
	 */
	private EditText edit_updata_pword_ord, edit_updata_pword_new,
			edit_updata_pword_renew;
	private Button bt_updata_pword_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_pword);
		// initWidget must run before setWidgetState, which uses bt_updata_pword_ok and would
		// otherwise see null.
		initHeader();
		initWidget();
		setWidgetState();

	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_safe_update_pword_title));
		// The header's left image closes this screen, the same as the back key.
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				main();
			}
		});
	}

	@Override
	public void initWidget() {
		edit_updata_pword_ord = (EditText) findViewById(R.id.edit_updata_pword_ord);
		edit_updata_pword_new = (EditText) findViewById(R.id.edit_updata_pword_new);
		edit_updata_pword_renew = (EditText) findViewById(R.id.edit_updata_pword_renew);
		bt_updata_pword_ok = (Button) findViewById(R.id.bt_updata_pword_ok);
	}

	@Override
	public void setWidgetState() {
		// Clicks on the confirm button are routed to onClick below.
		bt_updata_pword_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_updata_pword_ok:
			// Values are trimmed, so leading and trailing spaces are dropped both before
			// validation and before hashing.
			final String oldPwprd = edit_updata_pword_ord.getText().toString()
					.trim();
			final String newPword = edit_updata_pword_new.getText().toString()
					.trim();
			String renewPword = edit_updata_pword_renew.getText().toString()
					.trim();
			// Checks run in this order: old password format, new password format, new length at
			// least 6, new differs from old, repeat equals new.
			if (PhoneNumber.isPassword(oldPwprd)) {
				if (PhoneNumber.isPassword(newPword)) {
					if (newPword.length() >= 6) {
						if (!oldPwprd.equals(newPword)) {
							if (renewPword.equals(newPword)) {
								// renewPword is not final, so it is copied for capture by the
								// anonymous listener; at this point it equals newPword.
								final String renewPwordFina = renewPword;
								UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
								updataTokenUtil
										.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

											@Override
											public String UpdataToken(
													String json_token) {
												// The request is sent only from the token callback,
												// after IsTokenEfficacy has done its check; the
												// token string is handed back unchanged.
												updataPword(oldPwprd,
														renewPwordFina);
												return json_token;
											}
										});
								updataTokenUtil.IsTokenEfficacy(this);
							} else {
								ToastUtils.show(this, "两次输入密码不一致");
								// On a mismatch both new-password fields are cleared and the old
								// one is kept.
								edit_updata_pword_new.setText("");
								edit_updata_pword_renew.setText("");
							}

						} else {
							ToastUtils.show(this, "旧密码跟新密码一样");
						}

					} else {
						ToastUtils.show(this, "密码不能少于6位");
					}

				} else {
					ToastUtils.show(this, "密码6-20位字符，字母、数字或符号");
				}
			} else {
				ToastUtils.show(this, "密码不能为空");
			}
			break;

		default:
			break;
		}

	}

	private void updataPword(final String ord_word, String new_word) {
		showProgressDialog(this);
		initjson();
		// The map entries feed getSign1 to build the signature, while json carries the same
		// digests plus Signature as the request body.
		map.put("OldPassword", MD5.digest(ord_word));
		map.put("NewPassword", MD5.digest(new_word));
		json.addProperty("OldPassword", MD5.digest(ord_word));
		json.addProperty("NewPassword", MD5.digest(new_word));
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load("https://api.example/1.4.2/api/WorkerCenter/UpdatePassword")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a network or parse failure only the progress dialog is closed, with
						// no message shown.
						if (e != null) {

							DialogUtil.closeProgressDialog();
						} else {

							// ErrorCode is read as an int, and any code other than 0, -1, 1, 2, 3
							// or 4 falls to default, which does nothing.
							int codeType = result.get("ErrorCode").getAsInt();

							switch (codeType) {
							case 0:
								closeProgressDialog();
								ToastUtils.show(UpdataPwordActivity.this,
										"修改成功，请重新登录！");

								Intent intent_close = new Intent(
										UpdataPwordActivity.this,
										LoginActivity.class);
								// Blanking these five stored keys logs the user out locally before
								// LoginActivity opens, and finish removes this screen from the
								// stack.
								PreferencesUtil.putPreferences("user_uid", "",
										UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("user_token",
										"", UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "",
										UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("DoctorName",
										"", UpdataPwordActivity.this);
								startActivity(intent_close);
								finish();
								break;
							case -1:
								closeProgressDialog();
								ToastUtils.show(UpdataPwordActivity.this,
										"旧密码不正确");

								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(UpdataPwordActivity.this,
										result.get("ErrorMessage").getAsString());

								break;
							case 2:
								closeProgressDialog();
								ToastUtils.show(UpdataPwordActivity.this,
										"该账号已在别处登录");
								// Code 2 clears the same keys and navigates the same way as code
								// 0, only with a different toast.
								Intent intentTo = new Intent(
										UpdataPwordActivity.this,
										LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "",
										UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("user_token",
										"", UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "",
										UpdataPwordActivity.this);
								PreferencesUtil.putPreferences("DoctorName",
										"", UpdataPwordActivity.this);
								startActivity(intentTo);
								finish();
								break;
							// Codes 1, 3 and 4 show the server-supplied ErrorMessage.
							case 3:
								closeProgressDialog();
								ToastUtils.show(UpdataPwordActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(UpdataPwordActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							default:
								break;
							}
						}
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void main() {
		finish();
	}
}
