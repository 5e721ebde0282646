/*
 * Registration screen that collects a clinic name, phone number, SMS code and password, checks the
 * code with the server, then hands off to the user-info step. Tapping send-code validates the
 * phone, starts a countdown on the send-code label and requests an SMS through SendcodeUtil.
 * Tapping register validates the inputs and stores them in the Tel, CheckCode and Pwd fields.
 * getData then posts the phone and code, and only ErrorCode 0 makes its callback read those same
 * fields and open UserInfoActivity. Back, from the header or the key, returns to LoginActivity and
 * finishes this screen.
 */
package com.quasaria.eggplant.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.my.activity.ServiceWebViewActivity;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.SendcodeUtil;
import com.quasaria.eggplant.util.TimerUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnFocusChangeListener {
	private EditText et_register_clinic, et_register_username, et_register_phone, et_register_code,

	et_register_password;
	private TextView tv_register_send_code, tv_register_agree_ment;

	private ImageView iv_register_code_close;

	private Button btn_frist_register_immediately;
	/**
	 * Replaced by a new timer on each accepted send-code tap; the sendPhone listener reads this
	 * field when the reply arrives, so it acts on the latest timer.
	 */
	private TimerUtil timerUtils;
	/**
	 * Filled from the inputs in onClick and read later by getData and its async callback, so they
	 * hold the values from the last register tap.
	 */
	private String Tel, CheckCode, Pwd, username, HospitalName;
	private boolean agreement = true;
	private LinearLayout ll_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		initHeader();

		// Views are looked up in initWidget before setWidgetState attaches listeners to them;
		// swapping these calls would dereference null views.
		initWidget();

		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.register_title));
		// 后退按钮监听
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header back arrow behaves like the hardware back key.
				Reginster();

			}
		});

	}

	@Override
	public void initWidget() {
		// Sizes ll_register to the full screen size in pixels; the cast requires its parent to be
		// a RelativeLayout, otherwise a ClassCastException is thrown.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 宽度（PX）
		int height = metric.heightPixels;
		et_register_clinic = (EditText) findViewById(R.id.et_register_clinic);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		tv_register_send_code = (TextView) findViewById(R.id.tv_register_send_code);
		et_register_code = (EditText) findViewById(R.id.et_register_code);
		iv_register_code_close = (ImageView) findViewById(R.id.iv_register_code_close);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		btn_frist_register_immediately = (Button) findViewById(R.id.btn_frist_register_immediately);
		tv_register_agree_ment = (TextView) findViewById(R.id.tv_register_agree_ment);
		ll_register = (LinearLayout) findViewById(R.id.ll_register);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ll_register
				.getLayoutParams();
		p.height = height;
		p.width = width;
		ll_register.setLayoutParams(p);

	}

	@Override
	public void setWidgetState() {
		// The listener passed is the activity itself, so every tap is routed through onClick below
		// by view id.
		tv_register_send_code.setOnClickListener(this);
		iv_register_code_close.setOnClickListener(this);
		btn_frist_register_immediately.setOnClickListener(this);
		tv_register_agree_ment.setOnClickListener(this);
		et_register_code.addTextChangedListener(new EditChangedListener());
	}

	/**
	 * Posts Tel and CheckCode with a fresh nonce, timestamp and their signature to the check-code
	 * endpoint; Pwd is not sent here and is only forwarded after the server accepts the code.
	 */
	public void getData() {

		DialogUtil.showProgressDialog(this);
		username = "hello";
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		JsonObject json = new JsonObject();

		json.addProperty("ToKenType", 0);
		json.addProperty("Tel", Tel);
		json.addProperty("CheckCode", CheckCode);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		json.addProperty("SendType", Constant.REGISTER);
		Ion.with(getApplicationContext()).load("https://api.example/1.4.2/api/USER/CHECKCHECKCODE")
				.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a request failure the dialog is closed and nothing else is shown, so
						// the user can tap register again.
						if (e != null) {
							DialogUtil.closeProgressDialog();
							return;
						}
						// Expects an integer ErrorCode in the reply; codes -1 and 2 to 4 show the
						// server's ErrorMessage while 1 shows a fixed load-failure text.
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {
						case 0:
							DialogUtil.closeProgressDialog();
							// Forwards the values stored at the register tap, not the current
							// field contents.
							Reginster1(CheckCode, Pwd, Tel);
							break;
						case -1:
							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									result.get("ErrorMessage").getAsString());
							break;
						case 1:
							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(), "数据加载失败");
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
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_register_code_close:
			et_register_code.setText("");
			break;
		case R.id.tv_register_send_code:// 发送验证码

			// Tel is stored here so sendPhone can pass it to the SMS request; the register tap
			// reads it again.
			Tel = et_register_phone.getText().toString().trim();
			if (PhoneNumber.isMobileNum(Tel)) {
				// The countdown is built with 60000 and 1000, bound to the send-code label, and
				// started before the SMS request is sent.
				timerUtils = new TimerUtil(this, 60000, 1000,
						tv_register_send_code);
				timerUtils.start();
				sendPhone();
			} else {
				ToastUtils.show(this, "手机号有误");
			}

			break;
		case R.id.btn_frist_register_immediately:// 完成注册
			HospitalName = et_register_clinic.getText().toString().trim();
			Tel = et_register_phone.getText().toString().trim();
			String register_pass = et_register_password.getText().toString()
					.trim();
			CheckCode = et_register_code.getText().toString().trim();
			// Because register_pass is already trimmed, Pwd equals it: " ab12cd " becomes "ab12cd"
			// in both.
			Pwd = trimLeadingSpaces(register_pass);
			// Checks run in order code, password, character set, length, and the first failure
			// shows its toast and stops; getText().toString() never yields null, so the length
			// test is what rejects an empty code.
			if (CheckCode == null || CheckCode.length() <= 0) {
				ToastUtils.show(getApplicationContext(), "验证码不能为空");
				break;
			}

			if (Pwd == null || Pwd.length() <= 0) {
				ToastUtils.show(getApplicationContext(), "密码不能为空");
				break;
			}
			// The accepted length is 6 to 19 characters: "abc123" (6) passes, while a 20-character
			// password reaches the too-long branch.
			if (PhoneNumber.isLettersAndDigits(register_pass)) {
				if (register_pass.length() >= 6) {
					if (register_pass.length() < 20) {
						getData();
					} else {
						ToastUtils
								.show(getApplicationContext(), "密码长度不能超过20位");
					}
				} else {
					ToastUtils.show(getApplicationContext(), "密码长度小于6位");
				}
			} else {
				ToastUtils.show(getApplicationContext(), "密码只能是字母数字");
			}

			break;
		case R.id.tv_register_agree_ment:// 用户协议
			Agreemeng();
			break;

		default:
			break;
		}

	}

	/**
	 * Returns str from its first non-space character, e.g. "  ab1" gives "ab1"; only ' ' counts,
	 * and an empty or all-space string is returned unchanged because the loop never breaks. str
	 * must not be null.
	 */
	public String trimLeadingSpaces(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ') {
				str = str.substring(i, str.length());

				break;
			}
		}
		return str;

	}

	/**
	 * Requests an SMS code for Tel with Constant.REGISTER; when SendcodeUtil reports -1 the
	 * running countdown is cancelled and the label is passed to onFinish1.
	 */
	public void sendPhone() {
		String url = "https://api.example/1.4.2/api/USER/SMSSENDCHECKCODE";
		SendcodeUtil sendcodeUtil = new SendcodeUtil();
		sendcodeUtil.setListener(new SendcodeUtil.BeforeRegister() {

			@Override
			public void BeforeRegister(int i) {
				Log.d("code", i + "");
				if (i == -1) {
					timerUtils.cancel();
					timerUtils.onFinish1(tv_register_send_code);
				}

			}
		});
		sendcodeUtil.Sendcode(Tel, url, this, Constant.REGISTER);
	}

	/**
	 * Shared by the header arrow and the back key: opens LoginActivity and finishes this screen.
	 */
	public void Reginster() {

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Passes the code, password and phone as extras user_info_code, user_info_password and
	 * user_info_phone to UserInfoActivity, then finishes so back does not return here.
	 */
	public void Reginster1(String CheckCode, String Pwd, String Tel) {

		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("user_info_code", CheckCode);
		intent.putExtra("user_info_password", Pwd);
		intent.putExtra("user_info_phone", Tel);
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// LoginActivity is started and this activity finished, and the event still goes on to the
		// base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Reginster();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Watches the code field and makes its clear icon visible once the field has text.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本

		private final int charMaxNum = 10;

		private int editStart;// 光标开始位置

		private int editEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the CharSequence passed before the change; afterTextChanged checks its length.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,

		int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if (temp.length() > 0) {
				iv_register_code_close.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Opens the service-agreement web view without finishing, so back returns to this form.
	 */
	public void Agreemeng() {

		Intent intent = new Intent(this, ServiceWebViewActivity.class);
		startActivity(intent);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On losing focus, a trimmed username of 5 to 25 characters is checked with the server; 4
		// or 26 characters only show the length toast.
		if (!hasFocus) {
			String u_name = et_register_username.getText().toString().trim();
			if (u_name.length() < 5) {
				ToastUtils.show(RegisterActivity.this, "登录名5-25位字符长度");
				return;
			} else if (u_name.length() > 25) {
				ToastUtils.show(RegisterActivity.this, "登录名5-25位字符长度");
				return;
			} else {
				checkLoginName(u_name);
			}

		}

	}

	private void checkLoginName(String loginname) {
		DialogUtil.showProgressDialog(this);
		// initjson() runs first, then UserName is added to both the inherited map and json; it
		// must be in the map before getSign1 signs it.
		initjson();
		map.put("UserName", loginname);
		json.addProperty("UserName", loginname);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext()).load("https://api.example/1.4.2/api/USER/CHECKUSERNAME")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
							return;
						}
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {

						// -1 shows the server message and clears the username field.
						case -1:

							DialogUtil.closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									result.get("ErrorMessage").getAsString());
							et_register_username.setText("");

							break;
						// 0 only closes the dialog.
						case 0:

							DialogUtil.closeProgressDialog();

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
