/*
 * Lets the user create or edit an appointment and save it to the booking API. onCreate reads the
 * patient, type, template and time values from the launching intent, then initWidget fills the
 * form from them or from a passed AppointBooking. Next initHeader sets the title and the save
 * action, and setWidgetState wires the clicks into onClick. The date and time pickers, the
 * first/follow-up popup and the template screen each change shared fields. A broadcast received
 * while the screen is alive refills those fields and reruns initWidget. Saving checks the form,
 * confirms the token through UpdataTokenUtil, then getData posts a signed JSON body.
 */
package com.quasaria.eggplant.appointment.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.AppointBooking;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.TimeUtils;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @class describe 新建预约
 *
 */
public class Add_New_Appoint extends BaseActivity {
	/**
	 * Label that is set only when first is "1" and no AppointBooking was passed, where it shows
	 * the raw time extra.
	 */
	private TextView tv_add_new_appoint_time;

	/**
	 * Key for a serialized AppointBooking; when present in mode "1", the form is filled from that
	 * booking instead of the separate extras.
	 */
	public static final String ADD_APPOINT = "appoint";
	/**
	 * Mode key: "2" and "1" pick the two fill paths in initWidget; any other number leaves the
	 * patient fields empty.
	 */
	public static final String ADD_NEW_APPOINT_FIRST = "add_new_appoint_first";
	/**
	 * Preferences key, not an intent key: onCreate reads the patient avatar URL from preferences
	 * with it.
	 */
	public static final String ADD_PATIENT_IMAGE = "image";
	public static final String ADD_NEW_APPOINT_TIMES = "add_new_appoint_times";
	public static final String ADD_NEW_APPOINT_DATA = "add_new_appoint_data";
	public static final String ADD_NEW_APPOINT_TIME = "add_new_appoint_time";
	public static final String ADD_NEW_APPOINT_HEADER_IMG = "add_new_appoint_header_img";
	/**
	 * Booking id key; a non-empty id makes the title an update title and adds BookingId to the
	 * request.
	 */
	public static final String ADD_DOCOTOR_ID = "add_docotor_id";
	public static final String ADD_DOCOTOR_CONTEXTS = "add_docotor_contexts";
	/**
	 * Key for an estimated duration in minutes, sent as WorkHourLong; null or empty is sent as
	 * "0".
	 */
	public static final String ADD_DOCOTOR_LONG = "add_docotor_long";
	public static final String ADD_NEW_APPOINT_TYPE = "add_new_appoint_type";
	public static final String ADD_NEW_APPOINT_CODE = "add_new_appoint_code";
	public static final String ADD_NEW_APPOINT_NAME = "add_new_appoint_name";
	public static final String ADD_NEW_APPOINT_NUMBER = "add_new_appoint_number";
	TextView tv_adapter_costtoms_host_code; // 患者标识码
	private TextView tv_activity_add_new_appoint_name; // 患者的姓名
	private TextView tv_activity_add_new_appoint_number; // 患者的电话或其他代号
	private LinearLayout ll_activity_add_new_appoint_type; // 预约的类型
	private TextView tv_activity_add_new_appoint_type; // 预约类型，初诊、复诊等等
	private LinearLayout ll_activity_add_new_appoint_times; // 选择模板
	private TextView tv_activity_add_new_appoint_times; // 就诊类型
	private TextView tv_activity_add_new_appoint_minute; // 预计时长
	private LinearLayout ll_activity_add_new_appoint_data; // 选择日期
	private TextView tv_activity_add_new_appoint_data; // 选择日期
	private LinearLayout ll_activity_add_new_appoint_time; // 选择时间
	private TextView tv_activity_add_new_appoint_time; // 选择时间
	private TextView tv_activity_add_new_appoint_doctor; // 预约医生
	private RoundedImageView iv_adapter_costtoms_head_photo; // 头像
	private Button btn_add_new_appoint_first, btn_add_new_appoint_sencod; // 初诊、复诊
	/**
	 * first starts as "1" but onCreate overwrites it with the intent extra, which may be null;
	 * initWidget parses it with Integer.valueOf, so when present it must be numeric text.
	 */
	private String first = "1", name, number, type, times, data, time, Id, code, context_type, WorkHourLong;
	private AppointBooking appoint;
	private String add_new_appoint_header_img; // 头像
	private String image = "";
	private String contexts, timedata; // 就诊类型和日期
	/**
	 * 0 means first visit and 1 means follow-up; this int is what getData sends, while type holds
	 * the same choice as text.
	 */
	private int PatlogType = 0;

