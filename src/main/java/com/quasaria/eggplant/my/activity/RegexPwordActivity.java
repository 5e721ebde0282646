/*
 * Checks the user's login password before they may change a bound email or phone. A tap on the
 * confirm button first makes sure the field is not blank. It then has UpdataTokenUtil check the
 * token, and from that callback it posts the MD5 of the password with a signature to the server.
 * The response's ErrorCode leads to a toast, to the email or phone screen, or to a forced logout,
 * and the extra read in onCreate decides which screen success opens. Back, by key or by header
 * icon, returns to MySetActivity.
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
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

/***
 * 验证登录密码界面
 *
 */
public class RegexPwordActivity extends BaseActivity {
	public static final String IS_EMAIL_PHONE = "is_emial_phone";
	private EditText edt_regex_login_password;	//输入密码
	private Button bt_Regex_pword_ok;			//确定按钮
	private String is_emial_phone;				//判断邮箱验证还是手机验证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regex_pword);

		// This is read under the literal key, which has the same text as IS_EMAIL_PHONE.
		// SafetyActivity sends "1" here, and a value other than "1" later selects the phone path.
		is_emial_phone = getIntent().getStringExtra("is_emial_phone");

		initHeader();
		initWidget();
		setWidgetState();

	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_safe_regex_pword_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main();
			}
		});
	}

	@Override
	public void initWidget() {
		edt_regex_login_password=(EditText) findViewById(R.id.edt_regex_login_password);
		bt_Regex_pword_ok=(Button) findViewById(R.id.bt_Regex_pword_ok);
	}

	@Override
	public void setWidgetState() {
		bt_Regex_pword_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_Regex_pword_ok:		//点击验证密码
			// The text is trimmed, so a password of only spaces counts as empty and shows the
			// prompt toast instead of sending a request.
			final String pword=edt_regex_login_password.getText().toString().trim();
			if (!"".equals(pword)) {
				// The request is not sent here: RegexPword runs inside the UpdataToken callback,
				// which gets a token and hands the same value back, and IsTokenEfficacy is then
				// started with this activity.
				UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
				updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
					
					@Override
					public String UpdataToken(String newToken) {
						RegexPword(pword);
						return newToken;
					}
				});
				updataTokenUtil.IsTokenEfficacy(this);
			}else {
				ToastUtils.show(this, "请输入登录密码");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 验证密码
	 * @param pword 登录密码
	 */
	private void  RegexPword(String pword) {
		// This fills the inherited map and json after initjson(). The password goes out only as
		// its MD5 digest, and it is put in map as well because Signature is computed from map, so
		// both must carry the same fields.
		showProgressDialog(this);
		initjson();
		map.put("Password", MD5.digest(pword));
		json.addProperty("Password", MD5.digest(pword));
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://openapi.example/1.4.2/api/WorkerCenter/CheckPassword")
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
								ToastUtils.show(RegexPwordActivity.this, "验证密码成功");
								// For example, opened from SafetyActivity with "1", success goes
								// to EmailsSetActivity, and any other string goes to
								// BindingPhoneNumber. This activity stays open under the new
								// screen.
								if (is_emial_phone.equals("1")) {
									Intent emailintent =new Intent(RegexPwordActivity.this,EmailsSetActivity.class);
									startActivity(emailintent);
								}else {
									Intent emailintent =new Intent(RegexPwordActivity.this,BindingPhoneNumber.class);
									startActivity(emailintent);
								}
								break;
								case -1:
									closeProgressDialog();
									ToastUtils.show(RegexPwordActivity.this, result.get("ErrorMessage").getAsString());
									break;
								case 1:
									closeProgressDialog();
									ToastUtils.show(RegexPwordActivity.this, result.get("ErrorMessage").getAsString());
									break;
								case 2:
									closeProgressDialog();
									ToastUtils.show(RegexPwordActivity.this, "该账号已在别处登录");
									// Code 2 means the account is logged in elsewhere: the five
									// stored login keys are set to "" before LoginActivity opens
									// and this screen finishes.
									Intent intent = new Intent(
											RegexPwordActivity.this, LoginActivity.class);
									PreferencesUtil.putPreferences("user_uid", "", RegexPwordActivity.this);
									PreferencesUtil.putPreferences("user_token", "", RegexPwordActivity.this);
									PreferencesUtil.putPreferences("user_hoscode", "", RegexPwordActivity.this);
									PreferencesUtil.putPreferences("DoctorCode", "", RegexPwordActivity.this);
									PreferencesUtil.putPreferences("DoctorName", "", RegexPwordActivity.this);
									startActivity(intent);
									finish();
									break;
								case 3:
									closeProgressDialog();
									ToastUtils.show(RegexPwordActivity.this, result.get("ErrorMessage").getAsString());
									break;
								case 4:
									closeProgressDialog();
									ToastUtils.show(RegexPwordActivity.this, result.get("ErrorMessage").getAsString());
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
		// Back opens MySetActivity and finishes this screen, and super.onKeyDown still runs
		// afterwards, so the default back handling applies too.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			main();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The header icon and the back key share this, so both leave through a newly started
	 * MySetActivity instead of only closing this screen.
	 */
	private void main() {
		Intent intent =new Intent(RegexPwordActivity.this,MySetActivity.class);
		startActivity(intent);
		finish();
	}
	
}
