/*
 * Shows one patient's details inside its host activity and offers dial, SMS, new-appointment,
 * relation-page and delete actions. onActivityCreated looks up the views, attaches click listeners
 * and reads the patient code, name and id from the fragment arguments. Each onResume runs a token
 * check whose listener calls getData, which posts a signed JSON request and, on ErrorCode 0,
 * parses the body into the shared patient field and fills the views. onClick returns early while
 * patient is null, so every action waits for a successful load. DeleteItem posts a signed request
 * carrying only the id and finishes the host activity on success.
 */
package com.quasaria.eggplant.patient.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.activity.EditPatientActivity;
import com.quasaria.eggplant.patient.activity.RelationPatientPageActivity;
import com.quasaria.eggplant.patient.adapter.Adapter_Patient_Detail;
import com.quasaria.eggplant.patient.entity.CaseCommonCase;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.RoundedImageView;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Patient_Info_Fragment extends BaseFragment implements
		View.OnClickListener {
	private ImageView iv_fragment_call_mobile, iv_fragment_call_phone,
			iv_fragment_send_sms;
	private RoundedImageView riv_patientinfo_photo;
	/**
	 * Set only by a successful getData response; onClick returns while it is null, and EditPatient
	 * and NewAppoint read its fields directly, so they assume a load has finished.
	 */
	private CommonPatient patient;
	private CaseCommonCase patientInfo, register;
	/**
	 * PatientCode and Id come from the fragment arguments and build the signed request bodies;
	 * name holds the last loaded patient name.
	 */
	private String PatientCode, name, pat_fragment_name, pat_fragment_image,
			pat_fragment_number_phone, Id;

	private TextView tv_fragment_patient_info_name,
			tv_fragment_patient_info_sex, tv_fragment_patient_info_age,
			tv_fragment_patient_case, tv_fragment_patient_grouping,
			tv_fragment_patient_contact, tv_fragment_patient_phone,
			tv_fragment_patient_correlation, tv_fragment_patient_nocorrelation;

	private Button btn_patient_detail_new_appoint, btn_patient_detail_send_message;
	private RelativeLayout relation_item,rl_fragment_patient_intnet;
	/**
	 * Keys for the argument Bundle; onActivityCreated reads the values stored under
	 * PATIENT_FRAGMENT_CODE, PAT_PATIENT_NAME and PAT_PATIENT_HEAD_ID.
	 */
	public static final String PAT_PATIENT_NUMBER_PHONE = "pat_fragment_number_phone";
	public static final String PAT_PATIENT_HEAD_ID = "pat_fragment_Id";

	public static final String PAT_PATIENT_NAME = "pat_fragment_name";
	public static final String PATIENT_FRAGMENT_CODE = "patient_fragment_code";

	private Adapter_Patient_Detail adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the container attaches the view; the widgets are later found
		// through the activity, not through this returned view.
		return inflater.inflate(R.layout.fragment_patient_info, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run before setWidgetState because the listeners are attached to the
		// views it finds. Both run here because findViewById goes through getActivity(), whose
		// hierarchy now holds this fragment's layout.
		initHeader();
		initWidget();
		setWidgetState();
		// getArguments() must be non-null, so the fragment has to be created with a Bundle holding
		// these keys.
		PatientCode = this.getArguments().getString(PATIENT_FRAGMENT_CODE);
		pat_fragment_name = this.getArguments().getString(PAT_PATIENT_NAME);
		Id = this.getArguments().getString(PAT_PATIENT_HEAD_ID);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded on every resume, not once, so returning from edit or relation screens
		// shows fresh values. The token check runs first and its listener starts getData, then
		// returns json unchanged.
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil
				.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

					@Override
					public String UpdataToken(String json) {
						getData();
						return json;
					}
				});
		updataTokenUtil.IsTokenEfficacy(getActivity());

	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		// These lookups search the whole activity hierarchy, so each id must resolve to the
		// intended view there.
		tv_fragment_patient_info_name = (TextView) getActivity().findViewById(
				R.id.tv_fragment_patient_info_name1);
		tv_fragment_patient_info_sex = (TextView) getActivity().findViewById(
				R.id.tv_fragment_patient_info_sex1);
		tv_fragment_patient_info_age = (TextView) getActivity().findViewById(
				R.id.tv_fragment_patient_info_age1);
		tv_fragment_patient_case = (TextView) getActivity().findViewById(
				R.id.tv_fragment_patient_case);
		tv_fragment_patient_grouping = (TextView) getActivity().findViewById(
				R.id.tv_fragment_patient_grouping);
		tv_fragment_patient_contact = (TextView) getActivity().findViewById(
				R.id.tv_fragment_patient_contact);
		tv_fragment_patient_phone = (TextView) getActivity().findViewById(
				R.id.tv_fragment_patient_phone);
		iv_fragment_call_mobile = (ImageView) getActivity().findViewById(
				R.id.iv_fragment_call_mobile);
		iv_fragment_call_phone = (ImageView) getActivity().findViewById(
				R.id.iv_fragment_call_phone);
		iv_fragment_send_sms = (ImageView) getActivity().findViewById(
				R.id.iv_fragment_send_sms);
		btn_patient_detail_new_appoint = (Button) getActivity().findViewById(
				R.id.btn_patient_detail_new_appoint);
		btn_patient_detail_send_message = (Button) getActivity().findViewById(
				R.id.btn_patient_detail_send_message);
		riv_patientinfo_photo = (RoundedImageView) getActivity().findViewById(
				R.id.riv_patientinfo_photo1);
		tv_fragment_patient_correlation = (TextView) getActivity()
				.findViewById(R.id.tv_fragment_patient_correlation);
		tv_fragment_patient_nocorrelation = (TextView) getActivity()
				.findViewById(R.id.tv_fragment_patient_nocorrelation);
		relation_item = (RelativeLayout) getActivity().findViewById(
				R.id.rl_patientinfo_relation);
	}

	@Override
	public void setWidgetState() {
		iv_fragment_call_mobile.setOnClickListener(this);
		iv_fragment_call_phone.setOnClickListener(this);
		iv_fragment_send_sms.setOnClickListener(this);
		btn_patient_detail_new_appoint.setOnClickListener(this);
		btn_patient_detail_send_message.setOnClickListener(this);
		relation_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (patient == null) {
			return;
		}
		switch (v.getId()) {
		// Passes the patient's identity and link state to the relation page, then finishes the
		// host activity, so pressing back does not return here.
		case R.id.rl_patientinfo_relation:
			Intent relationIntent = new Intent(getActivity(),
					RelationPatientPageActivity.class);
			relationIntent.putExtra("name", patient.getPatientName());
			relationIntent.putExtra("headImg", patient.getImage());
			relationIntent.putExtra("userId", patient.getId());
			relationIntent.putExtra("IsCorrelation", patient.getIsCorrelation());
			relationIntent.putExtra("patientCode", patient.getPatientCode());
			relationIntent.putExtra("PatientName", patient.getPatientName());
			getActivity().startActivity(relationIntent);
			getActivity().finish();
			break;
		case R.id.btn_patient_detail_new_appoint:
			NewAppoint();
			break;
		// This button asks the user to confirm deleting the patient. The theme is set on the
		// activity before the dialog is built. A null negative listener only dismisses the dialog.
		case R.id.btn_patient_detail_send_message:

			getActivity().setTheme(R.style.app_dialog);
			// 创建一个AlertDialog构建器 （参数=此活动）
			new AlertDialog.Builder(getActivity())
					// 设置标题文本
					.setTitle("提示")
					// 设置消息文本
					.setMessage("确认删除该患者？")
					// 设置肯定按钮文本和监听器
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A linked patient, where IsCorrelation is the string "true", is not
							// deleted; a toast says to unlink on the web side first. Any other
							// value, null included, goes on to DeleteItem.
							if ("true".equals(patient.IsCorrelation)) {
								ToastUtils
										.show(getActivity(),
												"此患者已关联，若想删除该患者，请先到web端取消关联！");
							} else {
								DeleteItem();
							}
						}
					})
					// 设置否定按钮文字，无监听器
					.setNegativeButton("取消", null).show();
			break;
		case R.id.iv_fragment_send_sms:
			// SMS is sent only for a non-empty Tel; getData also hides this icon when Tel is
			// empty.
			if (!"".equals(patient.Tel) && patient.Tel != null) {
				Sendmessage(patient.Tel);
			}

			break;
		case R.id.iv_fragment_call_phone:
			// The call_phone icon dials Tel, which is also shown in tv_fragment_patient_phone; the
			// call_mobile icon dials Phone, which is shown in tv_fragment_patient_contact.
			CallPatient(patient.Tel);
			break;
		case R.id.iv_fragment_call_mobile:
			CallPatient(patient.Phone);
			break;
		default:
			break;
		}
	}

	// 获取患者详细信息的数据请求
	private void getData() {
		// map and json come from the base class and are prepared by initjson. map feeds
		// EncryptUtil.getSign1, and json is the body carrying the same Id and PatientCode plus
		// that Signature, so both must get identical values.
		initjson();

		map.put("Id", Id);
		map.put("PatientCode", PatientCode);

		json.addProperty("Id", Id);
		json.addProperty("PatientCode", PatientCode);
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		// Ion.with(this) ties the request to this fragment.
		Ion.with(this)
				.load("https://api.clinic.example/1.4.2/api/Patient/GetPatient_1_1")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A network or parse failure is ignored without a message, and the views
						// keep their previous values.
						if (null != e) {

						} else {
							// ErrorCode dispatch: -1, 3 and 4 show the server's ErrorMessage; 1
							// shows a generic load-failure toast; 2 means the account signed in
							// elsewhere and forces a logout; 0 fills the screen; other codes do
							// nothing.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(getActivity(),
										result.get("ErrorMessage").getAsString());
								break;
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<CommonPatient>() {
								}.getType();
								// Gson maps the whole response object onto CommonPatient, so the
								// response keys must match that class's field names.
								patient = gson.fromJson(result, type);
								name = patient.PatientName;
								tv_fragment_patient_info_name.setText(name);
								// Only the string "true" counts as linked; otherwise the link
								// label says not linked and the secondary label is hidden.
								if ("true".equals(patient.IsCorrelation)) {
									tv_fragment_patient_correlation
											.setText("已关联");
								} else {
									tv_fragment_patient_correlation
											.setText("未关联");
									tv_fragment_patient_nocorrelation
											.setVisibility(View.GONE);
								}
								// Sex code "0" shows male and "1" shows female; any other value,
								// null included, clears the field.
								if ("0".equals(patient.Sex)) {
									tv_fragment_patient_info_sex.setText("男");
								} else if ("1".equals(patient.Sex)) {
									tv_fragment_patient_info_sex.setText("女");
								} else {
									tv_fragment_patient_info_sex.setText("");
								}
								// A non-empty Age gets the years suffix appended, e.g. "35"
								// becomes "35岁".
								if (patient.Age != null
										&& !"".equals(patient.Age)) {
									tv_fragment_patient_info_age
											.setText(patient.Age + "岁");
								} else {
									tv_fragment_patient_info_age.setText("");
								}
								tv_fragment_patient_case
										.setText(patient.PatientCode);
								tv_fragment_patient_phone.setText(patient.Tel);
								tv_fragment_patient_contact
										.setText(patient.Phone);

								// The SMS and call_phone icons depend on Tel, and call_mobile on
								// Phone, so the dial and SMS actions appear only when there is a
								// number to use.
								if (patient.Tel != null
										&& !"".equals(patient.Tel)) {
									iv_fragment_send_sms
											.setVisibility(View.VISIBLE);
									iv_fragment_call_phone
											.setVisibility(View.VISIBLE);
								} else {
									iv_fragment_send_sms
											.setVisibility(View.GONE);
									iv_fragment_call_phone
											.setVisibility(View.GONE);
								}
								if (patient.Phone != null
										&& !"".equals(patient.Phone)) {
									iv_fragment_call_mobile
											.setVisibility(View.VISIBLE);
								} else {
									iv_fragment_call_mobile
											.setVisibility(View.GONE);
								}

								// Builds the group names joined by commas, then drops the trailing
								// comma. For ["A","B"] the loop gives "A,B," and substring(0, 3)
								// gives "A,B"; an empty list gives "".
								String relationName = "";
								for (int i = 0; i < patient.RelationName.size(); i++) {
									relationName += patient.RelationName.get(i)
											+ ",";
								}

								// 去掉末尾的逗号
								tv_fragment_patient_grouping
										.setText(relationName.isEmpty() ? ""
												: relationName.substring(
														0,
														relationName.length() - 1));

								// The photo loads from the patient.Image URL in a second
								// asynchronous request. A null bitmap, such as after a failed
								// load, leaves the current image in place.
								Ion.with(getActivity() )
										.load(patient.Image).asBitmap()
										.setCallback(new FutureCallback<Bitmap>() {

											@Override
											public void onCompleted(
													Exception e, Bitmap result) {
												if (result != null) {
													riv_patientinfo_photo
															.setImageBitmap(result);
												}

											}
										});

								break;
							case 1:
								ToastUtils.show(getActivity(),"数据加载失败");
								break;
							case 2:
								ToastUtils.show(getActivity(),"该账号已在别处登录");
								// Clears the stored uid, token, hospital code and doctor fields,
								// then opens the login screen and finishes this activity.
								Intent logoutIntent = new Intent(
										getActivity(),
										LoginActivity.class);
								PreferencesUtil.putPreferences(
										"user_uid", "", getActivity() );
								PreferencesUtil
										.putPreferences("user_token",
												"", getActivity());
								PreferencesUtil.putPreferences(
										"user_hoscode", "", getActivity() );
								PreferencesUtil.putPreferences(
										"DoctorCode", "", getActivity() );
								PreferencesUtil.putPreferences(
										"DoctorName", "", getActivity() );
								getActivity().startActivity(logoutIntent);
								getActivity().finish();
								break;
							case 3:
								ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(getActivity(),
										result.get("ErrorMessage").getAsString());
								break;
							default:
								break;
							}
						}
					}
				});
	}

	/**
	 * 删除患者
	 */
	public void DeleteItem() {
		// The progress dialog opens before the request; the exception branch and each of the codes
		// -1 to 4 close it.
		DialogUtil.showProgressDialog(getActivity());
		initjson();

		map.put("Id", Id);
		// Only Id is signed and sent, so the map and body hold the same single value.
		json.addProperty("Id", Id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(getActivity())
				.load("https://api.clinic.example/1.4.2/api/Patient/DelPatient")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {

						if (null != e) {
							DialogUtil.closeProgressDialog();
						} else {
							Log.d("result", "" + result);
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
								break;
							// On success a toast confirms the deletion and the host activity is
							// finished, returning to the screen beneath it.
							case 0:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(),"删除成功");
								Intent main_it = new Intent(getActivity(),
										MainActivity.class);
								main_it.putExtra("main_current", 2);
								getActivity().finish();
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
								break;
							default:
								break;
							}
						}
					}
				});
	}

	/**
	 * Shows the name passed in the arguments, before the loaded name replaces it.
	 */
	private void setInfo() {
		tv_fragment_patient_info_name.setText(pat_fragment_name);
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
	 * permission is needed.
	 */
	public void CallPatient(String phonenumber) {
		Intent it = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phonenumber);
		it.setData(data);
		startActivity(it);

	}

	/**
	 * Passes the loaded patient to the edit screen. A null BirthDate becomes "", and Sex becomes
	 * "0", "1" or "2", where "2" covers any unrecognised value. RelationName is cast to
	 * Serializable so the list can travel as an extra.
	 */
	public void EditPatient() {
		Intent intent = new Intent(getActivity(), EditPatientActivity.class);
		intent.putExtra("Id", patient.Id);
		intent.putExtra("PatientCode", patient.PatientCode);
		intent.putExtra("Image", patient.Image);
		intent.putExtra("PatientName", patient.PatientName);
		intent.putExtra("Tel", patient.Tel);
		intent.putExtra("RelationName", (Serializable) patient.getRelationName());
		if (patient.BirthDate == null) {
			intent.putExtra("Birthday", "");
		} else {
			intent.putExtra("Birthday", patient.BirthDate);
		}
		if ("0".equals(patient.Sex)) {
			intent.putExtra("Sex", "0");
		} else if ("1".equals(patient.Sex)) {
			intent.putExtra("Sex", "1");
		} else {
			intent.putExtra("Sex", "2");

		}
		startActivity(intent);
	}

	/**
	 * Opens the appointment screen with the flag "1" and this patient's name, Tel and photo. The
	 * code comes from the fragment arguments, not from the loaded patient.
	 */
	public void NewAppoint() {

		Intent intent = new Intent(getActivity(), Add_New_Appoint.class);
		intent.putExtra("add_new_appoint_first", "1");
		intent.putExtra("add_new_appoint_name", patient.PatientName);
		intent.putExtra("add_new_appoint_number", patient.Tel);
		intent.putExtra("add_new_appoint_code", PatientCode);
		intent.putExtra("add_new_appoint_header_img", patient.getImage());
		startActivity(intent);

	}

	/**
	 * ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number.
	 */
	public void Sendmessage(String number) {
		Uri smsToUri = Uri.parse("smsto://" + number);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		startActivity(mIntent);
	}
}
