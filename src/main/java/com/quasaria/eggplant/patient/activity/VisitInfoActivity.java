/*
 * Shows one patient's follow-up visit record and, when the launching intent's "Re_visit" extra is
 * "0", lets the user edit and resubmit it. onResume reads the "Id" and "Re_visit" extras and
 * switches between editable widgets (spinners, edit texts, update button) and read-only text
 * views. While doctors is still null it calls getData, which posts a signed JSON request and fills
 * the views from the parsed VisitInfo. In edit mode the doctor spinner is built from the returned
 * doctor list, and its selection listener stores the chosen doctor's key in dectorcode. UpdataData
 * later sends that key with the form fields, and a successful update closes the activity.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.entity.Doct;
import com.quasaria.eggplant.patient.entity.VisitInfo;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VisitInfoActivity extends BaseActivity {
	private RoundedImageView iv_visit_head;// 头像
	private TextView tv_visit_name;// 姓名
	private TextView tv_visit_phone;// 电话号码
	private ImageView iv_visits_mobile;// 拨打电话
	private Spinner sp_visit_doctor;// 治疗医生姓名
	private Spinner sp_visit_flag;// 是否回访
	private TextView tv_visit_flag;// 是否回访
	private TextView tv_visit_doctor;// 治疗医生姓名
	private EditText et_visit_contact;// 联系内容
	private EditText et_visit_server;// 服务情况
	private EditText et_visit_quality;// 治疗效果
	private EditText et_visit_remark;// 备注
	private TextView tv_visit_contact;// 回访内容
	private TextView tv_visit_server;// 服务情况
	private TextView tv_visit_quality;// 治疗效果
	private TextView tv_visit_remark;// 备注
	private Button bt_visit_update;// 修改

	/**
	 * Null until a successful load in edit mode; onResume uses it to decide whether to fetch, and
	 * the spinner listener scans it.
	 */
	private List<Doct> doctors;
	private ArrayAdapter<String> doctorAdapter;
	/**
	 * Its key is compared with each loaded doctor's key to pick the spinner's initial position.
	 */
	private Doct doct = new Doct();
	/**
	 * Key of the doctor whose name matches the spinner's selected text; it is sent as DoctorCode
	 * and stays null until a selection event fires.
	 */
	private String dectorcode;
	private String doctorname;

	private EditText et_visit_person; // 回访人
	private TextView tv_visit_person;

	/**
	 * Both are read from the launching intent on every onResume, before getData uses them.
	 */
	private String Id;
	private String Re_visit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initWidget looks up views, and setWidgetState must run
		// after initWidget because it uses the looked-up fields.
		super.setContentView(R.layout.activity_visitinfo);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initHeader();
		initWidget();
		setWidgetState();

	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.visit_info_title));
		// The left header image closes the screen without saving anything.
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void initWidget() {
		iv_visit_head = (RoundedImageView) findViewById(R.id.iv_visit_head);
		tv_visit_name = (TextView) findViewById(R.id.tv_visit_name);
		tv_visit_phone = (TextView) findViewById(R.id.tv_visit_phone);
		iv_visits_mobile = (ImageView) findViewById(R.id.iv_visits_mobile);
		sp_visit_doctor = (Spinner) findViewById(R.id.sp_visit_doctor);
		sp_visit_flag = (Spinner) findViewById(R.id.sp_visit_flag);

		tv_visit_flag = (TextView) findViewById(R.id.tv_visit_flag);
		tv_visit_doctor = (TextView) findViewById(R.id.tv_visit_doctor);

		et_visit_contact = (EditText) findViewById(R.id.et_visit_contact);
		et_visit_server = (EditText) findViewById(R.id.et_visit_server);
		et_visit_quality = (EditText) findViewById(R.id.et_visit_quality);
		et_visit_remark = (EditText) findViewById(R.id.et_visit_remark);
		tv_visit_contact = (TextView) findViewById(R.id.tv_visit_contact);
		tv_visit_server = (TextView) findViewById(R.id.tv_visit_server);
		tv_visit_quality = (TextView) findViewById(R.id.tv_visit_quality);
		tv_visit_remark = (TextView) findViewById(R.id.tv_visit_remark);

		bt_visit_update = (Button) findViewById(R.id.bt_visit_update);

		et_visit_person = (EditText) findViewById(R.id.et_visit_person);
		tv_visit_person = (TextView) findViewById(R.id.tv_visit_person);

	}

	@Override
	public void setWidgetState() {
		// The activity itself is the click handler; onClick dispatches on the view id.
		iv_visits_mobile.setOnClickListener(this);
		bt_visit_update.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Intent intent = getIntent();
		Id = intent.getStringExtra("Id");
		Re_visit = intent.getStringExtra("Re_visit");
		// The launching intent must carry a "Re_visit" extra, since equals is called on it
		// directly. "0" shows the editable widgets and hides the doctor text view; any other value
		// shows the read-only text views and hides the edit texts and the update button.
		if (Re_visit.equals("0")) {
			sp_visit_doctor.setVisibility(View.VISIBLE);
			sp_visit_flag.setVisibility(View.VISIBLE);
			tv_visit_doctor.setVisibility(View.GONE);
			et_visit_contact.setVisibility(View.VISIBLE);
			et_visit_server.setVisibility(View.VISIBLE);
			et_visit_quality.setVisibility(View.VISIBLE);
			et_visit_remark.setVisibility(View.VISIBLE);
			bt_visit_update.setVisibility(View.VISIBLE);
			et_visit_person.setVisibility(View.VISIBLE);

		} else {
			tv_visit_person.setVisibility(View.VISIBLE);
			tv_visit_contact.setVisibility(View.VISIBLE);
			tv_visit_server.setVisibility(View.VISIBLE);
			tv_visit_quality.setVisibility(View.VISIBLE);
			tv_visit_remark.setVisibility(View.VISIBLE);

			et_visit_person.setVisibility(View.GONE);
			et_visit_contact.setVisibility(View.GONE);
			et_visit_server.setVisibility(View.GONE);
			et_visit_quality.setVisibility(View.GONE);
			et_visit_remark.setVisibility(View.GONE);
			bt_visit_update.setVisibility(View.GONE);
			tv_visit_flag.setVisibility(View.VISIBLE);

		}
		// doctors is only assigned on a successful edit-mode load, so in read-only mode the record
		// is fetched again on every resume.
		if (doctors == null) {
			getData();
		}
		sp_visit_doctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Matches by display name and keeps scanning, so if two doctors share a name the
				// last one in the list supplies the key.
				for (Doct d : doctors) {
					if (d.getValue().equals(sp_visit_doctor.getSelectedItem())) {
						dectorcode = d.getKey();
						doctorname =d.getValue();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_visits_mobile:
			// Trimming makes a whitespace-only number count as empty, which shows a toast instead
			// of opening the dialer.
			String number = tv_visit_phone.getText().toString().trim();
			if (number == null || "".equals(number)) {
				ToastUtils.show(this, "没有电话号码");
			} else {
				CallPatient(number);
			}
			break;
		case R.id.bt_visit_update:
			String v_doctorname = sp_visit_doctor.getSelectedItem().toString();
			String v_Revisit = sp_visit_flag.getSelectedItem().toString();
			String v_persion = et_visit_person.getText().toString();
			String v_contact = et_visit_contact.getText().toString();
			String v_server = et_visit_server.getText().toString();
			String v_Quality = et_visit_quality.getText().toString();
			String v_note = et_visit_remark.getText().toString();

			// Doctor, visit flag, visit person and content are checked in this order, and only the
			// first missing one is reported. Service, quality and note may be empty. For example,
			// an empty person field with filled content shows the person toast and sends no
			// request.
			if (v_doctorname == null || "".equals(v_doctorname)) {
				ToastUtils.show(this, "治疗医生姓名不能为空");
			} else if (v_Revisit == null || "".equals(v_Revisit)) {
				ToastUtils.show(this, "是否已回访");
			} else if (v_persion == null || "".equals(v_persion)) {
				ToastUtils.show(this, "回访人不能为空");
			} else if (v_contact == null || "".equals(v_contact)) {
				ToastUtils.show(this, "回访内容不能为空");
			} else {
				UpdataData(v_doctorname, v_Revisit, v_persion, v_contact,
						v_server, v_Quality, v_note);
			}
			break;
		}
	}

	private void CallPatient(String phonenumber) {
		// ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
		// place the call.
		Uri uri = Uri.parse("tel:" + phonenumber);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	/*
	 * 获取患者回访数据
	 */
	private void getData() {
		DialogUtil.showProgressDialog(this);
		initjson();

		// map feeds the signature and json is the request body. They carry the same values, but
		// the page flag is the string "true" in the map and a boolean in the JSON.
		map.put("Id", Id);
		map.put("IsPageInformation", "true");

		json.addProperty("Id", Id);
		json.addProperty("IsPageInformation", true);
		// The signature is computed after every other map entry is in place, so it covers all of
		// them.
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(this).load("https://api.example/1.4.2/api/Patient/GetPatientInterview")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					// On a transport exception the dialog is closed with no message. Error codes
					// -1, 2, 3 and 4 show the server's ErrorMessage, 1 shows a fixed load-failure
					// toast, 0 fills the views, and any other code only closes the dialog.
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();

						} else {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this,
										"数据加载失败");
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 0:
								DialogUtil.closeProgressDialog();
								// The whole response object, not a nested field, is mapped onto
								// VisitInfo.
								Gson gson = new Gson();
								Type type = new TypeToken<VisitInfo>() {
								}.getType();
								VisitInfo visitInfo = gson.fromJson(result,
										type);
								String PatientImg = visitInfo.PatientImg;
								// The avatar comes from a second asynchronous request. The image
								// is only replaced when a bitmap arrives, so a failed download
								// leaves the layout's default.
								Ion.with(VisitInfoActivity.this)
										.load(PatientImg)
										.asBitmap()
										.setCallback(
												new FutureCallback<Bitmap>() {

													@Override
													public void onCompleted(
															Exception e,
															Bitmap bitmap) {
														if (bitmap != null) {
															iv_visit_head
																	.setImageBitmap(bitmap);
														}
													}
												});

								tv_visit_name.setText(visitInfo.PatientName);
								tv_visit_phone.setText(visitInfo.PatientTel);

								if (Re_visit.equals("0")) {
									int Revisit = visitInfo.IsReturn;
									// An IsReturn of 0 selects spinner index 0, and any other
									// value selects index 1; the text view gets the matching
									// label.
									if (Revisit == 0) {
										tv_visit_flag.setText("待回访");
										sp_visit_flag.setSelection(0);
									} else {
										tv_visit_flag.setText("已回访");
										sp_visit_flag.setSelection(1);
									}

									et_visit_person
											.setText(visitInfo.InterviewUser);

									sp_visit_doctor.getSelectedItem();
									et_visit_contact.setText(visitInfo.Content);
									et_visit_server.setText(visitInfo.Service);
									et_visit_quality.setText(visitInfo.Quality);
									et_visit_remark.setText(visitInfo.Note);

									// Assigning doctors here makes later onResume calls skip
									// getData.
									doctors = visitInfo.Doctor;
									ArrayList<String> strList = new ArrayList<String>();
									// position stays 0 when no key matches doct's key, so the
									// first doctor is preselected. When several keys match, the
									// last matching index wins.
									int position = 0;
									for (int i = 0; i < doctors.size(); i++) {
										String value = doctors.get(i)
												.getValue();
										strList.add(value);
										String key = doctors.get(i).getKey();
										if (key.equals(doct.getKey())) {
											position = i;
										}
									}
									doctorAdapter = new ArrayAdapter<String>(
											VisitInfoActivity.this,
											android.R.layout.simple_spinner_item,
											strList);
									doctorAdapter
											.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sp_visit_doctor.setAdapter(doctorAdapter);
									// Selecting a position fires the item-selected listener, which
									// is what fills dectorcode and doctorname.
									sp_visit_doctor.setSelection(position);
								} else {
									tv_visit_person
											.setText(visitInfo.InterviewUser);
									tv_visit_doctor
											.setText(visitInfo.DoctorName);
									tv_visit_contact.setText(visitInfo.Content);
									tv_visit_server.setText(visitInfo.Service);
									tv_visit_quality.setText(visitInfo.Quality);
									tv_visit_remark.setText(visitInfo.Note);
									// In read-only mode only the label is set, because the flag
									// spinner is not shown here.
									int Revisit = visitInfo.IsReturn;
									if (Revisit == 0) {
										tv_visit_flag.setText("待回访");
									} else {
										tv_visit_flag.setText("已回访");
									}
								}
								break;
							default:
								DialogUtil.closeProgressDialog();
								break;
							}
						}
					}
				});
	}

	/*
	 * 修改患者回访数据
	 */
	private void UpdataData(String doctname, String revisit, String person,
			String contact, String server, String quality, String note) {
		// Uses the same shared map and json fields as getData. The Id comes from the intent read
		// in onResume.
		DialogUtil.showProgressDialog(this);
		initjson();

		map.put("Id", Id);
		map.put("InterviewUser", person);
		// The spinner's text is compared with the "visited" label: a match sends 1 and any other
		// text sends 0. The value is a string in the signature map and an int in the JSON body.
		if (revisit.equals("已回访")) {
			map.put("IsReturn", "1");
		} else {
			map.put("IsReturn", "0");
		}
		map.put("Content", contact);
		map.put("Service", server);
		map.put("Quality", quality);
		// dectorcode is whatever the spinner listener last stored and may still be null if no
		// selection event has fired.
		map.put("DoctorCode", dectorcode);
		map.put("Note", note);

		json.addProperty("Id", Id);
		json.addProperty("InterviewUser", person);
		if (revisit.equals("已回访")) {
			json.addProperty("IsReturn", 1);
		} else {
			json.addProperty("IsReturn", 0);
		}
		json.addProperty("Content", contact);
		json.addProperty("Service", server);
		json.addProperty("Quality", quality);
		json.addProperty("DoctorCode", dectorcode);
		json.addProperty("Note", note);
		// Added last so the signature covers every field put into the map above.
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(this).load("https://api.example/1.4.2/api/Patient/SetPatientInterview")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					// Error handling matches getData's callback, except that success only reports
					// and closes.
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this,
										"数据加载失败");
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 0:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(VisitInfoActivity.this, "修改成功");
								// Finishing returns to the previous screen once the server reports
								// success, so the edited form is not shown again.
								finish();
								break;
							default:
								DialogUtil.closeProgressDialog();
								break;
							}
						}
					}
				});
	}

	protected void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call in onResume so each visible period is
		// reported as a session.
		MobclickAgent.onPause(this);
	}
}
