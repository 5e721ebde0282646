/*
 * Runs the first step of password recovery. The user enters a phone number, requests an SMS code
 * while a countdown runs on the send button, and an SMS receiver can fill in the code
 * automatically. Next posts the phone number and code, signed with a nonce and timestamp, to the
 * check-code endpoint. ErrorCode 0 opens SetPwordActivity with both values, and the codes -1 to 4
 * show the server's ErrorMessage. The receiver is registered in initWidget and unregistered in the
 * overridden finish, so leaving through login() or a successful check releases it.
 */
package com.quasaria.eggplant.login.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.receiver.SmsReceiver;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.SendcodeUtil;
import com.quasaria.eggplant.util.TimerUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class ForgetActivity extends BaseActivity {
	// 手机
	private EditText et_find_phone;
	// 验证
	private EditText et_set_code;
	// 发送验证码
	private TextView tv_send_code;
	// 取消
	private ImageView iv_code_close;
	// 下一步
	private Button btn_find_code;
	// 短信广播
	private SmsReceiver smsReceiver;
	/**
	 * The filter only matches the SMS_RECEIVED action.
	 */
	private IntentFilter filter;
	//倒计时
	TimerUtil timerUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		// 集成第三方统计模块*******************************************************************
		MobclickAgent.updateOnlineConfig(getApplicationContext());

		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		// ******************************************************************************
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();

		setTitle(getString(R.string.forget_title));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	@Override
	public void initWidget() {
		et_find_phone = (EditText) findViewById(R.id.et_find_phone);
		et_set_code = (EditText) findViewById(R.id.et_set_code);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
		iv_code_close = (ImageView) findViewById(R.id.iv_code_close);
		btn_find_code = (Button) findViewById(R.id.btn_find_code);
		// 监听短信，自动填入验证码
		smsReceiver = new SmsReceiver(et_set_code);
		filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Gives this filter the highest priority value that registration accepts.
		filter.setPriority(Integer.MAX_VALUE);
		// The matching unregisterReceiver call is in finish.
		registerReceiver(smsReceiver, filter);
	}

	@Override
	public void setWidgetState() {
		tv_send_code.setOnClickListener(this);
		iv_code_close.setOnClickListener(this);
		btn_find_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone;
		switch (v.getId()) {
		// 清除验证码
		case R.id.iv_code_close:
			et_set_code.setText("");
			break;
		case R.id.tv_send_code:
			// 验证手机号
			phone = et_find_phone.getText().toString().trim();
			// The number is checked before the timer starts, so an invalid entry shows "phone
			// number is wrong" and starts no countdown.
			if (!PhoneNumber.isMobileNum(phone)) {
				ToastUtils.show(ForgetActivity.this, "手机号有误");
				return;
			}
			/**
			 * 上下文  倒计时到多少  每秒减1  	最后显示在布局中的控件
			 */
			 timerUtils = new TimerUtil(ForgetActivity.this, 80000, 1000, tv_send_code);
			timerUtils.start();
			// 发送验证码
			sendPhone(phone);
			break;
		case R.id.btn_find_code:
			// 验证
			
			String code = et_set_code.getText().toString().trim();
			String Tel = et_find_phone.getText().toString().trim();
			// An empty code is rejected before the phone number is checked.
			if(code.equals("")||code==null){
				ToastUtils.show(ForgetActivity.this, "验证码错误");
				return ;
			}
			if (!PhoneNumber.isMobileNum(Tel)) {
				ToastUtils.show(ForgetActivity.this, "手机号有误");
				return;
			}

			getData(Tel, code);
			break;
		}

	}

	public void getData(final String tele, final String sms_code) {
		// Each handled server code closes this dialog before showing its result, and so does a
		// network error.
		DialogUtil.showProgressDialog(ForgetActivity.this);

		// 获取签名四位随机数
		String Nonce = EncryptUtil.getNonce();

		// 获取当前时间
		String Timestamp = EncryptUtil.getTime();

		JsonObject json = new JsonObject();
		json.addProperty("Tel", tele);
		json.addProperty("CheckCode", sms_code);
		// 1表示修改密码
		json.addProperty("SendType", Constant.FIND_PASSWORD);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("ToKenType", 0);

		Ion.with(getApplicationContext())
				.load("https://api.example/1.4.2/api/USER/CHECKCHECKCODE").setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a network failure the dialog closes, but no message is shown.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// The codes -1, 1, 2, 3 and 4 all show the server's ErrorMessage; only
							// 0 moves on.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ForgetActivity.this.getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;

							case 0:
								// 验证码校验成功
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ForgetActivity.this.getApplicationContext(), "验证成功");
								// 设置密码
								Intent intent = new Intent(ForgetActivity.this,
										SetPwordActivity.class);
								// SetPwordActivity receives the verified phone number and code
								// under the keys "tel" and "code".
								intent.putExtra("tel", tele);
								intent.putExtra("code", sms_code);
								startActivity(intent);
								// finish also unregisters the SMS receiver.
								finish();
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ForgetActivity.this.getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ForgetActivity.this.getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ForgetActivity.this.getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ForgetActivity.this.getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							}
						}
					}
				});

	}

	// 发送验证码
	public void sendPhone(String Tel) {

		String url = "https://api.example/1.4.2/api/USER/SMSSENDCHECKCODE";
		SendcodeUtil util = new SendcodeUtil();
		// SendcodeUtil reports a result code. On -1 the running countdown is cancelled and
		// onFinish1 is applied to the send button.
		util.setListener(new SendcodeUtil.BeforeRegister() {

			@Override
			public void BeforeRegister(int code) {
				Log.d("code", "" + code);
				if (code == -1) {
					timerUtils.cancel();
					timerUtils.onFinish1(tv_send_code);
				}

			}

		});
		// The same FIND_PASSWORD send type is used as in getData.
		util.Sendcode(Tel, url, ForgetActivity.this, Constant.FIND_PASSWORD);
	}

	// 按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to LoginActivity instead of just closing this screen, the same as the
		// header's left icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			login();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 跳转到用户登录
	private void login() {
		Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Unregistering here ties the receiver's lifetime to finish. Leaving this activity without
	 * calling finish leaves the receiver registered.
	 */
	public void finish() {
		super.finish();
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Pairs with MobclickAgent.onPause below for analytics session tracking.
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
