/*
 * Lets the user bind or change the account's email address. onCreate fills the field from an
 * optional intent extra, wires the confirm button, then runs a token check through UpdataTokenUtil
 * whose callback calls getdataMobile; that request parses the current status into MyInfo and only
 * then builds the header, because the title depends on it. The confirm button checks the typed
 * address, runs the same token check, and posts it with getData. Both requests build on the
 * inherited json and map from initjson, sign map with EncryptUtil.getSign1, and handle the same
 * ErrorCode values; code 2 clears stored login preferences and opens LoginActivity.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.lang.reflect.Type;

/**
* @Title: EmailsSetActivity.java
* @Package com.quasaria.eggplant.my.activity
* @Description: 绑定邮箱设置界面
*/
public class EmailsSetActivity extends BaseActivity{
	private EditText edt_email_set_name;
	private Button bt_email_set_ok;
	private String myemail;
	/**
	 * Intent extra key under which a caller may pass an address to prefill the input field.
	 */
	public static final String EMAIL = "email";
	/**
	 * Stays null until getdataMobile gets ErrorCode 0 and parses the reply; initHeader reads it,
	 * so the header must not be built before that.
	 */
	private MyInfo myInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_set);
		// May be null when the caller sent no extra; initWidget then leaves the field empty.
		myemail = getIntent().getStringExtra(EMAIL);
		initWidget();
		setWidgetState();
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		// The header is not built here; the status request's success branch calls initHeader once
		// myInfo exists.
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String strToken) {
				getdataMobile();
				return strToken;
			}
		});
		// The listener's UpdataToken callback is what sends the status request; it returns the
		// token unchanged.
		updataTokenUtil.IsTokenEfficacy(this);
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		// "1" picks the update-email title; any other value picks the bind-email title.
		if (myInfo.IsEmailValidation.equals("1")) {
			setTitle(getString(R.string.my_safe_update_email_title));
		}else {
			setTitle(getString(R.string.my_safe_bind_email_title));
		}
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header back icon and the hardware back key both go through main, which
				// reopens SafetyActivity.
				main();
			}
		});
	}

	@Override
	public void initWidget() {
		edt_email_set_name = (EditText) findViewById(R.id.edt_email_set_name);
		bt_email_set_ok = (Button) findViewById(R.id.bt_email_set_ok);
		if (myemail != null) {
			edt_email_set_name.setText(myemail);
		}
	}

	@Override
	public void setWidgetState() {
		bt_email_set_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_email_set_ok:
				// Trimmed so surrounding spaces neither fail the regex nor get sent to the server.
				final String email=edt_email_set_name.getText().toString().trim();
				// An address rejected by the regex only shows a toast; no request is made.
				if (PhoneNumber.RegexEmail(email)) {
					final UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
					updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

						@Override
						public String UpdataToken(String strToken) {
							getData(email);
							return strToken;
						}
					});
					updataTokenUtil.IsTokenEfficacy(this);
				}else {
					ToastUtils.show(this, "请输入正确的邮箱");
				}
				break;
		}
	}

	private void getdataMobile() {
		showProgressDialog(this);
		initjson();
		// The signature covers whatever initjson placed in map; this request adds nothing else to
		// it.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		String url="https://openapi.service.example/1.4.2/api/WorkerCenter/PhoneAndEmailValidation";
		Ion.with(this).load(url)
				.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// On a network or parse failure the dialog closes with no message to the user.
				if(e!=null){
					closeProgressDialog();
				}else{
					// Codes 1, 3, 4 and -1 show the server's ErrorMessage; any other code only
					// closes the progress dialog.
					int error=result.get("ErrorCode").getAsInt();
					switch (error) {
						case 0:
							closeProgressDialog();
							Gson gson = new Gson();
							Type type = new TypeToken<MyInfo>() {}.getType();
							// Gson maps the reply's top-level fields onto MyInfo, including
							// IsEmailValidation and Email used below.
							myInfo = gson.fromJson(result, type);
							// For an already validated address the bound email replaces the field
							// text and the button is relabelled to resend the validation mail.
							if (myInfo.IsEmailValidation.equals("1")) {
								edt_email_set_name.setText(myInfo.Email);
								bt_email_set_ok.setText("重新发送验证邮箱");
							}
							initHeader();
							break;
						case 1:

							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						// Code 2 means the session is in use elsewhere: five stored login keys are
						// overwritten with empty strings before LoginActivity opens.
						case 2:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this, "该账号已在别处登录");
							Intent intent=new Intent(EmailsSetActivity.this,LoginActivity.class);
							PreferencesUtil.putPreferences("user_uid", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("user_token", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("user_hoscode", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("DoctorCode", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("DoctorName", "", EmailsSetActivity.this);
							startActivity(intent);
							EmailsSetActivity.this.finish();
							break;
						case 3:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						case 4:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						case -1:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						default:
							closeProgressDialog();
							break;
					}
				}
			}
		});
	}

	private void getData(String email){
		showProgressDialog(this);
		initjson();
		// Email goes into map before getSign1 runs, so the signature covers the address; it also
		// goes into json as the request field.
		map.put("Email", email);
		json.addProperty("Email", email);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		String url="https://openapi.service.example/1.4.2/api/WorkerCenter/UpdateEmail";
		Ion.with(this).load(url)
				.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if(e!=null){
					closeProgressDialog();
				}else{
					int error=result.get("ErrorCode").getAsInt();
					switch (error) {
						// On success the user returns to SafetyActivity and this screen finishes.
						case 0:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this, "发送成功");
							Intent emailintent=new Intent(EmailsSetActivity.this,SafetyActivity.class);
							startActivity(emailintent);
							EmailsSetActivity.this.finish();
							break;
						case 1:

							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						case 2:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this, "该账号已在别处登录");
							Intent intent=new Intent(EmailsSetActivity.this,LoginActivity.class);
							PreferencesUtil.putPreferences("user_uid", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("user_token", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("user_hoscode", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("DoctorCode", "", EmailsSetActivity.this);
							PreferencesUtil.putPreferences("DoctorName", "", EmailsSetActivity.this);
							startActivity(intent);
							EmailsSetActivity.this.finish();
							break;
						case 3:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						case 4:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						case -1:
							closeProgressDialog();
							ToastUtils.show(EmailsSetActivity.this,result.get("ErrorMessage").getAsString());
							break;
						default:
							closeProgressDialog();
							break;
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// main starts SafetyActivity and finishes; the key event is still passed on to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void main(){
		Intent emailintent=new Intent(this,SafetyActivity.class);
		startActivity(emailintent);
		finish();
	}
}
