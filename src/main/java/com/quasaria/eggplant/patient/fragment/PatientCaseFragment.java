/*
 * Shows one patient's case history: header views for name, sex, age, visit count, total price and
 * photo, and a pull-to-refresh list of case records. onActivityCreated reads the patient values
 * from the fragment arguments and wires the list. onResume starts a token check whose listener
 * calls getData, which posts a signed JSON request and fills the header views and adapter from the
 * reply. Refresh resets PageIndex to 1 and fetches again. Load-more and every finished request
 * hand a fixed path and the list to SimpleDataExample, and tapping a row opens a details screen
 * with that record's case code.
 */
package com.quasaria.eggplant.patient.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.activity.PatientDetailsActivity;
import com.quasaria.eggplant.patient.adapter.Adapter_Patient_Detail;
import com.quasaria.eggplant.patient.entity.CaseNotes;
import com.quasaria.eggplant.patient.entity.CaseNotesList;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 病患病历
 */
public class PatientCaseFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Page number sent with each request; onRefresh resets it to 1, and getData switches between
	 * the list and the empty-state image only while it is 1.
	 */
	private int PageIndex = 1;
	/**
	 * Argument key for the patient code that getData sends as PatientCode.
	 */
	public static final String PATIENT_FRAGMENT_CODE = "patient_fragment_code";

	/**
	 * The name, phone and image keys are read from the fragment arguments in onActivityCreated and
	 * kept in the fields below.
	 */
	public static final String PAT_PATIENT_NAME = "pat_fragment_name";
	public static final String PAT_PATIENT_NUMBER_PHONE = "pat_fragment_number_phone";
	public static final String PAT_PATIENT_HEAD_IMAGE = "pat_fragment_image";
	public static final String PAT_PATIENT_HEAD_ID = "pat_fragment_Id";

	/**
	 * These header views are found in the separately inflated fragment_patient_detail_head layout
	 * and are set by getData from the parsed reply.
	 */
	private TextView tv_fragment_patient_detail_title_head_name;
	private TextView tv_fragment_patient_detail_head_sex;
	private TextView tv_fragment_patient_detail_head_age;
	private TextView tv_fragment_patient_medical_TreatmentNum;
	private TextView tv_fragment_patient_detail_head_TotalPrice;
	private RoundedImageView iv_fragment_patient_head_photo;
	private TextView tv_fragment_patient_detail_head_text;
	private ImageView iv_fragment_patient_detail_head_edt;
	/**
	 * Empty-state image from the fragment's own layout, shown in place of the list when the first
	 * page has no records.
	 */
	private ImageView iv_fragment_patient_case_false;
	private LinearLayout ll_case_record;

	private XListView lv_patient_fragment_detail;
	/**
	 * Holds the records of the latest reply; getData replaces the whole list, and onItemClick
	 * looks up the tapped row in it.
	 */
	List<CaseNotesList> caseNotesLists = new ArrayList<CaseNotesList>();
	private CaseNotes caseNotes = null;
	private Adapter_Patient_Detail adapter;

	private String PatientCode;
	private String pat_fragment_name;
	private String pat_fragment_number_phone;
	private String pat_fragment_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_patient_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments must not be null here; a key that was not put in the arguments leaves its
		// field null.
		PatientCode = getArguments().getString(PatientCaseFragment.PATIENT_FRAGMENT_CODE);
		pat_fragment_name = getArguments().getString(PatientCaseFragment.PAT_PATIENT_NAME);
		pat_fragment_number_phone = getArguments().getString(PatientCaseFragment.PAT_PATIENT_NUMBER_PHONE);
		pat_fragment_image = getArguments().getString(PatientCaseFragment.PAT_PATIENT_HEAD_IMAGE);
		// Emptying the list before wiring the adapter ensures no stale records remain if the view
		// is created again.
		caseNotesLists.clear();
		lv_patient_fragment_detail = (XListView) getView().findViewById(R.id.lv_patient_fragment_detail);
		// The header layout is inflated with no parent, so its views exist only in this detached
		// tree that the fields below point into.
		View viewhead = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_patient_detail_head, null);
		iv_fragment_patient_head_photo = (RoundedImageView) viewhead.findViewById(R.id.iv_fragment_patient_head_photo);
		tv_fragment_patient_detail_title_head_name = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_detail_title_head_name);
		tv_fragment_patient_detail_head_sex = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_detail_head_sex);
		tv_fragment_patient_detail_head_age = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_detail_head_age);
		tv_fragment_patient_medical_TreatmentNum = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_medical_TreatmentNum);
		tv_fragment_patient_detail_head_TotalPrice = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_detail_head_TotalPrice);
		ll_case_record = (LinearLayout) viewhead.findViewById(R.id.ll_case_record);
		// Unlike the header views, the empty-state image is looked up in the fragment's root view.
		iv_fragment_patient_case_false=(ImageView) getView().findViewById(R.id.iv_fragment_patient_case_false);
		ll_case_record.setVisibility(View.VISIBLE);
		adapter = new Adapter_Patient_Detail(getActivity());
		lv_patient_fragment_detail.setAdapter(adapter);
		lv_patient_fragment_detail.setXListViewListener(this);
		// With both gestures enabled, XListView calls back onRefresh and onLoadMore through the
		// listener set above.
		lv_patient_fragment_detail.setPullLoadEnable(true);
		lv_patient_fragment_detail.setPullRefreshEnable(true);
		lv_patient_fragment_detail.setOnItemClickListener(this);
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {

	}

	@Override
	public void setWidgetState() {

	}

	public void onRefresh() {
			// Clearing the records and resetting to page 1 makes the reply count as a first page,
			// so the empty-state check runs again.
			caseNotesLists.clear();
			PageIndex = 1;
			getData();
	}

	public void onLoadMore() {
		// PageIndex stays unchanged and no request is sent; the fixed path, the activity and the
		// list are only passed to SimpleDataExample.
		SimpleDataExample.setFormat("/Patient/GetPatientList_1_10",getActivity());
		SimpleDataExample.getFormat("/Patient/GetPatientList_1_10",getActivity(),lv_patient_fragment_detail);
	}

	public void getData() {
		// initjson runs first, before the inherited map and json receive the request fields.
		initjson();
							// The same three values go into map and json, and map is signed into
							// json's Signature field, so the signature covers exactly what is
							// sent; page 1 is sent as the string "1" in both.
							map.put("PageIndex", PageIndex + "");
							map.put("PageSize", "20");
							map.put("PatientCode", PatientCode);
			json.addProperty("PageIndex", PageIndex + "");
			json.addProperty("PageSize", "20");
			json.addProperty("PatientCode", PatientCode);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		// Ion posts json to the endpoint and parses the reply as a JsonObject before calling back.
		Ion.with(getActivity())
				.load("https://api.example/1.4.2/api/Patient/GetPatientCaseList_1_2")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a network or parse failure the progress dialog is closed and the same
						// SimpleDataExample call as after a reply is made.
						if (e!=null){
							DialogUtil.closeProgressDialog();
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_10",getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_10",getActivity(),lv_patient_fragment_detail);
						}else {
							Log.d("caseresult",result+"");
							// The reply must carry ErrorCode; its value selects the branch below.
							int code = result.get("ErrorCode").getAsInt();

							switch (code) {
								case -1:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getActivity(), result
											.get("ErrorMessage").getAsString());
									break;
								case 0:// 接口调用成功
									DialogUtil.closeProgressDialog();
									// The TypeToken gives Gson the CaseNotes type, so reply fields
									// map onto its members by name.
									Gson gson = new Gson();
									Type type = new TypeToken<CaseNotes>() {
									}.getType();
									caseNotes = gson.fromJson(result, type);
									if (caseNotes.PatientName==null){
                                        tv_fragment_patient_detail_title_head_name.setText("");
                                    }else {
                                        tv_fragment_patient_detail_title_head_name.setText(caseNotes.PatientName);
                                    }

									// Sex "0" shows 男, "1" shows 女, and any other value, null
									// included, leaves the field blank.
									if ("0".equals(caseNotes.Sex)){
										tv_fragment_patient_detail_head_sex.setText("男");
									}else if ("1".equals(caseNotes.Sex)){
										tv_fragment_patient_detail_head_sex.setText("女");
									}else {
										tv_fragment_patient_detail_head_sex.setText("");
									}

									// An age of "35" is shown as "35岁"; null or empty shows
									// nothing.
									if (caseNotes.Age==null||"".equals(caseNotes.Age)){
										tv_fragment_patient_detail_head_age.setText("");
									}else {
										tv_fragment_patient_detail_head_age.setText(caseNotes.Age + "岁");
									}

									// A null or empty case count is shown as "0".
									if ("".equals(caseNotes.CaseNum)||caseNotes.CaseNum==null){
										tv_fragment_patient_medical_TreatmentNum.setText("0");
									}else {
										tv_fragment_patient_medical_TreatmentNum.setText(caseNotes.CaseNum + "");
									}

									// TotalPrice is set only when non-empty; otherwise the view
									// keeps its previous text.
									if (caseNotes.TotalPrice!=null&&!"".equals(caseNotes.TotalPrice)){
										tv_fragment_patient_detail_head_TotalPrice.setText(caseNotes.TotalPrice);
									}
								String image =	caseNotes.HeadImage;
									// The photo loads asynchronously; if loading fails the bitmap
									// is null and the current image stays.
									Ion.with(getActivity()).load(image).asBitmap()
											.setCallback(new FutureCallback<Bitmap>() {
												@Override
												public void onCompleted(Exception e, Bitmap result) {
													if (result != null) {
														iv_fragment_patient_head_photo.setImageBitmap(result);
													}
												}
											});

									// The reply's caseList replaces the held records, so
									// onItemClick always indexes the latest reply's rows.
									caseNotesLists = caseNotes.caseList;
									// Only a first-page reply toggles visibility: an empty
									// caseList after a refresh hides the list and shows the image.
									if (PageIndex == 1) {
										if (caseNotesLists.size() > 0) {
											lv_patient_fragment_detail.setVisibility(View.VISIBLE);
											iv_fragment_patient_case_false.setVisibility(View.GONE);
										} else {
											lv_patient_fragment_detail.setVisibility(View.GONE);
											iv_fragment_patient_case_false.setVisibility(View.VISIBLE);
										}
									}
								// This reply's records are passed to the adapter together with the
								// literal 1.
								adapter.addrest(caseNotesLists, 1);
									break;
								// Codes -1, 1, 3 and 4 each close the dialog and toast the
								// server's ErrorMessage.
								case 1:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getActivity(), result
											.get("ErrorMessage").getAsString());
									break;
								case 2:
									// Code 2 means the account is signed in elsewhere: the stored
									// user and doctor values are blanked, the login screen opens
									// and the host activity finishes.
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getActivity(),
											"该账号已在别处登录");
									Intent intent_login = new Intent(
											getActivity(),
											LoginActivity.class);
									PreferencesUtil.putPreferences("user_uid",
											"", getActivity());
									PreferencesUtil.putPreferences(
											"user_token", "", getActivity());
									PreferencesUtil.putPreferences(
											"user_hoscode", "", getActivity());
									PreferencesUtil.putPreferences("DoctorCode",
											"", getActivity());
									PreferencesUtil.putPreferences("DoctorName",
											"", getActivity());
									startActivity(intent_login);
									getActivity().finish();
									break;
								case 3:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getActivity(), result
											.get("ErrorMessage").getAsString());
									break;
								case 4:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getActivity(), result
											.get("ErrorMessage").getAsString());
									break;
								default:
									break;
							}
							// This runs after every parsed reply, whatever its ErrorCode.
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getActivity(),lv_patient_fragment_detail);
						}
					}

				});

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), PatientDetailsActivity.class);
		// Row positions are offset by one from caseNotesLists, so the record at position-1
		// supplies the CaseCode.
		i.putExtra("patient_detail", caseNotesLists.get(position-1).CaseCode);
		getActivity().startActivity(i);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume builds a new checker and sets the listener before IsTokenEfficacy runs, so
		// its callback can reach getData.
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				// The listener reloads the data and returns the token unchanged.
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());

	}
}
