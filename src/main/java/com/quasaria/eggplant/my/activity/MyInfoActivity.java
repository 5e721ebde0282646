/*
 * Shows the doctor's profile and list of specialties, both fetched from the server each time the
 * page resumes and the token check passes. One request fills the header fields and caches the head
 * image URL. The other builds the displayed specialty names and the joined codes handed to the
 * specialty page. Tapping the name opens the rename page only after the profile has loaded.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.my.entity.APICommonAdept;
import com.quasaria.eggplant.my.entity.MyInfo;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人信息
 */
public class MyInfoActivity extends BaseActivity {
	private ImageView iv_my_info_head;
	private TextView tv_my_info_name, tv_my_info_hospital, tv_my_info_department, tv_my_info_title, tv_my_info_adept;
	/**
	 * Holds the profile from the last successful GET_MYINFO reply; it stays null until then, which
	 * keeps the name row inactive.
	 */
	private Register register;
	// 擅长的编码，以"，"拼接
	private String adete_code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Fetching again in onResume means that returning from the rename or specialty pages shows
		// fresh data.
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				// Both requests start back to back and their replies may arrive in either order;
				// each reply updates only its own views.
				getData(Constant.ServiceConstant.GET_MYINFO);
				getData(Constant.ServiceConstant.POST_DOCTOR_ADETE);
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_info_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
		iv_my_info_head = (ImageView) findViewById(R.id.iv_my_info_head);
		tv_my_info_name = (TextView) findViewById(R.id.tv_my_info_name);
		tv_my_info_hospital = (TextView) findViewById(R.id.tv_my_info_hospital);
		tv_my_info_department = (TextView) findViewById(R.id.tv_my_info_department);
		tv_my_info_title = (TextView) findViewById(R.id.tv_my_info_title);
		tv_my_info_adept = (TextView) findViewById(R.id.tv_my_info_adept);
	}

	@Override
	public void setWidgetState() {
		tv_my_info_name.setOnClickListener(this);
		tv_my_info_adept.setOnClickListener(this);
	}

	/**
	 * 个人信息 / 擅长列表
	 */
	private void getData(final String path) {
		initjson();
		// The signature is computed from the inherited map that initjson prepares, and it is sent
		// inside the json body.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load(Constant.SERVICE_URL + path).setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							// Network failures are dropped silently, leaving the views as they
							// were.
							return;
						}
						int code = result.get("ErrorCode").getAsInt();
						if (code != 0) {
							RrsultCode.Getcode(code, MyInfoActivity.this, result);
						} else if (Constant.ServiceConstant.GET_MYINFO.equals(path)) {
							register = new Gson().fromJson(result, Register.class);
							// The URL is stored before the emptiness check, so a null or empty URL
							// is also passed to the preferences.
							PreferencesUtil.putPreferences(Constant.USER_NAME_HEAD, register.HeadImageUrl, getApplicationContext());
							if (register.HeadImageUrl != null && !"".equals(register.HeadImageUrl)) {
								Ion.with(MyInfoActivity.this).load(register.HeadImageUrl).withBitmap()
										.placeholder(R.mipmap.iv_my_fragment_default_head)
										.error(R.mipmap.iv_my_fragment_default_head).intoImageView(iv_my_info_head);
							}
							tv_my_info_name.setText(register.WorkerName);
							tv_my_info_hospital.setText(register.HospitalName);
							tv_my_info_department.setText(register.DepartmentName);
							tv_my_info_title.setText(register.DoctorTitle);
						} else {
							MyInfo myInfo = new Gson().fromJson(result, MyInfo.class);
							String names = "";
							// The codes are reset before rebuilding so that repeated loads on each
							// resume do not append to the old codes.
							adete_code = "";
							if (myInfo.AdeptList != null) {
								for (APICommonAdept adept : myInfo.AdeptList) {
									// Items are joined with the full-width comma: specialties A
									// and B with codes 01 and 02 give names "A，B" and codes
									// "01，02". An empty or absent list gives "".
									names = names + ("".equals(names) ? "" : "，") + adept.DictDetailName;
									adete_code = adete_code + ("".equals(adete_code) ? "" : "，") + adept.DictDetailCode;
								}
							}
							tv_my_info_adept.setText(names);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改姓名：修改页返回时会重新打开本页
		case R.id.tv_my_info_name:
			// Does nothing until the profile has loaded with a name; the loaded Register is then
			// passed as the "my_info" extra.
			if (register != null && register.WorkerName != null) {
				Intent intent = new Intent(this, UpdataNameActivtiy.class);
				intent.putExtra("my_info", register);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tv_my_info_adept:
			Intent adept = new Intent(this, AdeptListActivity.class);
			// Passes the current joined codes, which are "" if the specialty list has not loaded
			// yet.
			adept.putExtra(AdeptListActivity.ADETE_CODE, adete_code);
			startActivity(adept);
			break;
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