	// 定义时间日期变量
	private int year;
	/**
	 * Zero-based month as Calendar and DatePickerDialog use it, so January is 0.
	 */
	private int monthOfYear;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;
	/**
	 * Built fresh on each tap of the date row, so it always starts at the current year,
	 * monthOfYear and dayOfMonth fields.
	 */
	private DatePickerDialog datePickerDialog;

	// 就诊阶段view menu弹出窗口
	private PopupWindow menu;
	private LayoutInflater inflater;
	private View userInfo_sex;
	private TextView tv_view_boy; // 初诊
	private TextView tv_view_girl; // 复诊
	private TextView tv_view_close; // 关闭menu
	/**
	 * Created and registered on the first onResume only, so later resumes do not register a second
	 * copy.
	 */
	private MyYuYueBroadCastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_appoint);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// Every extra is read before initWidget runs, because initWidget picks its fill path from
		// first and shows these values.
		first = getIntent().getStringExtra(ADD_NEW_APPOINT_FIRST);
		name = getIntent().getStringExtra(ADD_NEW_APPOINT_NAME);
		number = getIntent().getStringExtra(ADD_NEW_APPOINT_NUMBER);
		type = getIntent().getStringExtra(ADD_NEW_APPOINT_TYPE);
		times = getIntent().getStringExtra(ADD_NEW_APPOINT_TIMES);
		data = getIntent().getStringExtra(ADD_NEW_APPOINT_DATA);
		time = getIntent().getStringExtra(ADD_NEW_APPOINT_TIME);
		Id = getIntent().getStringExtra(ADD_DOCOTOR_ID);
		code = getIntent().getStringExtra(ADD_NEW_APPOINT_CODE);
		context_type = getIntent().getStringExtra(ADD_DOCOTOR_CONTEXTS);
		WorkHourLong = getIntent().getStringExtra(ADD_DOCOTOR_LONG);
		// A null result here means the separate extras are used to fill the form.
		appoint = (AppointBooking) getIntent().getSerializableExtra(
				ADD_APPOINT);
		// The avatar URL comes from preferences, not the intent; an empty value makes initWidget
		// draw a name tile instead.
		image = PreferencesUtil.getPreferences(ADD_PATIENT_IMAGE, "", this);
		add_new_appoint_header_img = getIntent().getStringExtra(
				ADD_NEW_APPOINT_HEADER_IMG);
		// initWidget runs before initHeader on purpose: when editing a passed booking it copies
		// appoint.Id into Id, and the title check below reads Id.
		initWidget();
		initHeader();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		// A non-empty Id means an existing booking is being edited, so the update title is shown.
		if (Id != null && !"".equals(Id)) {
			setTitle(getString(R.string.add_updata_apoint));
		} else {
			setTitle(getString(R.string.add_new_apoint));
		}
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// timedata and contexts hold the text shown when save was pressed; getData reads
				// the labels again itself.
				timedata = tv_activity_add_new_appoint_data.getText()
						.toString();
				contexts = tv_activity_add_new_appoint_times.getText()
						.toString();

				// When type is null, PatlogType keeps its last value, which is 0 unless a booking
				// or a button set it.
				if (type != null) {
					if ("0".equals(type)) {
						PatlogType = 0;
					} else {
						PatlogType = 1;
					}
				}

				// Checks run in order name, date, time, and only the first failure is shown; the
				// name comes from the field, not the name label.
				if (name == null || name.equals("")) {
					ToastUtils.show(getApplicationContext(), "用户名不能为空");
				} else if (tv_activity_add_new_appoint_data.getText().toString()
						.trim() == null
						|| tv_activity_add_new_appoint_data.getText()
								.toString().trim().equals("")) {
					ToastUtils.show(getApplicationContext(), "请选择日期");
				} else if (tv_activity_add_new_appoint_time.getText()
						.toString().trim() == null
						|| tv_activity_add_new_appoint_time.getText()
								.toString().trim().equals("")) {
					ToastUtils.show(getApplicationContext(), "请选择时间");
				} else {
					// The listener is set before IsTokenEfficacy so that getData runs from the
					// callback; if the utility never calls back, nothing is submitted.
					UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
					updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
						@Override
						public String UpdataToken(String newToken) {
							getData();
							return newToken;
						}
					});
					updataTokenUtil.IsTokenEfficacy(Add_New_Appoint.this);
				}

			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		// View lookups come first because the fill code below and the broadcast refill both write
		// into these views.
		tv_add_new_appoint_time = (TextView) findViewById(R.id.tv_add_new_appoint_time);
		tv_activity_add_new_appoint_name = (TextView) findViewById(R.id.tv_activity_add_new_appoint_name);
		tv_activity_add_new_appoint_number = (TextView) findViewById(R.id.tv_activity_add_new_appoint_number);
		ll_activity_add_new_appoint_type = (LinearLayout) findViewById(R.id.ll_activity_add_new_appoint_type);
		tv_activity_add_new_appoint_type = (TextView) findViewById(R.id.tv_activity_add_new_appoint_type);
		ll_activity_add_new_appoint_times = (LinearLayout) findViewById(R.id.ll_activity_add_new_appoint_times);
		tv_activity_add_new_appoint_times = (TextView) findViewById(R.id.tv_activity_add_new_appoint_times);
		ll_activity_add_new_appoint_data = (LinearLayout) findViewById(R.id.ll_activity_add_new_appoint_data);
		tv_activity_add_new_appoint_data = (TextView) findViewById(R.id.tv_activity_add_new_appoint_data);
		ll_activity_add_new_appoint_time = (LinearLayout) findViewById(R.id.ll_activity_add_new_appoint_time);
		tv_activity_add_new_appoint_time = (TextView) findViewById(R.id.tv_activity_add_new_appoint_time);
		tv_activity_add_new_appoint_doctor = (TextView) findViewById(R.id.tv_activity_add_new_appoint_doctor);
		tv_activity_add_new_appoint_minute = (TextView) findViewById(R.id.tv_activity_add_new_appoint_minute);
		iv_adapter_costtoms_head_photo = (RoundedImageView) findViewById(R.id.iv_adapter_costtoms_head_photo);
		tv_adapter_costtoms_host_code = (TextView) findViewById(R.id.tv_adapter_costtoms_host_code);
		btn_add_new_appoint_first = (Button) findViewById(R.id.btn_add_new_appoint_first);
		btn_add_new_appoint_sencod = (Button) findViewById(R.id.btn_add_new_appoint_sencod);
		// Seeds the picker fields with the current moment; each run of initWidget, including one
		// from the broadcast, resets them to now.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY); // 24小时
		minute = calendar.get(Calendar.MINUTE);

		// Loads the header image from the intent URL in the background; a failed load gives a null
		// bitmap and the view stays as it was.
		Ion.with(this).load(add_new_appoint_header_img).asBitmap()
				.setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap bitmap) {
						if (bitmap != null) {
							iv_adapter_costtoms_head_photo.setImageBitmap(bitmap);
						}
					}
				});

		if (first != null && !first.equals("")) {
			// Mode "2" copies the extras straight into the labels, including the date and time
			// texts.
			if (Integer.valueOf(first) == 2) {
				tv_activity_add_new_appoint_name.setText(name);
				// An 11-character number is shown with a mobile-phone prefix, and any other length
				// is shown as is; number must not be null on this path.
				if (number.length() == 11) {
					tv_activity_add_new_appoint_number.setText("手机号: "
							+ number);
					if (code != null) {
						tv_adapter_costtoms_host_code.setText("病历号："
								+ code);
					}
				} else {
					tv_activity_add_new_appoint_number.setText(number);
					tv_adapter_costtoms_host_code.setText("病历号："
							+ code);
				}
				tv_activity_add_new_appoint_type.setText(type);
				// Template text and duration show only when both the duration and template name
				// are present, and a duration of "0" leaves the minutes label alone.
				if (WorkHourLong != null && context_type != null) {
					tv_activity_add_new_appoint_times.setText(context_type);
					if (!"0".equals(WorkHourLong)) {
						tv_activity_add_new_appoint_minute.setText("预计 "
								+ WorkHourLong + "分钟");
					}
				}
				tv_activity_add_new_appoint_data.setText(data);
				tv_activity_add_new_appoint_time.setText(time);

				// Either the preference avatar is loaded or, when it is empty, a tile is drawn
				// from the patient name.
				if (image != null && !"".equals(image)) {
					Ion.with(this).load(image).asBitmap()
							.setCallback(new FutureCallback<Bitmap>() {

								@Override
								public void onCompleted(Exception e,
										Bitmap bitmap) {
									if (bitmap != null) {
										iv_adapter_costtoms_head_photo
												.setImageBitmap(bitmap);
									}
								}
							});
				} else {
					iv_adapter_costtoms_head_photo.addTile(name,
							Eggplant.BACK_COLOCK);
				}
			} else if (Integer.valueOf(first) == 1) {
				if (appoint == null) {
					tv_add_new_appoint_time.setText(time);

					tv_activity_add_new_appoint_name.setText(name);

					if (code != null) {
						tv_adapter_costtoms_host_code.setText("病历号："
								+ code);
					}

					if (number != null) {
						if (number.length() == 11) {
							tv_activity_add_new_appoint_number
									.setText("手机号：" + number);
							if (code != null) {
								tv_adapter_costtoms_host_code
										.setText("病历号：" + code);
							}
						} else {
							tv_activity_add_new_appoint_number.setText(number);
							tv_adapter_costtoms_host_code
									.setText("病历号：" + code);
						}
					}
					tv_activity_add_new_appoint_type.setText(type);
					// Unlike mode "2", only the duration is checked, so context_type may be shown
					// as null text; "0" minutes is still written out.
					if (WorkHourLong != null) {
						tv_activity_add_new_appoint_times
								.setText(context_type);
						tv_activity_add_new_appoint_minute.setText("预计 "
								+ WorkHourLong + "分钟");
					}
					if (image != null && !"".equals(image)) {
						Ion.with(this).load(image).asBitmap()
								.setCallback(new FutureCallback<Bitmap>() {

									@Override
									public void onCompleted(Exception e,
											Bitmap bitmap) {
										if (bitmap != null) {
											iv_adapter_costtoms_head_photo
													.setImageBitmap(bitmap);
										}
									}
								});
					} else {
						iv_adapter_costtoms_head_photo.addTile(name,
								Eggplant.BACK_COLOCK);
					}
				} else {
					// Copying Id, name and code into the fields makes a later save send these
					// values and update this booking.
					Id = appoint.Id;
					tv_activity_add_new_appoint_name.setText(appoint.PatientName);
					name = appoint.PatientName;
					if (appoint.Tel != null && !"".equals(appoint.Tel)) {
						tv_activity_add_new_appoint_number.setText(appoint.Tel);
					}
					if (appoint.PatientCode != null) {
						tv_adapter_costtoms_host_code.setText("病历号："
								+ appoint.PatientCode);
					}
					code = appoint.PatientCode;
					if ("".equals(appoint.AimStr) || appoint.AimStr == null) {

					} else {
						// Spaces in the aim text are shown as commas.
						String aimStr = appoint.AimStr.replace(" ", ",");
						tv_activity_add_new_appoint_times.setText(aimStr);
					}
					// times keeps the raw aim string; getData sends it as StrAim after turning
					// dashes into commas.
					String aim = appoint.Aim;
					times = appoint.Aim;
					if (aim != null && !"".equals(aim)) {
						// The estimate is 30 minutes per comma-separated item, so "a,b,c" gives 3
						// items and "预计 90分钟"; one item without a comma gives 30.
						if (aim.contains(",")) {
							String s[] = aim.split(",");
							tv_activity_add_new_appoint_minute.setText("预计 "
									+ 30 * s.length + "分钟");
						} else {
							tv_activity_add_new_appoint_minute.setText("预计 "
									+ 30 + "分钟");
						}
					} else {
						tv_activity_add_new_appoint_minute.setText("");
					}

					// The booking date is shown only when longer than 10 characters; removing "T"
					// and taking the first 10 characters leaves the yyyy-MM-dd part.
					if (appoint.Date != null && appoint.Date.length() > 10) {
						tv_activity_add_new_appoint_data.setText(appoint.Date
								.replace("T", "").substring(0, 10));
					}
					// Hour and minute come from separate booking fields and are joined through
					// TimeUtils.timeModel with a colon.
					tv_activity_add_new_appoint_time.setText(TimeUtils
							.timeModel(appoint.Time) + ":"
							+ TimeUtils.timeModel(appoint.Minute));

					// Only "1" means follow-up; any other value, null included, is shown as a
					// first visit.
					if ("1".equals(appoint.PatlogType)) {
						PatlogType = 1;
						tv_activity_add_new_appoint_type.setText("复诊");
						btn_add_new_appoint_sencod
								.setBackgroundResource(R.mipmap.appointment_select_first);
						btn_add_new_appoint_first
								.setBackgroundResource(R.mipmap.appointment_unselect_sencod);
					} else {
						PatlogType = 0;
						tv_activity_add_new_appoint_type.setText("初诊");
						btn_add_new_appoint_first
								.setBackgroundResource(R.mipmap.appointment_select_first);
						btn_add_new_appoint_sencod
								.setBackgroundResource(R.mipmap.appointment_unselect_sencod);
					}

					if (image != null && !"".equals(image)) {
						Ion.with(this).load(image).asBitmap()
								.setCallback(new FutureCallback<Bitmap>() {

									@Override
									public void onCompleted(Exception e,
											Bitmap bitmap) {
										if (bitmap != null) {
											iv_adapter_costtoms_head_photo
													.setImageBitmap(bitmap);
										}
									}
								});
					} else {
						iv_adapter_costtoms_head_photo.addTile(name,
								Eggplant.BACK_COLOCK);
					}
				}
			}
		}

		// The doctor name always comes from preferences, whatever fill path ran.
		tv_activity_add_new_appoint_doctor.setText(PreferencesUtil
				.getPreferences("DoctorName", "",
						getApplicationContext()));

		// The two buttons share two backgrounds: the selected one gets appointment_select_first
		// and the other appointment_unselect_sencod.
		if (type != null) {
			if (type.equals("0")) {
				btn_add_new_appoint_first
						.setBackgroundResource(R.mipmap.appointment_select_first);
				btn_add_new_appoint_sencod
						.setBackgroundResource(R.mipmap.appointment_unselect_sencod);
			} else {
				btn_add_new_appoint_first
						.setBackgroundResource(R.mipmap.appointment_unselect_sencod);
				btn_add_new_appoint_sencod
						.setBackgroundResource(R.mipmap.appointment_select_first);
			}
		}
	}

	@Override
	public void setWidgetState() {
		// Each row and button sends its click to this activity's onClick, which switches on the
		// view id.
		ll_activity_add_new_appoint_type.setOnClickListener(this);
		ll_activity_add_new_appoint_times.setOnClickListener(this);
		ll_activity_add_new_appoint_data.setOnClickListener(this);
		ll_activity_add_new_appoint_time.setOnClickListener(this);
		btn_add_new_appoint_first.setOnClickListener(this);
		btn_add_new_appoint_sencod.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The popup's three text views also reach this switch, because sexMenu sets this activity
		// as their listener.
		switch (v.getId()) {
		case R.id.btn_add_new_appoint_first:
			// The buttons update type, PatlogType, the label and both backgrounds together, so
			// save and the template screen see one choice.
			type = "0";
			PatlogType = 0;
			tv_activity_add_new_appoint_type.setText("初诊");
			btn_add_new_appoint_first
					.setBackgroundResource(R.mipmap.appointment_select_first);
			btn_add_new_appoint_sencod
					.setBackgroundResource(R.mipmap.appointment_unselect_sencod);
			break;
		case R.id.btn_add_new_appoint_sencod:
			type = "1";
			PatlogType = 1;
			tv_activity_add_new_appoint_type.setText("复诊");
			btn_add_new_appoint_sencod
					.setBackgroundResource(R.mipmap.appointment_select_first);
			btn_add_new_appoint_first
					.setBackgroundResource(R.mipmap.appointment_unselect_sencod);
			break;
		case R.id.ll_activity_add_new_appoint_type:
			sexMenu(v);
			break;
		case R.id.ll_activity_add_new_appoint_times:
			SeeDoctor();
			break;
		case R.id.ll_activity_add_new_appoint_data:
			chosedata();
			break;
		case R.id.ll_activity_add_new_appoint_time:
			Time();
			break;
		case R.id.tv_view_type_close:
			menu.dismiss();
			break;
		case R.id.tv_view_first:
			// The popup choices update type, PatlogType and the label, but not the button
			// backgrounds.
			type = "0";
			PatlogType = 0;
			tv_activity_add_new_appoint_type.setText("初诊");
			menu.dismiss();
			break;
		case R.id.tv_view_sencod:
			type = "1";
			PatlogType = 1;
			tv_activity_add_new_appoint_type.setText("复诊");
			menu.dismiss();
			break;
		default:
			break;
		}
	}

	private void chosedata() {
		// The dialog theme is applied to the activity just before the dialog is built.
		setTheme(R.style.app_dialog);
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker gives a zero-based month, so March arrives as 2, becomes 3,
						// and is padded to "03".
						monthOfYear += 1;
						StringBuilder monthTemp = new StringBuilder()
								.append(year)
								.append("-")
								.append((monthOfYear < 10) ? "0" + monthOfYear
										: monthOfYear)
								.append("-")
								.append((dayOfMonth < 10) ? "0" + dayOfMonth
										: dayOfMonth);
						// date is built but never read; only monthTemp is shown.
						String date = year + "-" + monthOfYear + "-"
								+ dayOfMonth;
						Date currenttime = new Date();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Today is formatted as yyyy-MM-dd and split into parts t, which the
						// picked values are compared against.
						String dateString = formatter.format(currenttime);
						String tp[] = dateString.split(" ");
						String t[] = tp[0].split("-");
						monthTemp.toString().split("-");

						// Compares year, then month, then day: a later part or an equal day is
						// accepted, and an earlier one resets the label to today with a toast.
						if (year == Integer.valueOf(t[0])) {
							if (monthOfYear == Integer.valueOf(t[1])) {
								// 根据年月日判断时间是否早于今天
								if (dayOfMonth == Integer.valueOf(t[2])) {
									tv_activity_add_new_appoint_data.setText(monthTemp
											.toString());
								} else if (dayOfMonth > Integer.valueOf(t[2])) {
									tv_activity_add_new_appoint_data.setText(monthTemp
											.toString());
								} else {
									tv_activity_add_new_appoint_data
											.setText(dateString);
									ToastUtils.show(
											getApplicationContext(),
											"预约天不能小于当天");
								}
							} else if (monthOfYear > Integer.valueOf(t[1])) {
								tv_activity_add_new_appoint_data.setText(monthTemp
										.toString());
							} else {
								tv_activity_add_new_appoint_data
										.setText(dateString);
								ToastUtils.show(
										getApplicationContext(),
										"预约月份不能小于当前月份");
							}
						} else if (year > Integer.valueOf(t[0])) {
							tv_activity_add_new_appoint_data.setText(monthTemp
									.toString());
						} else {
							tv_activity_add_new_appoint_data.setText(dateString);
							ToastUtils.show(getApplicationContext(),
									"预约年份不能小于当前年份");
						}
					}
				}, year, monthOfYear, dayOfMonth);

		datePickerDialog.show();
	}


	private void Time() {
		setTheme(R.style.app_dialog);
		// The picker starts at the hourOfDay and minute fields and runs in 24-hour mode.
		TimeDialog timedialog = new TimeDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				int reminute;
				// 奇数分钟按半点，偶数分钟按整点
				if (minute%2 == 1) {
					reminute = 30;
				} else {
					reminute = 0;
				}
				StringBuilder temptime = new StringBuilder()
						.append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay)
						.append(":")
						.append((reminute < 10) ? "0" + reminute : reminute);
				String data = tv_activity_add_new_appoint_data.getText()
						.toString();

				// A date must already be shown, since it is parsed as yyyy-MM-dd to decide whether
				// the time lies in the past.
				if (!"".equals(data)) {
					String datas[] = data.split("-");
					Date currenttime = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String dateString = formatter.format(currenttime);
					String tp[] = dateString.split(" ");

					String t[] = tp[0].split("-");

					String m[] = tp[1].split(":");
					tp[0].split("-");
					// These writes change the year and dayOfMonth fields, so the next date picker
					// opens on the picked date until initWidget resets them.
					year = Integer.valueOf(datas[0]); // 选的时间
					int month = Integer.valueOf(datas[1]);
					dayOfMonth = Integer.valueOf(datas[2]);

					// Only a same-day pick is checked against the clock, after rounding: at 14:20,
					// "14:30" passes and "14:00" is refused because 0 is less than 20.
					if (year == Integer.valueOf(t[0])) {
						if (month == Integer.valueOf(t[1])) {
							// 根据年月日判断时间是否早于今天
							if (dayOfMonth == Integer.valueOf(t[2])) {
								// 根据小时判断时间是否早于当前小时，根据年月日小时判断的时候判断分钟
								if (hourOfDay < Integer.valueOf(m[0])) {
									ToastUtils.show(getApplicationContext(),
											"预约小时不能小于当前小时");
								} else if (hourOfDay == Integer
										.valueOf(m[0])) {
									// An equal minute passes, so at exactly 14:30 the slot "14:30"
									// is accepted.
									if (reminute > Integer.valueOf(m[1])) {
										tv_activity_add_new_appoint_time
												.setText(temptime.toString());
									} else if (reminute == Integer
											.valueOf(m[1])) {
										tv_activity_add_new_appoint_time
												.setText(temptime.toString());
									} else {
										ToastUtils.show(
												getApplicationContext(),
												"预约时间不能小于当前时间");
									}
								} else if (hourOfDay > Integer
										.valueOf(m[0])) {
									tv_activity_add_new_appoint_time
											.setText(temptime.toString());
								}
							} else if (dayOfMonth > Integer.valueOf(t[2])) {
								tv_activity_add_new_appoint_time
										.setText(temptime.toString());
							} else {
								ToastUtils.show(getApplicationContext(),
										"预约天不能小于当天");
							}
						} else if (month > Integer.valueOf(t[1])) {
							tv_activity_add_new_appoint_time
									.setText(temptime.toString());
						} else {
							ToastUtils.show(getApplicationContext(),
									"预约月份不能小于当前年份");
						}
					} else if (year > Integer.valueOf(t[0])) {
						tv_activity_add_new_appoint_time.setText(temptime
								.toString());
					} else {
						ToastUtils.show(getApplicationContext(), "预约年份不能小于当前年份");
					}

				} else {
					ToastUtils.show(getApplicationContext(), "请先选择日期");
				}
			}
		}, hourOfDay, minute, true);
		// Title is cleared before show; TimeDialog is a class in this package.
		timedialog.setTitle("");
		timedialog.show();

	}
	
	/**
	 * 选择初诊、复诊的弹出框
	 * @param v
	 */
	private void sexMenu(View v) {
		// The popup view and its listeners are created once; later calls only reconfigure and show
		// the window.
		if (menu == null) {
			inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			userInfo_sex = inflater.inflate(R.layout.view_type, null);
			tv_view_boy = (TextView) userInfo_sex.findViewById(R.id.tv_view_first);
			tv_view_girl = (TextView) userInfo_sex
					.findViewById(R.id.tv_view_sencod);
			tv_view_close = (TextView) userInfo_sex
					.findViewById(R.id.tv_view_type_close);
			tv_view_boy.setOnClickListener(this);
			tv_view_girl.setOnClickListener(this);
			tv_view_close.setOnClickListener(this);
			menu = new PopupWindow(userInfo_sex, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		popSet();
	}

	private void popSet() {
		// Focusable lets the popup take touches and the back key, and with outside touch on, a tap
		// outside dismisses it.
		menu.setFocusable(true); // 设置Focusable为true，那么popupWindow会拦截所有事件。
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());

		menu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		menu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		menu.setBackgroundDrawable(dw);

		// Dims the whole activity window to half, and the dismiss listener set next restores it to
		// full.
		backgroundAlpha(0.5f);//透明度
		menu.setOnDismissListener(new poponDismissListener());
		// The popup is anchored to the root view with id add_new_appoint at the bottom center.
		menu.showAtLocation((View) findViewById(R.id.add_new_appoint),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 添加一个popoupwindow关闭的事件，主要目的是为了将背景透明度改回来
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// menu隐藏后，恢复屏幕全明
			backgroundAlpha(1f);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bg
	 */
	public void backgroundAlpha(float bg) {
		// Changes the alpha of the activity window, so every view on the screen fades, not just
		// the form.
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.alpha = bg;
		getWindow().setAttributes(wlp);
	}

	// 选择模板
	public void SeeDoctor() {
		// Copies what the form currently shows into the fields, so these values go to the template
		// screen.
		name = tv_activity_add_new_appoint_name.getText().toString().trim();
		number = tv_activity_add_new_appoint_number.getText().toString().trim();
		type = PatlogType + "";
		times = tv_activity_add_new_appoint_times.getText().toString().trim();
		data = tv_activity_add_new_appoint_data.getText().toString().trim();
		time = tv_activity_add_new_appoint_time.getText().toString().trim();

		// Passes the current form, booking id, code and avatar URL under its own extra keys.
		Intent intent = new Intent(this, AeeDoctorActivity.class);
		intent.putExtra("aee_doctor_name", name);
		intent.putExtra("aee_doctor_number", number);
		intent.putExtra("aee_doctor_type", PatlogType + "");
		intent.putExtra("aee_doctor_times", times);
		intent.putExtra("aee_doctor_data", data);
		intent.putExtra("aee_doctor_time", time);
		intent.putExtra("aee_docotor_id", Id);
		intent.putExtra("aee_docotor_code", code);
		intent.putExtra("aee_docotor_header_img", add_new_appoint_header_img);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	public void getData() {
		// This local data shadows the field and joins date and time into "yyyy-MM-dd HH:mm", for
		// example "…-05 14:30".
		String data = tv_activity_add_new_appoint_data.getText().toString() + " "
				+ tv_activity_add_new_appoint_time.getText().toString();
		String DoctorCode = PreferencesUtil.getPreferences("DoctorCode", "", getApplicationContext());
		String DoctorName = PreferencesUtil.getPreferences("DoctorName", "", getApplicationContext());
		// The progress dialog stays up until the callback below closes it for a network error or a
		// known ErrorCode.
		showProgressDialog(this);
		initjson();
		String cn= "";
		// Empty or null template selection is sent as an empty StrAim; otherwise dashes become
		// commas, so "a-b" is sent as "a,b".
		if (times == null || "".equals(times)) {
			cn = "";
		} else {
			cn = times.replace("-", ",");
		}
		// BookingId is sent only when editing, so the same endpoint serves create and update.
		if (Id != null && !"".equals(Id)) {
			map.put("BookingId", Id);
		}
		// map collects the same values as strings to compute the signature below; PatlogType is a
		// string in map but a number in json.
		map.put("Date", data);
		map.put("PatlogType", PatlogType + "");
		map.put("PatientName", name);
		map.put("PatientCode", code);
		if (WorkHourLong == null || "".equals(WorkHourLong)) {
			map.put("WorkHourLong", "0");
		} else {
			map.put("WorkHourLong", WorkHourLong);
		}
		map.put("DoctorCode", DoctorCode);
		map.put("DoctorName", DoctorName);
		map.put("StrAim", cn);
		if (Id != null && !"".equals(Id)) {
			json.addProperty("BookingId", Id);
		}
		json.addProperty("Date", data);
		json.addProperty("PatlogType", PatlogType);
		json.addProperty("PatientName", name);
		json.addProperty("PatientCode", code);
		if (WorkHourLong == null || "".equals(WorkHourLong)) {
			json.addProperty("WorkHourLong", "0");
		} else {
			json.addProperty("WorkHourLong", WorkHourLong);
		}
		json.addProperty("DoctorCode", DoctorCode);
		json.addProperty("DoctorName", DoctorName);
		json.addProperty("StrAim", cn);
		// The signature is computed from map after all fields are in it, so a field added to json
		// must also be added to map before this line.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext())
				.load("https://openapidoctor.clinic.example/1.4.2/api/Booking/CreateBooking")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A network or parse error only closes the dialog, with no message shown.
						if (e != null) {
							closeProgressDialog();
						} else {
							// ErrorCode 0 shows success and closes the screen; -1 and 1 to 4 show
							// the server's ErrorMessage; other codes leave the dialog open.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
								case -1:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								case 0:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), "预约成功");
									finish();
									break;
								case 1:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								case 2:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								case 3:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								case 4:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								default:
									break;
							}
						}
					}
				});
	}
	
	/**
	 * 手机返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 只注册一次，在onDestroy中注销
		if (receiver == null) {
			receiver= new MyYuYueBroadCastReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction("coom.new_add_appoint.yuyueshixiang");
			// From API 33 a dynamically registered receiver must declare export status; not
			// exported means only broadcasts from this app are delivered.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
		}
	}

	class MyYuYueBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the fields from the broadcast extras and rebuilds the form; ADD_APPOINT is
			// not read, so a booking passed at launch still fills mode "1".
			first = intent.getStringExtra(ADD_NEW_APPOINT_FIRST);
			name = intent.getStringExtra(ADD_NEW_APPOINT_NAME);
			number = intent.getStringExtra(ADD_NEW_APPOINT_NUMBER);
			type = intent.getStringExtra(ADD_NEW_APPOINT_TYPE);
			times = intent.getStringExtra(ADD_NEW_APPOINT_TIMES);
			data = intent.getStringExtra(ADD_NEW_APPOINT_DATA);
			time = intent.getStringExtra(ADD_NEW_APPOINT_TIME);
			Id = intent.getStringExtra(ADD_DOCOTOR_ID);
			code = intent.getStringExtra(ADD_NEW_APPOINT_CODE);
			context_type = intent.getStringExtra(ADD_DOCOTOR_CONTEXTS);
			WorkHourLong = intent.getStringExtra(ADD_DOCOTOR_LONG);
			add_new_appoint_header_img = intent.getStringExtra(ADD_NEW_APPOINT_HEADER_IMG);
			initWidget();
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume.
		unregisterReceiver(receiver);
	}
}
