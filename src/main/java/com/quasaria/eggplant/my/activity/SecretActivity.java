/*
 * Shows two privacy toggles, one for whether the user's name can be found and one for whether they
 * appear to nearby people, and keeps both in step with the server. onCreate builds the header,
 * finds the toggles and attaches their listeners, then starts a token check; the check's callback
 * calls getData, which posts a signed request and sets each toggle from the response. Flipping a
 * toggle runs another token check, whose callback records the choice in isName or isNearly and
 * calls setAllState to post it. Both requests build their body from the json and map prepared by
 * initjson. On ErrorCode 2, both wipe the stored login data and open LoginActivity.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.ToggleView;

/**
 * 隐私设置
 */
public class SecretActivity extends BaseActivity {

	// 是否公开姓名
	private ToggleView tlv_name_vistity;
	// 是否开启附近的人展示
	private ToggleView tlv_nrealy_vistity;
	
	/**
	 * These are the values sent for AllowSearchMe and NearbyVisiable: "1" when the toggle is
	 * switched on and "0" when it is off. They start at "0" and change only in the toggle
	 * listeners, not when getData loads the server state.
	 */
	private String isName = "0";
	private String isNearly = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);

		initHeader();
		initWidget();
		// setWidgetState runs before the token check can start getData, so the before-states it
		// captures come from the toggles' initial state, not from the server.
		setWidgetState();

		// 获取隐私设置权限
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String token) {
				// 获取开关信息
				getData();
				return token;
			}
		});
		// getData is reached only through this callback, so the settings load only if
		// IsTokenEfficacy invokes the listener.
		updataTokenUtil.IsTokenEfficacy(this);

	}

	/**
	 * 标题栏
	 */
	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_scert_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header's left icon leaves the screen the same way as the back key.
				main();
			}
		});
	}

	@Override
	public void initWidget() {
		tlv_nrealy_vistity = (ToggleView) findViewById(R.id.tlv_nrealy_vistity);
		tlv_name_vistity = (ToggleView) findViewById(R.id.tlv_name_vistity);
	}

	@Override
	public void setWidgetState() {
		// 附近的人
		final int nearbyStateBefore = tlv_nrealy_vistity.state;
		tlv_nrealy_vistity
				.setOnToggleButtonListener(new ToggleView.ToggleButtonCallBackListener() {
					// This is a field of the listener object, so it keeps its last value between
					// flips; it is compared with nearbyStateBefore to decide whether to show the
					// toast.
					int newState;// 1 = 关 ,0 = 开

					@Override
					public void chanage(final boolean isCheck) {

						UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
						updataTokenUtil
								.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

									@Override
									public String UpdataToken(String token) {
										// isNearly is assigned before setAllState is called,
										// because setAllState reads isNearly when it builds the
										// request.
										if (isCheck){
											isNearly = "1";
											tlv_nrealy_vistity.setState(true);
											newState = 0;
										}else{
											isNearly = "0";
											tlv_nrealy_vistity.setState(false);
											newState = 1;
										}
										
										// Example: switching on sets isNearly to "1" and newState
										// to 0. If nearbyStateBefore was 0, no toast appears;
										// otherwise "设置成功" is shown.
										if(nearbyStateBefore == newState){	
											// 与最开始获取的状态相同时不提示
											setAllState("https://api.doctorapp.example/1.4.2/api/WorkerCenter/SetNearbyVisiable" ,1 );
										}else{
											// Both branches send the same request; they differ
											// only in whether the toast appears.
											setAllState("https://api.doctorapp.example/1.4.2/api/WorkerCenter/SetNearbyVisiable" ,1 );
											ToastUtils.show(SecretActivity.this,
													"设置成功");
										}
										return token;
										}
								});
						// The update is sent only from inside this callback, after the token
						// check.
						updataTokenUtil
								.IsTokenEfficacy(SecretActivity.this);
					}
				});

		// This is not declared final but is captured by the inner classes, so it must stay
		// effectively final.
		int nameStateBefore = tlv_name_vistity.state;
		tlv_name_vistity
				.setOnToggleButtonListener(new ToggleView.ToggleButtonCallBackListener() {
					int newState;

					@Override
					public void chanage(final boolean isCheck) {
						UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
						updataTokenUtil
								.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

									@Override
									public String UpdataToken(String token) {
										// This uses the same mapping as the nearby toggle: on
										// gives isName "1" and newState 0, off gives "0" and 1.
										// Type 2 tells setAllState to send AllowSearchMe.
										if (isCheck){
											isName = "1";
											tlv_name_vistity.setState(true);
											newState = 0;
										}else{
											isName = "0";
											tlv_name_vistity.setState(false);
											newState = 1;
										}
										
										if(nameStateBefore == newState){

											setAllState("https://api.doctorapp.example/1.4.2/api/WorkerCenter/SetAllowSearchMe", 2);
										}else{
											setAllState("https://api.doctorapp.example/1.4.2/api/WorkerCenter/SetAllowSearchMe", 2);
											ToastUtils.show(SecretActivity.this,
													"设置成功");
										}

										return token;
										}
								});
						updataTokenUtil
								.IsTokenEfficacy(SecretActivity.this);
					}

				});
	}

	/**
	 * The body is empty; clicks on this screen are handled by the toggle and header listeners
	 * instead.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取隐私设置
	 */
	private void getData() {

		showProgressDialog(this);
		// initjson is called first because the next line reads the json body and the map it
		// prepares; Signature is computed from map.
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://api.doctorapp.example/1.4.2/api/WorkerCenter/GetAllowState")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a network or parse error the dialog is closed and nothing is shown,
						// so the toggles keep their current state.
						if (e != null){
							DialogUtil.closeProgressDialog();
							return;
						}else{
							// ErrorCode picks the handling: 0 applies the settings, 2 logs the
							// user out, and -1, 1, 3 and 4 show the server's ErrorMessage.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							case 0:
								closeProgressDialog();
								//获取
								int allowSearchMe = result.get("AllowSearchMe").getAsInt();
								// Example: a response with AllowSearchMe 1 and NearbyVisiable 0
								// switches the name toggle on and the nearby toggle off. Any value
								// other than 1 counts as off.
								if (allowSearchMe == 1){
									tlv_name_vistity.setState(true);
								}else{
									tlv_name_vistity.setState(false);
								}
								int nearbyVisiable = result.get("NearbyVisiable").getAsInt();
								if(nearbyVisiable == 1){
									tlv_nrealy_vistity.setState(true);
								}else{
									tlv_nrealy_vistity.setState(false);
								}
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								// token或uid过期或在别处登录
								ToastUtils.show(SecretActivity.this, "该账号已在别处登录");
								Intent intent = new Intent(SecretActivity.this,
										LoginActivity.class);
								// 清空uid和token,医院号为空字符串，再次进入登录页面就不会自动登录
								PreferencesUtil.putPreferences("user_uid", "",
										SecretActivity.this);
								PreferencesUtil.putPreferences("user_token", "",
										SecretActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", SecretActivity.this);
								// 清除缓存用户信息
								PreferencesUtil.putPreferences("DoctorCode", "",
										SecretActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "",
										SecretActivity.this);
								startActivity(intent);
								// 销毁当前界面
								finish();
								break;

							// appKey错误
							case 3:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							// 签名错误
							case 4:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							default:
								break;
							}

						}

					}
				});

	}

	/**
	 * 设置隐私状态
	 */
	private void setAllState(String url , int type) {
		// Each call sends exactly one setting: type 1 sends NearbyVisiable from isNearly, and any
		// other type sends AllowSearchMe from isName.
		showProgressDialog(this);
		initjson();
		
		if(type == 1){
			// The value goes into map as well as json because map is what getSign1 signs. It is
			// added before Signature is computed, so it is included in the signed data.
			map.put("NearbyVisiable", isNearly);
		}else{
			map.put("AllowSearchMe", isName);
		}
		
		if(type == 1){
			json.addProperty("NearbyVisiable", isNearly);
		}else{
			json.addProperty("AllowSearchMe", isName);
		}
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		// The request goes to the url the caller passes in, so the caller picks the endpoint while
		// type picks the field.
		Ion.with(SecretActivity.this)
				.load(url)
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if(e != null){
							DialogUtil.closeProgressDialog();
							return;
						}else{
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							// Success only closes the dialog, because the toggle was already
							// switched, and any toast already shown, before this response arrived.
							case 0:
								closeProgressDialog();
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							// This is handled the same way as in getData: the stored login data
							// are cleared before LoginActivity starts and this screen finishes.
							case 2:
								DialogUtil.closeProgressDialog();
								// token或uid过期或在别处登录
								ToastUtils.show(SecretActivity.this, "该账号已在别处登录");
								Intent intent = new Intent(SecretActivity.this,
										LoginActivity.class);
								// 清空uid和token,医院号为空字符串，再次进入登录页面就不会自动登录
								PreferencesUtil.putPreferences("user_uid", "",
										SecretActivity.this);
								PreferencesUtil.putPreferences("user_token", "",
										SecretActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", SecretActivity.this);
								// 清除缓存用户信息
								PreferencesUtil.putPreferences("DoctorCode", "",
										SecretActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "",
										SecretActivity.this);
								startActivity(intent);
								// 销毁当前界面
								finish();
								break;

							// appKey错误
							case 3:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							// 签名错误
							case 4:
								closeProgressDialog();
								ToastUtils.show(SecretActivity.this, result
										.get("ErrorMessage")
										.getAsString());
								break;
							default:
								break;
							}
						}
					}
				});
		
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MySetActivity through main and finishes this screen, and the event is still
		// passed to super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 监听到返回按钮点击事件
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回设置界面
	 */
	private void main() {
		// The settings screen is started explicitly rather than relying on the back stack, and
		// then this screen is finished.
		Intent intent = new Intent(SecretActivity.this, MySetActivity.class);
		startActivity(intent);
		finish();
	}
}
