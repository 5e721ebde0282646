/*
 * Shows one appointment booking, identified by the "id" intent extra, and lets the user call the
 * patient, book again, edit the booking or sign the patient in. onCreate reads the id and wires
 * the views. onResume checks the token through UpdataTokenUtil, and its listener calls getData.
 * getData posts a signed request, stores the returned booking in the booking field and fills every
 * view from it. onClick ignores all taps until that field is set, and sign posts the arrival for
 * the stored booking. On either request, ErrorCode 2 clears the saved login preferences and opens
 * LoginActivity.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.appointment.entity.AppointBooking;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.DateUtils;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.TimeUtils;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.Date;

public class LookAppointActivity extends BaseActivity {
	private TextView tv_activity_look_appoint_name;
	private TextView tv_look_appoint_sex;
	private TextView tv_look_appoint_age;
	private TextView tv_look_appoint_times;
	private TextView tv_look_appoint_minute;
	private TextView tv_look_appoint_data;
	private TextView tv_look_appoint_time;
	private TextView tv_look_appoint_doctor;
	private TextView tv_look_appoint_state;
	private TextView tv_look_appoint_code;
	private TextView tv_look_appoint_number;
	private TextView tv_look_appoint_type;
	private Button bt_look_appoint_again;
	private Button bt_look_appoint_updata;
	private Button bt_look_appoint_arrive;

	private RelativeLayout ll_look_appoint_state;

	private LinearLayout ll_look_appoint_updata;

	/**
	 * Booking id sent as "Id" by getData; onCreate replaces this default with the intent extra,
	 * which is null when the caller passed no "id".
	 */
	private String id = "";

	private ImageView iv_look_appoint_call_phone;
	private RoundedImageView iv_patient_look_appoint_photo;
	/**
	 * Extra key that callers must use to pass the booking id into this screen.
	 */
	public static final String ID = "id";
	/**
	 * Stays null until getData gets ErrorCode 0; onClick and sign both read it, so nothing can act
	 * on a booking before it has loaded.
	 */
	private AppointBooking booking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_look_appoint);
		// Analytics online config and push start-up run before any view work.
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// The id must be set here, because getData reads it only later, after onResume's token
		// check.
		id = getIntent().getStringExtra(ID);
		initHeader();
		initWidget();
		// Must follow initWidget, since it attaches listeners to the views found there.
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle("查看预约");
		addIMGLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header's left image acts as back and just closes the screen.
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
		iv_patient_look_appoint_photo = (RoundedImageView) findViewById(R.id.iv_patient_look_appoint_photo);
		tv_activity_look_appoint_name = (TextView) findViewById(R.id.tv_activity_look_appoint_name);
		tv_look_appoint_sex = (TextView) findViewById(R.id.tv_look_appoint_sex);
		tv_look_appoint_age = (TextView) findViewById(R.id.tv_look_appoint_age);
		tv_look_appoint_times = (TextView) findViewById(R.id.tv_look_appoint_times);
		tv_look_appoint_minute = (TextView) findViewById(R.id.tv_look_appoint_minute);
		tv_look_appoint_data = (TextView) findViewById(R.id.tv_look_appoint_data);
		tv_look_appoint_time = (TextView) findViewById(R.id.tv_look_appoint_time);
		tv_look_appoint_doctor = (TextView) findViewById(R.id.tv_look_appoint_doctor);
		tv_look_appoint_state = (TextView) findViewById(R.id.tv_look_appoint_state);
		bt_look_appoint_again = (Button) findViewById(R.id.bt_look_appoint_again);
		bt_look_appoint_updata = (Button) findViewById(R.id.bt_look_appoint_updata);
		tv_look_appoint_code = (TextView) findViewById(R.id.tv_look_appoint_code);
		tv_look_appoint_number = (TextView) findViewById(R.id.tv_look_appoint_number);
		ll_look_appoint_updata = (LinearLayout) findViewById(R.id.ll_look_appoint_updata);
		bt_look_appoint_arrive = (Button) findViewById(R.id.bt_look_appoint_arrive);
		iv_look_appoint_call_phone = (ImageView) findViewById(R.id.iv_look_appoint_call_phone);
		ll_look_appoint_state = (RelativeLayout) findViewById(R.id.ll_look_appoint_state);
		tv_look_appoint_type = (TextView) findViewById(R.id.tv_look_appoint_type);

	}

	@Override
	public void setWidgetState() {
		// The activity itself handles these clicks, in onClick below.
		bt_look_appoint_again.setOnClickListener(this);
		bt_look_appoint_updata.setOnClickListener(this);
		bt_look_appoint_arrive.setOnClickListener(this);
		tv_look_appoint_number.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps before the booking loads, or after a failed load, are dropped, so no branch below
		// can see a null booking.
		if (booking == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_look_appoint_number:
			// The number view is clickable even when empty, so dialing happens only for a
			// non-empty phone number.
			if (booking.Tel != null && !"".equals(booking.Tel)) {
				CallPatient(booking.Tel);
			}

			break;
		case R.id.bt_look_appoint_again:
			// Book again: only the patient's name, phone, code and image go to the form, so a new
			// booking is made for the same patient.
			Intent intent = new Intent(LookAppointActivity.this,
					Add_New_Appoint.class);
			intent.putExtra("add_new_appoint_first", "1");
			intent.putExtra("add_new_appoint_name", booking.PatientName);
			intent.putExtra("add_new_appoint_number", booking.Tel);
			intent.putExtra("add_new_appoint_code", booking.PatientCode);
			intent.putExtra("add_new_appoint_header_img", booking.Image);
			startActivity(intent);

			break;
		case R.id.bt_look_appoint_updata:
			// Edit: the whole booking is passed under "appoint" so the form can load its existing
			// values.
			Intent intent2 = new Intent(LookAppointActivity.this,
					Add_New_Appoint.class);
			intent2.putExtra("add_new_appoint_first", "1");
			intent2.putExtra("appoint", booking);
			intent2.putExtra("add_new_appoint_header_img", booking.Image);
			startActivity(intent2);
			break;
		case R.id.bt_look_appoint_arrive:
			// 签到
			sign();
			break;

		default:
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	public void CallPatient(String phonenumber) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phonenumber);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Loads the booking shown on this screen. The same fields go into map and json so the
	 * signature from EncryptUtil.getSign1 covers them, and Signature is added last, once the map
	 * holds every field.
	 */
	private void getData() {
		showProgressDialog(this);
		initjson();
		map.put("Id", id);
		map.put("IsPageInformation", "true");
		json.addProperty("Id", id);
		json.addProperty("IsPageInformation", "true");
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://api.example/1.4.2/api/Booking/GetPatientBooking")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a network or parse failure the dialog just closes; no message is
						// shown and the views keep their earlier content.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// The branch follows the server's ErrorCode; only -1 to 4 are handled,
							// and any other code changes nothing on screen.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								closeProgressDialog();
								ToastUtils.show(LookAppointActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 0:
								closeProgressDialog();
								Gson gson = new Gson();
								Type type = new TypeToken<Patient>() {
								}.getType();
								// The whole response is read as a Patient, and its booking becomes
								// the state used by the views below, onClick and sign.
								Patient patient = gson.fromJson(result, type);
								booking = patient.booking;

								// A remote photo loads asynchronously; if it arrives, addTile("")
								// clears the letter tile. Without an image URL, a letter avatar is
								// drawn from the patient name.
								if (booking.Image != null
										&& !"".equals(booking.Image)) {
									Ion.with(LookAppointActivity.this)
											.load(booking.Image)
											.asBitmap()
											.setCallback(
													new FutureCallback<Bitmap>() {
														@Override
														public void onCompleted(
																final Exception e,
																final Bitmap bitmap) {
															if (bitmap != null) {
																iv_patient_look_appoint_photo
																		.setImageBitmap(bitmap);
																iv_patient_look_appoint_photo
																		.addTile(""); // 去除文字
															}
														}
													});
								} else {
									// 生成字符头像
									iv_patient_look_appoint_photo.addTile(
											booking.PatientName, Eggplant.BACK_COLOCK);
								}

								tv_activity_look_appoint_name
										.setText(booking.PatientName);
								tv_look_appoint_code
										.setText(booking.PatientCode);
								// Sex "0" shows male and "1" female; any other value, null
								// included, blanks the field.
								if ("0".equals(booking.Sex)) {
									tv_look_appoint_sex.setText("男");
								} else if ("1".equals(booking.Sex)) {
									tv_look_appoint_sex.setText("女");
								} else {
									tv_look_appoint_sex.setText("");
								}
								// Age gets its unit only when present; otherwise the view keeps
								// whatever text it had.
								if (booking.Age != null
										&& !"".equals(booking.Age)) {
									tv_look_appoint_age.setText(booking.Age
											+ "岁");
								}

								// PatlogType "0" means a first visit; any other value, null
								// included, is shown as a return visit.
								if ("0".equals(booking.PatlogType)) {
									tv_look_appoint_type.setText("初诊");
								} else {
									tv_look_appoint_type.setText("复诊");
								}

								// Spaces in AimStr become commas for display; "".equals(null) is
								// false, so a null AimStr reaches the null check and is skipped.
								if (!"".equals(booking.AimStr)&&booking.AimStr!=null) {
									String aimStr = booking.AimStr.replace(
											" ", ",");
									tv_look_appoint_times.setText(aimStr);
								}

								// Each comma-separated item in Aim counts 30 minutes: "a,b,c"
								// splits into 3 items and gives "预计 90分钟", and a single item gives
								// 30. split drops trailing empty items, so "a,b," counts 2 and
								// gives 60.
								if (booking.Aim != null
										&& !"".equals(booking.Aim)) {
									if (booking.Aim.contains(",")) {
										String[] aim = booking.Aim.split(",");
										tv_look_appoint_minute.setText("预计 "
												+ aim.length * 30 + "分钟");
									} else {
										tv_look_appoint_minute.setText("预计 30分钟");
									}
								} else {
									tv_look_appoint_minute.setText("");
								}
								// Only the first ten characters are shown, and only when the
								// string is longer than ten, so substring cannot go past the end
								// here.
								if (booking.Date != null
										&& booking.Date.length() > 10) {
									tv_look_appoint_data.setText(booking.Date
											.replace("T", "").substring(0, 10));
								}

								// The hour and minute are each formatted by TimeUtils.timeModel
								// and joined with a colon.
								tv_look_appoint_time.setText(TimeUtils
										.timeModel(booking.Time)
										+ ":"
										+ TimeUtils
												.timeModel(booking.Minute));
								tv_look_appoint_doctor
										.setText(booking.DoctorName);
								tv_look_appoint_code.setText(booking.PatientCode);

								if ((booking.Tel != null)
										&& (!"".equals(booking.Tel))) {
									iv_look_appoint_call_phone
											.setVisibility(View.VISIBLE);
									tv_look_appoint_number
											.setText(booking.Tel);
								} else {
									iv_look_appoint_call_phone
											.setVisibility(View.GONE);
								}
								// Visit state: IsArrive "0" with a booking date of today shows not
								// arrived with sign-in and edit. "0" on another day shows a missed
								// visit with only book again. "1" shows arrived. Any other value
								// shows not arrived, with sign-in offered only today. The date
								// check compares the first ten characters with
								// DateUtils.dateToString of now, so both must share one format.
								if ("0".equals(booking.IsArrive)) {
									// 未到
									if (booking.Date.replace("T", "")
											.substring(0, 10)
											.equals(DateUtils
													.dateToString(new Date()))) {
										tv_look_appoint_state.setText("未到");
										bt_look_appoint_arrive
												.setVisibility(View.VISIBLE);
										ll_look_appoint_updata
												.setVisibility(View.VISIBLE);
										bt_look_appoint_again
												.setVisibility(View.GONE);
									} else {
										tv_look_appoint_state.setText("失约");
										bt_look_appoint_arrive
												.setVisibility(View.GONE);
										bt_look_appoint_again
												.setVisibility(View.VISIBLE);
										ll_look_appoint_updata
												.setVisibility(View.GONE);
									}

								} else if ("1".equals(booking.IsArrive)) {

									// 已经到达
									tv_look_appoint_state.setText("到达");
									bt_look_appoint_again
											.setVisibility(View.VISIBLE);
									ll_look_appoint_updata
											.setVisibility(View.GONE);
								} else {
									if (booking.Date.substring(0, 10).equals(
											DateUtils.dateToString(new Date()))) {
										bt_look_appoint_arrive
												.setVisibility(View.VISIBLE);
									} else {
										bt_look_appoint_arrive
												.setVisibility(View.GONE);
									}
									tv_look_appoint_state.setText("未到");
									bt_look_appoint_again
											.setVisibility(View.GONE);
									ll_look_appoint_updata
											.setVisibility(View.VISIBLE);
								}
								break;
							// Code 1 is a generic load failure with a fixed message; codes -1, 3
							// and 4 show the server's ErrorMessage instead.
							case 1:
								closeProgressDialog();
								ToastUtils.show(LookAppointActivity.this, "数据加载失败");
								break;
							// Code 2 means the account was logged in elsewhere. The saved uid,
							// token, hospital code, doctor code and name are blanked, then login
							// opens and this screen finishes.
							case 2:
								ToastUtils
										.show(LookAppointActivity.this, "该账号已在别处登录");
								Intent intent = new Intent(
										LookAppointActivity.this,
										LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "",
										LookAppointActivity.this);
								PreferencesUtil.putPreferences("user_token", "",
										LookAppointActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", LookAppointActivity.this);

								PreferencesUtil.putPreferences("DoctorCode",
										"", LookAppointActivity.this);
								PreferencesUtil.putPreferences("DoctorName",
										"", LookAppointActivity.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(LookAppointActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(LookAppointActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							}

						}
					}
				});
	}

	/**
	 * Signs the patient in for the loaded booking; callers must ensure booking is non-null, which
	 * onClick does. The request is signed the same way as in getData.
	 */
	private void sign() {

		initjson();
		map.put("BookingId", booking.Id);
		json.addProperty("BookingId", booking.Id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(this).load("https://api.example/1.4.2/api/Booking/BookTransToPatlog")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A failed request is ignored with no message, and no progress dialog is
						// used here.
						if (e == null) {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(LookAppointActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							// On success the views switch to the arrived state in place, without
							// reloading the booking.
							case 0:
								ToastUtils.show(LookAppointActivity.this, "签到成功");
								bt_look_appoint_again.setVisibility(View.VISIBLE);
								ll_look_appoint_updata.setVisibility(View.GONE);
								tv_look_appoint_state.setText("到达");
								tv_look_appoint_state.setTextColor(getResources()
										.getColor(R.color.tv_color));
								break;
							case 1:
								ToastUtils.show(LookAppointActivity.this, "数据加载失败");
								break;
							// Same logout clearing as in getData, but here this screen is not
							// finished.
							case 2:
								ToastUtils
										.show(LookAppointActivity.this, "该账号已在别处登录");
								Intent intent = new Intent(
										LookAppointActivity.this,
										LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "",
										LookAppointActivity.this);
								PreferencesUtil.putPreferences("user_token", "",
										LookAppointActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", LookAppointActivity.this);
								PreferencesUtil.putPreferences("DoctorCode",
										"", LookAppointActivity.this);
								PreferencesUtil.putPreferences("DoctorName",
										"", LookAppointActivity.this);
								startActivity(intent);
								break;
							case 3:
								ToastUtils.show(LookAppointActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(LookAppointActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							}
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil
				.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
					@Override
					public String UpdataToken(String token) {
						getData();
						return token;
					}
				});
		updataTokenUtil.IsTokenEfficacy(this);
	}

	@Override
	protected void onPause() {
		// Ends the analytics session started in onResume.
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
