/*
 * Collects a new patient's name, mobile and landline numbers, sex, birth date and relation groups,
 * checks the name and mobile, and posts the data as a signed JSON body with Ion. The save button
 * set up in initHeader validates the input and calls getData. getData writes the same optional
 * fields into the inherited map, which in this class is only passed to getSign1 to compute the
 * Signature, and into the inherited json object that is sent as the body. Group choices reach this
 * screen through the static select1 list and the static BeforeRegister method, and onCreate
 * empties that list first. On success, the is_appoint_new extra decides whether the patient
 * details or the new-appointment screen opens, and this activity finishes.
 */
package com.quasaria.eggplant.patient.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.contact.ContactActivity;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.patient.entity.NewPatient;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewPatientActivity extends BaseActivity {
	private EditText et_newpatient_name, et_newpatient_phone;
	private TextView tv_newpatient_birthday, tv_newpatient_sex;
	private RelativeLayout rl_newpatient_name_phone, rl_setgropping;
	private EditText et_newpatient_telphone;
	/**
	 * Static so that the static BeforeRegister can write to it; it holds the label of whichever
	 * instance last ran initWidget.
	 */
	private static TextView tv_newpaitent_groupName;
	public final int PICK_CONTACT = 0;

	/**
	 * year, monthOfYear and dayOfMonth are set to today in initWidget and used only as the date
	 * picker's starting date; a picked date does not update them.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * Birth date as year-MM-dd, built in chosedata's callback.
	 */
	private String dates;

	/**
	 * Shared selected groups: BeforeRegister replaces this list, onCreate clears it, and getData
	 * reads the relation names from it.
	 */
	public static List<CommonCasList> select1 = new ArrayList<CommonCasList>();
	/**
	 * Rebuilt from select1 on every save in getData.
	 */
	private List<String> Relatnames = new ArrayList<String>();
	/**
	 * Sent to SettingGroupActivity as the "select" extra.
	 */
	private List<String> names = new ArrayList<String>();
	private PopupWindow menu;
	private LayoutInflater inflater;
	private View userInfo_sex;
	private TextView tv_view_boy;
	private TextView tv_view_girl;
	private TextView tv_view_close;
	private String is_appoint_new;
	public static final String IS_APPOINT_NEW = "is_appoint_new";

	private String add_new_patient_code = "";
	private String add_new_patient_name = "";

	public static final String ADD_NEW_PATIENT_CODE = "add_new_patient_code";
	public static final String ADD_NEW_PATIENT_NAME = "add_new_patient_name";

	public static final int NEW_CODE = 1001;
	public static final String NEW_PATIENT_LIST = "new_patient_list";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpatient);
		// clear() empties the list object itself, so when BeforeRegister stored another screen's
		// list here, that list is emptied as well.
		select1.clear();

		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();

		// Only the value "1" sends a newly created patient to PatientInfoActivity; any other
		// value, including null, goes to Add_New_Appoint.
		is_appoint_new = getIntent().getStringExtra(IS_APPOINT_NEW);
		add_new_patient_code = getIntent().getStringExtra(ADD_NEW_PATIENT_CODE);
		add_new_patient_name = getIntent().getStringExtra(ADD_NEW_PATIENT_NAME);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();

		setTitle(getString(R.string.new_patient_title));

		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				main();
			}
		});

		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String new_name = et_newpatient_name.getText().toString()
						.trim();
				String new_phone = et_newpatient_phone.getText().toString()
						.trim();

				String new_telPhone = et_newpatient_telphone.getText()
						.toString().trim();
				// The sex label maps to the code the request sends: "男" gives "0", "女" gives "1",
				// and any other text, such as an unchanged placeholder, gives "2".
				String new_sex;
				if (tv_newpatient_sex.getText().toString().equals("男")) {
					new_sex = "0";
				} else if ("女".equals(tv_newpatient_sex.getText())) {
					new_sex = "1";
				} else {
					new_sex = "2";
				}

				String new_birthday = tv_newpatient_birthday.getText()
						.toString();
				// The length is counted after trim, so a name of " A " (length 1) is rejected and
				// nothing is sent. An empty mobile number passes, and a non-empty one must satisfy
				// isMobileNum. The landline field is not checked.
				if (new_name.length() > 20 || new_name.length() < 2) {
					ToastUtils.show(NewPatientActivity.this, "患者姓名2-20字符");
				} else if (!"".equals(new_phone)
						&& !PhoneNumber.isMobileNum(new_phone)) {
					ToastUtils.show(NewPatientActivity.this, "手机号错误");
				} else {
					getData(new_name, new_phone, new_birthday, new_sex,
							new_telPhone);
				}
			}

		}, "保存");
	}

	@Override
	public void initWidget() {
		et_newpatient_name = (EditText) findViewById(R.id.et_newpatient_name);
		et_newpatient_phone = (EditText) findViewById(R.id.et_newpatient_phone);
		tv_newpatient_birthday = (TextView) findViewById(R.id.tv_newpatient_birthday);
		tv_newpatient_sex = (TextView) findViewById(R.id.tv_newpatient_sex);
		rl_newpatient_name_phone = (RelativeLayout) findViewById(R.id.rl_newpatient_name_phone);
		rl_setgropping = (RelativeLayout) findViewById(R.id.rl_setgropping);
		et_newpatient_telphone = (EditText) findViewById(R.id.et_newpatient_telphone);
		tv_newpaitent_groupName = (TextView) findViewById(R.id.tv_newpaitent_groupName);

		Calendar calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DATE);

	}

	@Override
	public void setWidgetState() {
		tv_newpatient_birthday.setOnClickListener(this);
		tv_newpatient_sex.setOnClickListener(this);
		rl_newpatient_name_phone.setOnClickListener(this);
		rl_setgropping.setOnClickListener(this);

	}

	private void getData(String e_name, String e_phone, String e_birthday,
			String e_sex, String e_mobile) {
		// The progress dialog opens before the request, and every branch of the callback,
		// including a transport error, closes it.
		showProgressDialog(this);
		Relatnames.clear();

		// select1 can be null after BeforeRegister(null), so it is checked before it is read.
		if (select1 != null && select1.size() > 0) {
			for (CommonCasList commonCasList : select1) {
				String Relatname = commonCasList.getRelationName();
				Relatnames.add(Relatname);
			}
		}

		// The names go to a JSON string and back to a JsonElement so they can be added to the body
		// as a JSON array and not as one string.
		Gson gs = new Gson();
		String PatientList = gs.toJson(Relatnames);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(PatientList);

		// The fields are put into map and json after initjson and before the Signature is
		// computed, so the signature covers the optional fields chosen below.
		initjson();
		map.put("PatientName", e_name);
		if (e_phone != null && !"".equals(e_phone)) {
			map.put("Tel", e_phone);
		}

		if (!"".equals(e_sex)) {
			map.put("Sex", e_sex);
		}
		// "选择日期" is the label shown before a date is picked, so a birthday is sent only after the
		// picker has set one.
		if (!"选择日期".equals(e_birthday) && !"".equals(e_birthday)) {
			map.put("BirthDate", e_birthday);
		}
		if (e_mobile != null && !"".equals(e_mobile)) {
			map.put("Phone", e_mobile);
		}

		// For the signature the names are joined with no separator, so ["A","B"] gives "AB". The
		// body, in contrast, carries the array ["A","B"].
		if (Relatnames != null && Relatnames.size() > 0) {
			String name = "";
			for (int i = 0; i < Relatnames.size(); i++) {
				name = name + Relatnames.get(i);
			}
			map.put("RelationName", name);
		}

		json.addProperty("PatientName", e_name);
		if (e_phone != null && !"".equals(e_phone)) {
			json.addProperty("Tel", e_phone);
		}

		if (!"".equals(e_sex)) {
			json.addProperty("Sex", e_sex);
		}
		if (!"选择日期".equals(e_birthday) && !"".equals(e_birthday)) {
			json.addProperty("BirthDate", e_birthday);
		}
		if (e_mobile != null && !"".equals(e_mobile)) {
			json.addProperty("Phone", e_mobile);
		}

		if (Relatnames != null && Relatnames.size() > 0) {
			json.add("RelationName", jsonElement);
		}

		// The signature is computed last from map. A field added to json but not to map, or the
		// other way round, is then left out of what the signature covers.
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(getApplicationContext())
				.load("https://openapi.clinic.example/1.4.2/api/Patient/CreatePatient_1_1")
				.setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a transport error the callback only closes the dialog, with no
						// message.
						if (e != null) {
							closeProgressDialog();
							return;
						} else {
							int code = result.get("ErrorCode").getAsInt();
							// Only code 0 is success. Codes -1 through 4 show the server's
							// ErrorMessage. Any other code only closes the progress dialog.
							switch (code) {
							case 0:
								closeProgressDialog();
								ToastUtils.show(NewPatientActivity.this,
										"添加患者成功");
								// The whole response is mapped onto NewPatient so that its
								// PatientCode and PatientId can be passed on.
								Gson gson = new Gson();
								Type type = new TypeToken<NewPatient>() {
								}.getType();
								NewPatient patient = gson.fromJson(result, type);

								if ("1".equals(is_appoint_new)) {
									Intent intent = new Intent(
											getApplicationContext(),
											PatientInfoActivity.class);
									intent.putExtra(
											"case_fragment_code",
											patient.PatientCode);
									intent.putExtra(
											"patient_fragment_id",
											patient.PatientId);
									startActivity(intent);
									finish();
								} else {
									// Add_New_Appoint receives the new code, the name as typed,
									// and "1" as add_new_appoint_first.
									Intent intent = new Intent(
											NewPatientActivity.this,
											Add_New_Appoint.class);
									intent.putExtra(
											"add_new_appoint_code",
											patient.PatientCode);
									intent.putExtra(
											"add_new_appoint_name",
											e_name);
									intent.putExtra(
											"add_new_appoint_first",
											"1");

									startActivity(intent);
									finish();
								}
								break;

							case -1:
								closeProgressDialog();

								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 1:
								closeProgressDialog();

								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;

							case 2:
								closeProgressDialog();

								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 3:
								closeProgressDialog();

								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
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
	public void onClick(View v) {
		// This handler serves both the form rows and the three options of the sex popup, because
		// sexMenu registers this activity as their click listener.
		switch (v.getId()) {
		case R.id.rl_newpatient_name_phone:
			Intent intent = new Intent(NewPatientActivity.this,
					ContactActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_newpatient_sex:
			sexMenu(v);
			break;
		case R.id.tv_newpatient_birthday:
			chosedata();
			break;
		case R.id.rl_setgropping:
			Settingroup();
			break;
		// Setting the text and a black colour replaces the placeholder styling. Dismissing the
		// popup then triggers poponDismissListener, which restores the window alpha.
		case R.id.tv_view_boy:
			tv_newpatient_sex.setText("男");
			tv_newpatient_sex.setTextColor(getResources().getColor(
					R.color.black));

			menu.dismiss();
			break;
		case R.id.tv_view_girl:
			tv_newpatient_sex.setText("女");
			tv_newpatient_sex.setTextColor(getResources().getColor(
					R.color.black));
			menu.dismiss();
			break;
		case R.id.tv_view_close:
			menu.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens group selection in "new" mode. The cast works because names is an ArrayList, which is
	 * Serializable.
	 */
	public void Settingroup() {
		Intent intent = new Intent(NewPatientActivity.this,
				SettingGroupActivity.class);
		intent.putExtra("is_edit", "new");
		intent.putExtra("select", (Serializable) names);
		startActivity(intent);
	}

	private void chosedata() {
		// The dialog style is applied to the activity just before the picker is built.
		setTheme(R.style.app_dialog);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker gives zero-based months, so one is added, and month and day
						// are zero-padded: monthOfYear 2 and dayOfMonth 5 give "-03-05".
						int month = monthOfYear + 1;
						dates = year
								+ "-"
								+ (month < 10 ? ("0" + month) : month)
								+ "-"
								+ (dayOfMonth < 10 ? ("0" + dayOfMonth)
										: dayOfMonth);

						// getJudge receives the one-based month. A rejected date only shows a
						// toast and leaves the label unchanged, though dates has already been
						// overwritten.
						if (true == SimpleDataExample.getJudge(year, month,
								dayOfMonth)) {
							tv_newpatient_birthday.setText(dates);
							tv_newpatient_birthday.setTextColor(getResources()
									.getColor(R.color.black));
						} else {
							ToastUtils.show(NewPatientActivity.this,
									"生日不能大于当前时间");
						}

					}
				}, year, monthOfYear, dayOfMonth);
		datePickerDialog.show();
	}

	private void sexMenu(View v) {
		// The popup and its three option views are inflated once and reused. popSet runs on every
		// opening to reapply its settings, dim the window and show it.
		if (menu == null) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			userInfo_sex = inflater.inflate(R.layout.view_sex, null);

			tv_view_boy = (TextView) userInfo_sex.findViewById(R.id.tv_view_boy);
			tv_view_girl = (TextView) userInfo_sex
					.findViewById(R.id.tv_view_girl);
			tv_view_close = (TextView) userInfo_sex
					.findViewById(R.id.tv_view_close);

			tv_view_boy.setOnClickListener(this);
			tv_view_girl.setOnClickListener(this);
			tv_view_close.setOnClickListener(this);

			menu = new PopupWindow(userInfo_sex, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		popSet();
	}

	private void popSet() {
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.WRAP_CONTENT);
		// This ColorDrawable replaces the BitmapDrawable set just above, so the popup background
		// ends up as semi-transparent black.
		menu.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// Dims the activity window to half alpha while the popup shows. The dismiss listener sets
		// it back to 1.
		backgroundAlpha(0.5f);
		menu.setOnDismissListener(new poponDismissListener());
		// 根据Gravity属性,设置menu显示的位置为屏幕的底部中间，
		menu.showAtLocation((View) findViewById(R.id.view_newpatient_info),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 设置窗口背景透明度
	 * 
	 * @param bg
	 */
	public void backgroundAlpha(float bg) {
		// The window attributes are read, changed and written back, because a change to alpha
		// takes effect only through setAttributes.
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bg;
		getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Returns to MainActivity with "main_current" set to "1" and closes this screen. Both the
	 * header back icon and the hardware back key come here.
	 */
	private void main() {
		Intent intent = new Intent(NewPatientActivity.this, MainActivity.class);
		intent.putExtra("main_current", "1");
		startActivity(intent);

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After main() the event still goes to super, so the default back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the given list itself, not a copy, and shows the names joined by commas. The trailing
	 * comma is removed, so names A and B give "A,B,", which becomes "A,B". A null or empty list
	 * still replaces select1 but leaves the label as it was. The label must have been found by
	 * initWidget before this is called.
	 */
	public static void BeforeRegister(List<CommonCasList> select) {

		select1 = select;
		String text = "";
		if (select1 != null && select1.size() > 0 && !"".equals(select1)) {
			for (int i = 0; i < select1.size(); i++) {
				text = text + select1.get(i).getRelationName() + ",";
			}
			tv_newpaitent_groupName.setText(text.toString().substring(0,
					text.length() - 1));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told of each resume here and each pause in onPause, so the two
		// calls come as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
