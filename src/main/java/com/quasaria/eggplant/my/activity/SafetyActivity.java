/*
 * Security settings screen that shows the phone and email validation status and links to their
 * setup pages and to the password change page. On each onResume it checks the token through
 * UpdataTokenUtil and, from that callback, fetches the validation info, so the labels refresh
 * whenever the user returns from a sub-screen. The parsed MyInfo is kept in a field that the click
 * handler reads to pick targets and extras. Server error codes are handled as in
 * RegexPwordActivity, including the forced logout on code 2.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.entity.MyInfo;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.lang.reflect.Type;

public class SafetyActivity extends BaseActivity {
	
	private RelativeLayout rl_safety_phone_set;		//手机验证layout
	private RelativeLayout rl_safety_email;			//邮箱验证layout
	private RelativeLayout rl_safety_password;		//设置登录密码layout
	
	private TextView tv_safety_phone;		//电话
	private TextView tv_safety_email;		//邮箱
	/**
	 * This starts as an empty MyInfo and is replaced by the parsed response, so a click made
	 * before a fetch finishes reads this initial object.
	 */
	private MyInfo myInfo=new MyInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safety);
		
		initHeader();
		initWidget();
		setWidgetState();
	}
	@Override
	protected void onResume() {
		// Running the fetch here rather than in onCreate repeats it each time the screen returns
		// to the foreground, for example after the user binds an email.
		super.onResume();
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String newToken) {
				getData();
				return newToken;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);
	}
	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_safeset_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main();
			}
		});
	}

	

	@Override
	public void initWidget() {
		rl_safety_phone_set=(RelativeLayout) findViewById(R.id.rl_safety_phone_set);
		rl_safety_email=(RelativeLayout) findViewById(R.id.rl_safety_email);
		rl_safety_password=(RelativeLayout) findViewById(R.id.rl_safety_password);
		
		tv_safety_phone=(TextView) findViewById(R.id.tv_safety_phone);
		tv_safety_email=(TextView) findViewById(R.id.tv_safety_email);
	}

	@Override
	public void setWidgetState() {
		rl_safety_phone_set.setOnClickListener(this);
		rl_safety_email.setOnClickListener(this);
		rl_safety_password.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_safety_phone_set:		//点击跳转到手机认证页面
			Intent intent =new Intent(SafetyActivity.this,MobileSetActivity.class);
			// This hands over the current validation flag and number so the phone screen can show
			// them without another request.
			intent.putExtra("isbind", myInfo.IsPhoneValidation);
			intent.putExtra("phone", myInfo.Phone);
			startActivity(intent);
			break;
		case R.id.rl_safety_email:			//点击跳转到到邮箱认证页面
		    // An email already validated ("1") must pass password verification first, and the "1"
		    // extra tells RegexPwordActivity to continue to EmailsSetActivity. Otherwise the email
		    // setup opens directly.
		    if (myInfo.IsEmailValidation.equals("1")) {
				Intent emailintent =new Intent(SafetyActivity.this,RegexPwordActivity.class);
				emailintent.putExtra("is_emial_phone", "1");
		    	startActivity(emailintent);
			}else {
				Intent emailintent =new Intent(SafetyActivity.this,EmailsSetActivity.class);
				startActivity(emailintent);
			}
			
			break;
		case R.id.rl_safety_password:			//点击设置登录密码页面
			Intent passIntent =new Intent(SafetyActivity.this,UpdataPwordActivity.class);
			startActivity(passIntent);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 获取手机和邮箱验证信息
	 */
	private void getData() {
		showProgressDialog(this);
		initjson();
		// Nothing is added to map after initjson(), so the signature covers only what map already
		// holds.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://openapi.example/1.4.2/api/WorkerCenter/PhoneAndEmailValidation")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							int code =result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								closeProgressDialog();
								Gson gson =new Gson();
								Type type =new TypeToken<MyInfo>(){}.getType();
								// The whole response object is mapped onto MyInfo, so its fields
								// are expected at the top level beside ErrorCode.
								myInfo = gson.fromJson(result, type);
								// For example, IsPhoneValidation "1" shows the number and "0"
								// shows 未验证. The email label works the same way, showing the
								// address or 未绑定.
								if (myInfo.IsPhoneValidation.equals("1")) {
									tv_safety_phone.setText(myInfo.Phone);
								}else {
									tv_safety_phone.setText("未验证");
								}
								if (myInfo.IsEmailValidation.equals("1")) {
									tv_safety_email.setText(myInfo.Email);
								}else {
									tv_safety_email.setText("未绑定");
								}
								break;
								case -1:
									closeProgressDialog();
									ToastUtils.show(SafetyActivity.this, result.get("ErrorMessage").getAsString());
									break;
								case 1:
									closeProgressDialog();
									ToastUtils.show(SafetyActivity.this, result.get("ErrorMessage").getAsString());
									break;
								// This is the same forced logout as in RegexPwordActivity: the
								// stored login keys are cleared, LoginActivity starts and this
								// screen finishes.
								case 2:
									closeProgressDialog();
									ToastUtils.show(SafetyActivity.this, "该账号已在别处登录");
									Intent intent = new Intent(
											SafetyActivity.this, LoginActivity.class);
									PreferencesUtil.putPreferences("user_uid", "", SafetyActivity.this);
									PreferencesUtil.putPreferences("user_token", "", SafetyActivity.this);
									PreferencesUtil.putPreferences("user_hoscode", "", SafetyActivity.this);
									PreferencesUtil.putPreferences("DoctorCode", "", SafetyActivity.this);
									PreferencesUtil.putPreferences("DoctorName", "", SafetyActivity.this);
									startActivity(intent);
									finish();
									break;
								case 3:
									closeProgressDialog();
									ToastUtils.show(SafetyActivity.this, result.get("ErrorMessage").getAsString());
									break;
								case 4:
									closeProgressDialog();
									ToastUtils.show(SafetyActivity.this, result.get("ErrorMessage").getAsString());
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
		// The back key and the header icon both go through main(), which reopens MySetActivity,
		// and super still handles the key after that.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			main();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void main() {
		Intent intent =new Intent(SafetyActivity.this,MySetActivity.class);
		startActivity(intent);
		finish();
	}
}
