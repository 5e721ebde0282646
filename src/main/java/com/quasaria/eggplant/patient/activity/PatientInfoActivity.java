/*
 * Shows one patient's detail screen. onCreate reads the patient code, name, phone and id from the
 * launching intent and builds the widgets. Each onResume then posts a signed request for the
 * patient record and fills the header (avatar, name, sex, age, record number, phone) from the
 * CommonPatient it parses. Below the header, a two-page ViewPager holds the appointment fragment
 * at page 0 and the case fragment at page 1. Tab clicks and page swipes both set selece_current,
 * which picks the tab colours and the title bar's right-hand button. The patient field stays null
 * until the first successful response.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.fragment.PatientAppointFragment;
import com.quasaria.eggplant.patient.fragment.PatientCaseFragment;
import com.quasaria.eggplant.patient.fragment.Patient_Info_Fragment;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PatientInfoActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Intent extra keys; onCreate reads only the code, name, phone and id keys, and the remaining
	 * keys are not read anywhere in this class.
	 */
	public final static String CASE_PATIENT_CODE = "case_fragment_code";
	public final static String PATIENT_PATIENT_NAME = "patient_fragment_name";
	public final static String PATIENT_PATIENT_NUMBER_PHONE = "patient_fragment_number_phone";
	public final static String PATIENT_PATIENT_ID = "patient_fragment_id";
	public final static String CASE_PATIENT_NUMNER_TEL = "case_fragment_number_tel";
	public final static String CASE_PATIENT_NUMNER_GROUP = "case_fragment_number_group";
	public final static String PATIENT_PATIENT_SEX = "patient_fragment_sex";
	public final static String PATIENT_PATIENT_AGE = "patient_fragment_age";
	public final static String PATIENT_PATIENT_CARE = "patient_fragment_care";
	public static final String PATIENT_PATIENT_PROJECT = "patient_fragment_project";
	public final static String PATIENT_PATIENT_DATA = "patient_fragment_data";
	public final static String PATIENT_PATIENT_HEAD_IMAGE = "head_fragment_image";
	// 选中时的颜色
	public static final int NEW_SELETOR_BACKGROUND = Color
			.parseColor("#58207d");
	// 未选中时的颜色
	public static final int NEW_NOT_SELECTOR_BACKGROUND = Color
			.parseColor("#FFFFFF");
	// 未选中时的颜色
	public static final int NEW_NOT_SGREY_BACKGROUND = Color
			.parseColor("#737370");
	private RoundedImageView iv_patientinfo_head_photo;
	private TextView tv_patientinfo_title_head_name;
	private TextView tv_patientinfo_head_sex;
	private TextView tv_patientinfo_head_age;
	private TextView tv_fragment_patientinfo_code;
	private TextView tv_fragment_patientinfo_number;
	private ImageView iv_patientinfo_call_phone_picture;

	// 患者背景
	private TextView tv_patient_base_info;
	// 我的背景
	private TextView tv_new_appoint_my_background;
	// 新建预约
	private Button btn_patient_detail_new_appoint;
	// 发信息
	private Button btn_patient_detail_send_message;
	// 病历
	private TextView tv_patient_case_title;
	// 预约历史
	private TextView tv_new_appoint_case_history;
	// 预约记录
	private TextView tv_patient_appointment_info;
	// 预约记录下面的背景
	private TextView tv_patient_appointment_background;
	// 患者详情头像下面的viewpager
	private ViewPager vp_patient_detail_photo;
	private LinearLayout ll_patientinfo_title_item;
	// 标签标题
	private List<String> list = new ArrayList<String>();
	/**
	 * PatientCode and Id are the request keys in getPatientData and also go into the fragment
	 * arguments; Id may be null or empty, in which case the request omits it.
	 */
	private String PatientCode;
	private String Id;
	private String patient_fragment_name;
	/**
	 * These start as intent extras and are overwritten with the server's Tel and PatientName on
	 * every successful load, so Sendmessage and NewAppoint use the latest values.
	 */
	private String patient_fragment_number_phone;
	private String patient_fragment_care;
	private String patient_fragment_project;
	private String head_fragment_image;
	private String patient_fragment_data;
	private String case_fragment_number_tel;
	private String case_fragment_number_group;

	// 创建PatientInfoFragment
	private Patient_Info_Fragment patient_info_fragment;
	// 创建patientCaseFragment
	private PatientCaseFragment patientCaseFragment;
	private PatientAppointFragment patientAppointFragment;

	// 记录当前fragment
	private int selece_current = 0;
	private TabPageIndicatorAdapter adapter;

	// 患者信息
	private CommonPatient patient;

	@Override
	public void initHeader() {
	}

	/**
	 * Must run after setContentView, since every findViewById depends on that layout, and after
	 * the tab titles are added, since setAdapter makes the pager read getCount.
	 */
	@Override
	public void initWidget() {
		tv_patient_base_info = (TextView) findViewById(R.id.tv_patient_base_info);
		tv_new_appoint_my_background = (TextView) findViewById(R.id.tv_new_appoint_my_background);
		btn_patient_detail_new_appoint = (Button) findViewById(R.id.btn_patient_detail_new_appoint);
		btn_patient_detail_send_message = (Button) findViewById(R.id.btn_patient_detail_send_message);
		tv_patient_case_title = (TextView) findViewById(R.id.tv_patient_case_title);
		tv_new_appoint_case_history = (TextView) findViewById(R.id.tv_new_appoint_case_history);
		tv_patient_appointment_info = (TextView) findViewById(R.id.tv_patient_appointment_info);
		tv_patient_appointment_background = (TextView) findViewById(R.id.tv_patient_appointment_background);
		iv_patientinfo_head_photo = (RoundedImageView) findViewById(R.id.iv_patientinfo_head_photo);
		tv_patientinfo_title_head_name = (TextView) findViewById(R.id.tv_patientinfo_title_head_name);
		vp_patient_detail_photo = (ViewPager) findViewById(R.id.vp_patient_detail_photo);
		tv_patientinfo_head_sex = (TextView) findViewById(R.id.tv_patientinfo_head_sex);
		tv_patientinfo_head_age = (TextView) findViewById(R.id.tv_patientinfo_head_age);
		tv_fragment_patientinfo_code = (TextView) findViewById(R.id.tv_fragment_patientinfo_code);
		tv_fragment_patientinfo_number = (TextView) findViewById(R.id.tv_fragment_patientinfo_number);
		iv_patientinfo_call_phone_picture = (ImageView) findViewById(R.id.iv_patientinfo_call_phone_picture);
		ll_patientinfo_title_item = (LinearLayout) findViewById(R.id.ll_patientinfo_title_item);

		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

		vp_patient_detail_photo.setAdapter(adapter);
	}

	@Override
	public void setWidgetState() {
		// This activity is the click listener for the tabs, the phone number, the title item and
		// both buttons; onClick dispatches on the view id.
		tv_patient_base_info.setOnClickListener(this);
		tv_patient_case_title.setOnClickListener(this);
		tv_patient_appointment_info.setOnClickListener(this);
		tv_fragment_patientinfo_number.setOnClickListener(this);
		vp_patient_detail_photo.setOnPageChangeListener(this);
		ll_patientinfo_title_item.setOnClickListener(this);
		btn_patient_detail_new_appoint.setOnClickListener(this);
		btn_patient_detail_send_message.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_patient_detail_new_appoint:
			NewAppoint();
			break;
		case R.id.btn_patient_detail_send_message:
			Sendmessage(patient_fragment_number_phone);
			break;
		case R.id.tv_patient_case_title:
			// A tab click sets the index, recolours the tabs and moves the pager; when the page
			// actually changes, onPageSelected also fires and reinstalls the matching title
			// button.
			selece_current = 1;
			setTextBackground(selece_current);
			vp_patient_detail_photo.setCurrentItem(selece_current);
			break;
		case R.id.tv_patient_appointment_info:
			selece_current = 0;
			setTextBackground(selece_current);
			vp_patient_detail_photo.setCurrentItem(selece_current);
			break;
		case R.id.tv_fragment_patientinfo_number:
			// Dials only when the number view holds non-blank text, which it does only after a
			// load returned a non-empty Tel.
			if (!"".equals(tv_fragment_patientinfo_number.getText().toString()
					.trim())) {
				CallPatient(tv_fragment_patientinfo_number.getText().toString()
						.trim());
			}
			break;
		case R.id.ll_patientinfo_title_item:
			RightEditPatient();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientinfo);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(this.getApplicationContext()).onAppStart();
		// The extras are read before initWidget because the adapter's getItem copies PatientCode
		// and Id into the fragment arguments.
		PatientCode = getIntent().getStringExtra(CASE_PATIENT_CODE);
		patient_fragment_name = getIntent()
				.getStringExtra(PATIENT_PATIENT_NAME);
		patient_fragment_number_phone = getIntent().getStringExtra(
				PATIENT_PATIENT_NUMBER_PHONE);
		Id = getIntent().getStringExtra(PATIENT_PATIENT_ID);
		// Resets the shared "image" preference to empty until this patient's record supplies an
		// avatar.
		PreferencesUtil.putPreferences("image", "", this);
		list.add("预约记录");
		list.add("病历");
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads on every resume, not just once, so changes made in screens opened from here show
		// up when the user returns.
		getPatientData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 切换HeaderView的方法
	public void setTextBackground(int position) {
		// Position 0 highlights the appointment tab's text and underline, and position 1
		// highlights the case tab's. tv_patient_base_info and tv_new_appoint_my_background get the
		// unselected colours in both cases. Any other position leaves the colours as they are.
		switch (position) {
		case 0:
			tv_new_appoint_my_background
					.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_patient_appointment_background
					.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			tv_new_appoint_case_history
					.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_patient_case_title.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			tv_patient_appointment_info.setTextColor(NEW_SELETOR_BACKGROUND);
			tv_patient_base_info.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			break;
		case 1:
			tv_new_appoint_my_background
					.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_patient_appointment_background
					.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_new_appoint_case_history
					.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			tv_patient_case_title.setTextColor(NEW_SELETOR_BACKGROUND);
			tv_patient_appointment_info.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			tv_patient_base_info.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			break;
		}
	}

	// 发信息点击跳转系统发短信
	public void Sendmessage(String number) {
		// ACTION_SENDTO with an smsto URI opens a message composer addressed to the number rather
		// than sending anything.
		Uri smsToUri = Uri.parse("smsto://" + number);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		startActivity(mIntent);
	}

	// 新建预约
	public void NewAppoint() {
		// Nothing happens until the patient record has loaded.
		if (patient == null) {
			return;
		}
		// The "image" preference gets the avatar URL, or an empty string when there is none; the
		// intent extra gets patient.Image as it is.
		if (patient.Image == null) {
			PreferencesUtil.putPreferences("image", "", this);
		} else {
			PreferencesUtil.putPreferences("image", patient.Image, this);
		}
		Intent intent = new Intent(getApplicationContext(), Add_New_Appoint.class);
		intent.putExtra("add_new_appoint_first", "1");
		intent.putExtra("add_new_appoint_name", patient_fragment_name);
		intent.putExtra("add_new_appoint_number",
				patient_fragment_number_phone);
		intent.putExtra("add_new_appoint_code", PatientCode);
		intent.putExtra("image", patient.Image);
		startActivity(intent);
	}

	// 跳转系统打电话
	private void CallPatient(String phonenumber) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phonenumber);
		intent.setData(data);
		startActivity(intent);
	}

	// 获取患者信息
	private void getPatientData() {
		// Every branch of the callback below closes this dialog, including the network-error
		// branch, which shows no message.
		showProgressDialog(this);
		// 获取网络请求
		initjson();
		// The same pairs go into map, which EncryptUtil.getSign1 turns into the Signature, and
		// into the JSON body. Id is added to both only when it is non-empty, so the signed pairs
		// match the body.
		if (Id != null && !"".equals(Id)) {
			map.put("Id", Id);
		}
		map.put("PatientCode", PatientCode);

		if (Id != null && !"".equals(Id)) {
			json.addProperty("Id", Id);
		}
		json.addProperty("PatientCode", PatientCode);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load("https://api.example/1.4.2/api/Patient/GetPatient_1_1").setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							closeProgressDialog();
						} else {
							// ErrorCode 0 is success. -1, 3 and 4 show the server's ErrorMessage,
							// and 1 shows a fixed load-failure toast. 2 means the account signed
							// in elsewhere: it clears the stored login preferences and goes to
							// LoginActivity. Any other code only closes the dialog.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								closeProgressDialog();
								ToastUtils.show(PatientInfoActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 0:
								closeProgressDialog();
								Gson gson = new Gson();
								Type type = new TypeToken<CommonPatient>() {
								}.getType();
								// Gson maps the whole response object onto CommonPatient, so its
								// fields must sit at the top level of the response.
								patient = gson.fromJson(result, type);
								inittHeaderWidget();

								// 拿到当前页面的名字
								setTitle(patient.PatientName);
								// 设置后退图片
								addIMGLeftListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
								// Installs the right-hand title button that matches the page
								// currently shown.
								if (selece_current == 0) {
									RightAddAppoint();
								} else {
									RightClick();
								}
								// The empty-string check comes first, but it is still safe with
								// null because "".equals(null) is false. With a URL, the avatar is
								// fetched asynchronously and set only if a bitmap came back;
								// otherwise the view keeps what it had. Without one, addTile draws
								// the patient's name with Eggplant.BACK_COLOCK.
								if (!"".equals(patient.Image)
										&& patient.Image != null) {
									// 加载网络头像
									Ion.with(PatientInfoActivity.this)
											.load(patient.Image).asBitmap()
											.setCallback(
													new FutureCallback<Bitmap>() {

														@Override
														public void onCompleted(
																Exception ex,
																Bitmap bitmap) {
															if (bitmap != null) {
																iv_patientinfo_head_photo
																		.setImageBitmap(bitmap);
																iv_patientinfo_head_photo
																		.addTile("");
															}
														}
													});

								} else {
									// 用默认头像和患者姓名
									iv_patientinfo_head_photo
											.addTile(
													patient.PatientName,
													Eggplant.BACK_COLOCK);
								}

								tv_patientinfo_title_head_name
										.setText(patient.PatientName);
								// 性别
								if ("0".equals(patient.Sex)) {
									tv_patientinfo_head_sex.setText("男");
								} else if ("1".equals(patient.Sex)) {
									tv_patientinfo_head_sex.setText("女");
								} else {
									tv_patientinfo_head_sex.setText("");
								}

								// With a null or empty Age the view keeps its previous text. For
								// example, Age "30" displays as 30岁.
								if (patient.Age != null
										&& !"".equals(patient.Age)) {
									tv_patientinfo_head_age
											.setText(patient.Age + "岁");
								}
								tv_fragment_patientinfo_code.setText("病历号："
										+ patient.PatientCode);

								// These fields are refreshed here so the send-message and
								// new-appointment actions use the server's values, not the
								// intent's.
								patient_fragment_number_phone = patient.Tel;
								patient_fragment_name = patient.PatientName;
								// Without a Tel the call icon is hidden, but the number view keeps
								// whatever text it already held.
								if (patient.Tel != null
										&& !"".equals(patient.Tel)) {
									iv_patientinfo_call_phone_picture
											.setVisibility(View.VISIBLE);
									tv_fragment_patientinfo_number
											.setText(patient.Tel);
								} else {
									iv_patientinfo_call_phone_picture
											.setVisibility(View.GONE);
								}

								// Stores the avatar URL, possibly null, in the "image" preference
								// after each successful load.
								PreferencesUtil.putPreferences("image",
										patient.Image, PatientInfoActivity.this);
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(PatientInfoActivity.this,
										"数据加载失败");
								break;
							case 2:
								closeProgressDialog();
								ToastUtils.show(PatientInfoActivity.this,
										"该账号已在别处登录");
								// Clears the saved uid, token, hospital code and doctor fields
								// before opening LoginActivity, then finishes this screen.
								Intent intent = new Intent(
										PatientInfoActivity.this,
										LoginActivity.class);
								// 清楚数据
								PreferencesUtil.putPreferences(
										"user_uid", "",
										PatientInfoActivity.this);
								PreferencesUtil.putPreferences(
										"user_token", "",
										PatientInfoActivity.this);
								PreferencesUtil.putPreferences(
										"user_hoscode", "",
										PatientInfoActivity.this);
								PreferencesUtil.putPreferences(
										"DoctorCode", "",
										PatientInfoActivity.this);
								PreferencesUtil.putPreferences(
										"DoctorName", "",
										PatientInfoActivity.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(PatientInfoActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(PatientInfoActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							default:
								closeProgressDialog();
								break;
							}
						}
					}
				});
	}

	// 患者详情菜单
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment and stores it in the matching field. Position 0 gets
			// the appointment fragment with the patient code. Every other position gets the case
			// fragment with the id, code, head_fragment_image and name.
			BaseFragment f = null;
			if (position == 0) {
				patientAppointFragment = new PatientAppointFragment();
				Bundle bundle = new Bundle();
				bundle.putString("patient_code", PatientCode);
				patientAppointFragment.setArguments(bundle);
				f = patientAppointFragment;
			} else {
				patientCaseFragment = new PatientCaseFragment();
				Bundle bundle = new Bundle();
				bundle.putString("pat_fragment_Id", Id);
				bundle.putString("patient_fragment_code", PatientCode);
				bundle.putString("pat_fragment_image",
						head_fragment_image);
				bundle.putString("pat_fragment_name",
						patient_fragment_name);
				patientCaseFragment.setArguments(bundle);
				f = patientCaseFragment;
			}
			return f;
		}

		@Override
		public int getCount() {
			// Two pages, one per title added in onCreate.
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getItem is called here for its side effect of assigning the fragment field; super
			// then attaches the page through the FragmentManager.
			getItem(position);
			return super.instantiateItem(container, position);
		}
	}

	private void RightClick() {
		// Null-safe because this can run from onPageSelected before any record has loaded; the
		// title is then empty.
		setTitle(patient == null ? "" : patient.PatientName == null ? ""
				: patient.PatientName);
		setTitleVisible(9);
		// The right-hand button opens AddCaseActivity with the whole patient object as the
		// "patient" extra.
		addIMGRightBitmapListener(new View.OnClickListener() {// 添加病历
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PatientInfoActivity.this,
								AddCaseActivity.class);
						intent.putExtra("patient", patient);
						startActivity(intent);
					}
				}, R.mipmap.patient_icon_add);
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void RightAddAppoint() {
		setTitle(patient.PatientName);
		setTitleVisible(9);
		// The right-hand button opens Add_New_Appoint with the patient's name, Tel and code, read
		// from the patient object when it is clicked.
		addIMGRightBitmapListener(new View.OnClickListener() {// 添加新预约

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PatientInfoActivity.this,
								Add_New_Appoint.class);
						intent.putExtra("add_new_appoint_first", "1");
						intent.putExtra("add_new_appoint_name",
								patient.PatientName);
						intent.putExtra("add_new_appoint_number",
								patient.Tel);
						intent.putExtra("add_new_appoint_code",
								patient.PatientCode);
						startActivity(intent);
					}
				}, R.mipmap.patient_icon_add);
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void RightEditPatient() {
		if (patient == null) {
			return;
		}
		// Copies the patient's fields into extras for EditPatientActivity, then finishes this
		// activity after starting it.
		Intent intent = new Intent(this, EditPatientActivity.class);
		intent.putExtra("Id", patient.Id);
		intent.putExtra("PatientCode", patient.PatientCode);
		intent.putExtra("Image", patient.Image);
		intent.putExtra("PatientName", patient.PatientName);
		intent.putExtra("Tel", patient.Tel);
		intent.putExtra("Phone", patient.Phone);
		// The cast picks the Serializable overload of putExtra for the relation list.
		intent.putExtra("RelationName",
				(Serializable) patient.getRelationName());
		// A null BirthDate becomes an empty string in the extra.
		if (patient.BirthDate == null) {
			intent.putExtra("Birthday", "");
		} else {
			intent.putExtra("Birthday", patient.BirthDate);
		}
		intent.putExtra("IsCorrelation", patient.IsCorrelation);
		// Sex is normalised to "0", "1" or "2"; any value other than "0" or "1", null included, is
		// sent as "2".
		if ("0".equals(patient.Sex)) {
			intent.putExtra("Sex", "0");
		} else if ("1".equals(patient.Sex)) {
			intent.putExtra("Sex", "1");
		} else {
			intent.putExtra("Sex", "2");
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe reaches the same state as a tab click: index, tab colours and the matching title
		// button. Unlike the post-load path, this path does not check whether a record has loaded.
		selece_current = position;
		setTextBackground(selece_current);
		if (selece_current == 0) {
			RightAddAppoint();
		} else {
			RightClick();
		}
	}

}
