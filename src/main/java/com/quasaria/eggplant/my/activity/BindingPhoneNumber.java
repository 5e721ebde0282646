/*
 * Binds a new mobile number to the account in two steps. Tapping the send-code label validates the
 * typed number, stores it in Tel, starts a 60-second countdown on the label and requests an SMS
 * code through SendcodeUtil. Tapping the submit button with a non-empty code runs a token check,
 * whose callback calls getData. getData posts Tel and the code, signed, to the update endpoint.
 * Because getData reads Tel and not the input field, it submits the number captured when send-code
 * was last tapped.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SendcodeUtil;
import com.quasaria.eggplant.util.TimerUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

public class BindingPhoneNumber extends BaseActivity {

	private EditText et_bindingphonenum_phone;
	private EditText et_bindingphonenum_code;
	private TextView tv_bindingphonenum_send_code;
	private Button bt_binding_post;
	private TimerUtil timerUtils;
	/**
	 * Set on every send-code tap, before validation, so it holds the last number typed then, valid
	 * or not.
	 */
	private String Tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phonenumber);
		initHeader();
		initWidget();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle("绑定手机号");
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
		et_bindingphonenum_phone = (EditText) findViewById(R.id.et_bindingphonenum_phone);
		et_bindingphonenum_code = (EditText) findViewById(R.id.et_bindingphonenum_code);
		tv_bindingphonenum_send_code = (TextView) findViewById(R.id.tv_bindingphonenum_send_code);
		bt_binding_post = (Button) findViewById(R.id.bt_binding_post);
		tv_bindingphonenum_send_code.setOnClickListener(this);
		bt_binding_post.setOnClickListener(this);
	}

	@Override
	public void setWidgetState() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bindingphonenum_send_code:
			Tel = et_bindingphonenum_phone.getText().toString().trim();
			// 验证手机号是否有误
			if (PhoneNumber.isMobileNum(Tel)) {
				// 手机号对的将 验证码计时开启
				timerUtils = new TimerUtil(this, 60000, 1000, tv_bindingphonenum_send_code);
				timerUtils.start();
				sendPhone();
			} else {
				ToastUtils.show(BindingPhoneNumber.this, "手机号有误");
			}
			break;

		case R.id.bt_binding_post:
			// Declared final so the token listener below can capture it.
			final String checkCode = et_bindingphonenum_code.getText().toString().trim();
			if (!"".equals(checkCode)) {
				
				UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
				updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
					
					@Override
					public String UpdataToken(String token) {
						// The bind request is sent only after the token check calls back.
						getData(checkCode);
						return token;
					}
				});
				updataTokenUtil.IsTokenEfficacy(BindingPhoneNumber.this);
				
				
			}else{
				ToastUtils.show(BindingPhoneNumber.this, "验证码不能为空");
			}
			
			break;
		default:
			break;
		}
	}

	
	/**
	 * 发送手机验证码
	 */
	public void sendPhone(){
		String url="https://doctor-api.example/1.4.2/api/USER/SMSSENDCHECKCODE";
		SendcodeUtil util=new SendcodeUtil();
		util.setListener(new SendcodeUtil.BeforeRegister() {
			
			@Override
			public void BeforeRegister(int code) {
				Log.d("code",""+code);
				// A result of -1 stops the countdown early and restores the label through
				// onFinish1, so the user can ask for a new code at once.
				if (code==-1) {
					timerUtils.cancel();
					timerUtils.onFinish1(tv_bindingphonenum_send_code);
				}
				
			}
		});
		util.Sendcode(Tel, url, BindingPhoneNumber.this, 0);
	}
	
	public void getData(String code){
		// The dialog opened here is closed in every handled ErrorCode branch and when the request
		// throws.
		showProgressDialog(BindingPhoneNumber.this);
		initjson();
		// Tel and CheckCode go into both map and json; map feeds getSign1, so both entries must be
		// in place before the signature line.
		map.put("Tel", Tel);
		map.put("CheckCode", code);
		json.addProperty("Tel", Tel);
		json.addProperty("CheckCode", code);
		json.addProperty("Signature",
				EncryptUtil.getSign1(map));
		Ion.with(BindingPhoneNumber.this)
				.load("https://doctor-api.example/1.4.2/api/WorkerCenter/UpdateTel")
				.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								closeProgressDialog();
								ToastUtils.show(BindingPhoneNumber.this, result.get("ErrorMessage").getAsString());
								break;
							case 0:
								closeProgressDialog();
								ToastUtils.show(BindingPhoneNumber.this, "绑定手机号成功");
								// On success the safety screen opens and this screen finishes.
								Intent phoneIntent = new Intent(BindingPhoneNumber.this, SafetyActivity.class);
								startActivity(phoneIntent);
								finish();
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(BindingPhoneNumber.this, result.get("ErrorMessage").getAsString());
								break;
							case 2:
								closeProgressDialog();
								ToastUtils.show(BindingPhoneNumber.this, "该账号已在别处登录");
								Intent intent = new Intent(BindingPhoneNumber.this,LoginActivity.class);
								// Code 2 clears five stored user preferences, then opens the login
								// screen and finishes this one.
								PreferencesUtil.putPreferences("user_uid","",BindingPhoneNumber.this);
								PreferencesUtil.putPreferences("user_token","",BindingPhoneNumber.this);
								PreferencesUtil.putPreferences("user_hoscode","",BindingPhoneNumber.this);
								PreferencesUtil.putPreferences("DoctorCode","",BindingPhoneNumber.this);
								PreferencesUtil.putPreferences("DoctorName","",BindingPhoneNumber.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(BindingPhoneNumber.this, result.get("ErrorMessage").getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(BindingPhoneNumber.this, result.get("ErrorMessage").getAsString());
								break;
							}
							
						}
					}

				});
	}
}
