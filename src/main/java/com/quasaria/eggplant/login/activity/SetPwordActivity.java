/*
 * Final step of password reset: takes the phone number and verification code from the launching
 * intent, validates a new password entered twice, and submits it. The button tap stores the
 * trimmed password in pword and calls getData, which posts tel, the MD5 digest of pword and code
 * with a nonce, timestamp and signature. On ErrorCode 0 it shows a success toast and goes to
 * LoginActivity. Back, from the header or the key, returns to ForgetActivity.
 */
package com.quasaria.eggplant.login.activity;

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
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.MD5;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SetPwordActivity extends BaseActivity {

	private EditText et_set_pword, et_set_repassword;
	private Button btn_set_password;
	private String pword, tel, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.forget_title));
		// 后退按钮监听
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forget();
			}
		});
	}

	@Override
	public void initWidget() {
		et_set_pword = (EditText) findViewById(R.id.et_set_pword);
		et_set_repassword = (EditText) findViewById(R.id.et_set_repassword);
		btn_set_password = (Button) findViewById(R.id.btn_set_password);
		// tel and code come from the extras "tel" and "code" set by the caller; if absent they
		// stay null and Gson adds them as JSON nulls.
		Intent intent = getIntent();
		tel = intent.getStringExtra("tel");
		code = intent.getStringExtra("code");
	}

	@Override
	public void setWidgetState() {
		// The activity itself handles the tap in onClick.
		btn_set_password.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_password:
			// Checks run length first, then PhoneNumber.isPassword, then equality with the
			// confirmation: "abc12" (5 chars) stops at the length toast before the second field is
			// compared, and a mismatch clears both fields.
			pword = et_set_pword.getText().toString().trim();
			String re_pword = et_set_repassword.getText().toString().trim();
			if (pword.length() >= 6) {
				if (PhoneNumber.isPassword(pword)) {
					if (pword.equals(re_pword)) {
						getData();
					} else {
						ToastUtils.show(SetPwordActivity.this, "两次密码输入不一致");
						et_set_pword.setText("");
						et_set_repassword.setText("");
					}
				} else {
					ToastUtils.show(SetPwordActivity.this, "6-20位字符，字母、数字或符号");
				}

			} else {

				ToastUtils.show(SetPwordActivity.this, "密码长度不能小于6位");
			}
			break;
		}

	}

	/**
	 * Relies on pword set by onClick just before this call.
	 */
	public void getData() {

		DialogUtil.showProgressDialog(this);
		String nonce = EncryptUtil.getNonce();
		String timestamp = EncryptUtil.getTime();
		JsonObject json = new JsonObject();
		json.addProperty("ToKenType", 0);
		json.addProperty("Nonce", nonce);
		json.addProperty("Timestamp", timestamp);
		json.addProperty("Tel", tel);
		// 密码以MD5摘要提交
		json.addProperty("Pwd", MD5.digest(pword));
		json.addProperty("CheckCode", code);
		json.addProperty("Signature", EncryptUtil.getSign(nonce, timestamp));

		Ion.with(getApplicationContext()).load("https://api.example/1.4.2/api/USER/SetFindPwd")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
							return;
						}
						// This local code is the server's ErrorCode and shadows the field holding
						// the SMS code.
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {
						case 0:

							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(), "设置成功");

							// Success goes to LoginActivity and finishes, so back does not return
							// to the reset form.
							Intent intent = new Intent(SetPwordActivity.this, 
									LoginActivity.class);
							startActivity(intent);
							finish();

							break;
						case -1:

							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									result.get("ErrorMessage").getAsString());

							break;
						case 1:
							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									result.get("ErrorMessage").getAsString());
							break;
						case 2:
							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									result.get("ErrorMessage").getAsString());
							break;
						case 3:
							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									result.get("ErrorMessage").getAsString());
							break;
						case 4:
							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									result.get("ErrorMessage").getAsString());
							break;
						}

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ForgetActivity and finishes this screen; the event still reaches the base
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			forget();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void forget() {
		Intent intent = new Intent(this, ForgetActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Paired with onPause for Umeng session tracking.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
