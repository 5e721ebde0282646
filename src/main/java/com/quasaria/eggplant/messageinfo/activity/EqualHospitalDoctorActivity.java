/*
 * Loads the doctors from the user's own hospital and shows them in a list, or a placeholder image
 * when there are none. onCreate builds the header and list, then getData posts a signed JSON
 * request with Ion. Its callback runs when the request finishes: it parses the reply, updates the
 * adapter and switches between the two views. ErrorCode 2 signs the user out by clearing the
 * stored login values and opening the login screen.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.adapter.EqualHospitalDoctorAdapter;
import com.quasaria.eggplant.messageinfo.entity.APICommonSameHospitalDoctor;
import com.quasaria.eggplant.messageinfo.entity.Message_Task;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 同院好友
 */
public class EqualHospitalDoctorActivity extends BaseActivity {

	private ListView lv_xlistview_equalhospital_doctor;
	private EqualHospitalDoctorAdapter equalHospitalDoctorAdapter;

	/**
	 * Starts empty and is replaced by the list from each successful reply, which is then handed to
	 * the adapter.
	 */
	private List<APICommonSameHospitalDoctor> SameHospitalDoctorList = new ArrayList<APICommonSameHospitalDoctor>();

	/**
	 * Empty-state image; after a successful load, exactly one of it and the list is visible.
	 */
	private ImageView iv_equalhospital_false;

	/**
	 * getData must come after initWidget, because its callback uses the list view, the image and
	 * the adapter set up there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalhospital_doctor);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initHeader();
		initWidget();
		setWidgetState();
		getData();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.equal_hospital_doctor_title));
		// The left header icon closes the screen through main().
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main();
			}
		});
	}

	@Override
	public void initWidget() {
		lv_xlistview_equalhospital_doctor = (ListView) findViewById(R.id.lv_xlistview_equalhospital_doctor);
		iv_equalhospital_false = (ImageView) findViewById(R.id.iv_equalhospital_false);

		equalHospitalDoctorAdapter = new EqualHospitalDoctorAdapter(
				EqualHospitalDoctorActivity.this);
		lv_xlistview_equalhospital_doctor
				.setAdapter(equalHospitalDoctorAdapter);
	}

	@Override
	public void setWidgetState() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * 获取同院医生列表
	 */
	private void getData() {
		// The callback closes this progress dialog on a network error and for ErrorCode values -1
		// through 4.
		showProgressDialog(EqualHospitalDoctorActivity.this);
		// initjson must run first so that json and map are filled; Signature is computed from map
		// and added to json last.
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://openapi.doctorapp.example/1.4.2/api/DoctorFriends/SameHospitalDoctorList").setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A request failure only closes the dialog; no message is shown and the
						// views keep their state.
						if (e != null) {

							DialogUtil.closeProgressDialog();
						} else {
							// ErrorCode is read as an int before any branch, so the reply must
							// contain it.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								closeProgressDialog();
								Gson gson = new Gson();
								// The whole reply is mapped onto Message_Task, and only its
								// SameHospitalDoctorList is kept.
								Type type = new TypeToken<Message_Task>() {
								}.getType();
								Message_Task message_task = gson.fromJson(
										result, type);
								
								SameHospitalDoctorList = message_task.SameHospitalDoctorList;
								// For example, three doctors hide the image and show the list; an
								// empty list does the opposite. The adapter gets the list in both
								// cases.
								if (SameHospitalDoctorList.size() > 0) {
									iv_equalhospital_false
											.setVisibility(View.GONE);
									lv_xlistview_equalhospital_doctor.setVisibility(View.VISIBLE);
								} else {
									iv_equalhospital_false
											.setVisibility(View.VISIBLE);
									lv_xlistview_equalhospital_doctor.setVisibility(View.GONE);

								}
								equalHospitalDoctorAdapter
										.updata(SameHospitalDoctorList);
								break;
							// Codes -1, 1, 3 and 4 are handled alike: the dialog closes and the
							// server's ErrorMessage is shown as a toast.
							case -1:
								closeProgressDialog();
								ToastUtils.show(
										EqualHospitalDoctorActivity.this, result
												.get("ErrorMessage")
												.getAsString());
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(
										EqualHospitalDoctorActivity.this, result
												.get("ErrorMessage")
												.getAsString());
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(
										EqualHospitalDoctorActivity.this, result
												.get("ErrorMessage")
												.getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(
										EqualHospitalDoctorActivity.this, result
												.get("ErrorMessage")
												.getAsString());
								break;
							// Code 2 means the account is signed in elsewhere. The five stored
							// login values are overwritten with empty strings before the login
							// screen opens and this one finishes.
							case 2: {
								DialogUtil.closeProgressDialog();
								ToastUtils.show(EqualHospitalDoctorActivity.this, "该账号已在别处登录");
								Intent login = new Intent(
										EqualHospitalDoctorActivity.this,
										LoginActivity.class);

								PreferencesUtil.putPreferences("user_uid", "",EqualHospitalDoctorActivity.this);
								PreferencesUtil.putPreferences("user_token", "",EqualHospitalDoctorActivity.this);
								PreferencesUtil.putPreferences("user_hoscode", "",EqualHospitalDoctorActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "",EqualHospitalDoctorActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "",EqualHospitalDoctorActivity.this);

								startActivity(login);
								finish();
							}

								break;
							default:
								break;
							}
						}

					}

				});
	}


	/**
	 * The back key closes the screen through main(), and the event is still passed on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);

	}

	private void main() {
		finish();
	}


}
