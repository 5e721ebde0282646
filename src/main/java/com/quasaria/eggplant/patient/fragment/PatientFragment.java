/*
 * Loads one patient's case notes and shows them in a pull-to-refresh list, with a header that
 * holds the patient's name, sex, age, total price and photo. onActivityCreated reads the patient
 * code from the fragment arguments, builds the header, attaches the adapter and requests page 1.
 * onRefresh goes back to page 1, and onLoadMore asks for the next page. getData posts a signed
 * JSON request built from stored login values, then branches on the response's ErrorCode to fill
 * the header and adapter, show a message, or send the user back to login. PageIndex is shared by
 * all of these paths.
 */
package com.quasaria.eggplant.patient.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quasaria.eggplant.patient.adapter.Adapter_Patient_Detail;
import com.quasaria.eggplant.patient.entity.CaseNotes;
import com.quasaria.eggplant.patient.entity.CaseNotesList;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PatientFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener {
	
	/**
	 * Argument keys. onActivityCreated reads the code, name, phone and image keys from the
	 * fragment's arguments bundle.
	 */
	public static final String PATIENT_FRAGMENT_CODE = "patient_fragment_code";
	public static final String PAT_PATIENT_NAME = "pat_fragment_name";//病人名称
	public static final String PAT_PATIENT_NUMBER_PHONE = "pat_fragment_number_phone";//病人电话
	public static final String PAT_PATIENT_HEAD_IMAGE = "pat_fragment_image";//病人头像
	public static final String PAT_PATIENT_HEAD_ID = "pat_fragment_Id";//病人id

	private String pat_fragment_name;
	private String pat_fragment_number_phone;
	private String pat_fragment_image;
	/**
	 * Sent as "PatientCode" in every request, so it picks whose case notes come back.
	 */
	private String PatientCode;
	private ImageView iv_fragment_patient_detail_head_edt;//顶部编辑按钮
	private RoundedImageView iv_fragment_patient_head_photo;// 头像
	private TextView tv_fragment_patient_detail_title_head_name;// 头部姓名
	private TextView tv_fragment_patient_detail_head_sex;// 头像侧性别
	private TextView tv_fragment_patient_detail_head_age;// 头像测年龄
	private TextView tv_fragment_patient_detail_head_TotalPrice;// 头像测总金额
	private TextView tv_fragment_patient_detail_head_TreatmentNum;// 头像测诊疗总数
	private TextView tv_fragment_patient_detail_head_text;
	private LinearLayout ll_medical_recode;
	/**
	 * After a successful response this holds that response's case-note list. onRefresh and
	 * onActivityCreated clear it.
	 */
	List<CaseNotesList> list = new ArrayList<CaseNotesList>();
	private Adapter_Patient_Detail adapter;
	/**
	 * One-based page number sent with each request. Every decrement is guarded by PageIndex > 1,
	 * so it never drops below 1.
	 */
	private int PageIndex = 1;
	private XListView lv_patient_fragment_detail;
	private CaseNotes caseNotes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_patient_detail, container,
				false);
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() must not be null here. A fragment created without an arguments bundle
		// would throw before any view is set up.
		PatientCode = getArguments().getString(PATIENT_FRAGMENT_CODE);
		pat_fragment_name = getArguments().getString(PAT_PATIENT_NAME);
		pat_fragment_number_phone = getArguments().getString(PAT_PATIENT_NUMBER_PHONE);
		pat_fragment_image = getArguments().getString(PAT_PATIENT_HEAD_IMAGE);
		// Resetting here makes a recreated view start again from page 1, not from a page left over
		// from earlier.
		list.clear();
		PageIndex = 1;
		lv_patient_fragment_detail=(XListView) getView().findViewById(R.id.lv_patient_fragment_detail);
		
		
		// The header is inflated with no parent, so its widgets are looked up on viewhead and not
		// on getView().
		View viewhead = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_patient_detail_head, null);
		
		iv_fragment_patient_head_photo=(RoundedImageView)viewhead.findViewById(R.id.iv_fragment_patient_head_photo);
		tv_fragment_patient_detail_title_head_name=(TextView)viewhead.findViewById(R.id.tv_fragment_patient_detail_title_head_name);
		tv_fragment_patient_detail_head_sex=(TextView)viewhead.findViewById(R.id.tv_fragment_patient_detail_head_sex);
		tv_fragment_patient_detail_head_age=(TextView)viewhead.findViewById(R.id.tv_fragment_patient_detail_head_age);
		tv_fragment_patient_detail_head_TotalPrice=(TextView)viewhead.findViewById(R.id.tv_fragment_patient_detail_head_TotalPrice);
		
		lv_patient_fragment_detail.addHeaderView(viewhead);
		
		adapter = new Adapter_Patient_Detail(getActivity());
		lv_patient_fragment_detail.setAdapter(adapter);
		// The first request for page 1 is sent before the pull listener and the pull flags are set
		// on the lines below.
		getData();
		
		
		lv_patient_fragment_detail.setXListViewListener(this);
		lv_patient_fragment_detail.setPullLoadEnable(true);
		lv_patient_fragment_detail.setPullRefreshEnable(true);
		
		

		
	}
	@Override
	public void onClick(View v){
		
		// Only the edit button's id has a case, and that case takes no action.
		switch(v.getId()){
			
			case R.id.iv_fragment_patient_detail_head_edt:

				
			break;
			
			
		
		}
		
		
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onRefresh() {
		// A refresh drops the held list and restarts paging, so the next request asks for page 1.
		list.clear();
		PageIndex = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request; a failed load steps PageIndex back, so
		// the next pull retries that page.
		PageIndex++;
		getData();
		// The same setFormat/getFormat pair also ends every callback branch. Here it runs right
		// after the request is queued, without waiting for the response.
		SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getActivity());
		SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getActivity(),
				lv_patient_fragment_detail);
	}
	
	
	/**
	 * 联网
	 */
	public void getData() {
		// The failure branch and every ErrorCode branch of the callback close this dialog.
		DialogUtil.showProgressDialog(getActivity());
		// The signature is built from this call's nonce and timestamp, so each request sends a
		// fresh set of all three.
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		JsonObject json = new JsonObject();
		json.addProperty("WorkerCode", PreferencesUtil.getPreferences(
				"DoctorCode", "", getActivity()));
		json.addProperty("WorkerName", PreferencesUtil.getPreferences(
				"DoctorName", "", getActivity()));
		json.addProperty("ToKenType", 0);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		// PageIndex is sent as a string, while PageSize is sent as the number 20.
		json.addProperty("PageIndex", "" + PageIndex);
		json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "",
				getActivity()));
		json.addProperty("PageSize", 20);
		json.addProperty("AccessToken", PreferencesUtil.getPreferences(
				"user_token", "", getActivity()));
		json.addProperty("HospitalCode", PreferencesUtil.getPreferences(
				"user_hoscode", "", getActivity()));
		json.addProperty("PatientCode", PatientCode);
		
		Ion.with(getActivity())
				.load("https://api.dental.example/1.4.2/api/Patient/GetCaseNotes_1_2")
				.setJsonObjectBody(json)// 设置请求体
				.asJsonObject()// 返回json类型的请求结果
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					// 联网失败或请求成功
					public void onCompleted(Exception e, JsonObject result) {
						// The response can arrive after the fragment has left its activity.
						// Returning here keeps the callback away from widgets and preferences that
						// need a context.
						if (getActivity() == null) {
							return;// 页面已被移除
						}
						// On a network failure the dialog is closed, the page number is rolled
						// back and the list's loading state is reset; no toast is shown.
						if (e != null) {
							DialogUtil.closeProgressDialog();
							if (PageIndex > 1) {
								PageIndex--;
							}
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getActivity(),
									lv_patient_fragment_detail);
						} else {

							// The response must contain ErrorCode. Its value picks the branch
							// below.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							// 成功
							case 0:
								DialogUtil.closeProgressDialog();
								Gson gson = new Gson();
								// The whole response object is deserialized into CaseNotes, so the
								// header fields and the list both come from its top-level
								// properties.
								Type type = new TypeToken<CaseNotes>() {
								}.getType();
								caseNotes = gson.fromJson(result,
										type);
									//名字
								if(caseNotes.Name==null){
									tv_fragment_patient_detail_title_head_name.setText("");
								}else{
									tv_fragment_patient_detail_title_head_name.setText(caseNotes.Name);
								}
									//性别（未填的为空）
									 if("0".equals(caseNotes.Sex)){
											tv_fragment_patient_detail_head_sex.setText("男");
									}else if("1".equals(caseNotes.Sex)){
											tv_fragment_patient_detail_head_sex.setText("女");
									}else{
										tv_fragment_patient_detail_head_sex.setText("");
									}
									//年龄（未填的为空）
								if(caseNotes.Age==null||"".equals(caseNotes.Age)){
									tv_fragment_patient_detail_head_age.setText("");
								}else{
									tv_fragment_patient_detail_head_age.setText(caseNotes.Age+"岁");
								}
								// A null or empty TotalPrice is shown as "0.0".
								if(!"".equals(caseNotes.TotalPrice)&&caseNotes.TotalPrice!=null){
									tv_fragment_patient_detail_head_TotalPrice.setText(caseNotes.TotalPrice);
								}else{
									tv_fragment_patient_detail_head_TotalPrice.setText("0.0");
									}
									// The photo loads asynchronously from the URL in
									// caseNotes.Image. A null bitmap leaves the current image in
									// place.
									String image=caseNotes.Image;
									Ion.with(getActivity())
											.load(image)
											.asBitmap()
											.setCallback(
													new FutureCallback<Bitmap>() {
														@Override
														public void onCompleted(
																Exception e,
																Bitmap result) {
															if (result != null) {
																iv_fragment_patient_head_photo
																		.setImageBitmap(result);
															}
														}
													});
								
								// The field is replaced with this page's notes, which are then
								// handed to the adapter's addrest.
								list = caseNotes.CaseNotesList;
								adapter.addrest(list,2);
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(),
										result.get("ErrorMessage").getAsString());
								break;
							// 账号已在其他机器登录
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(), "该账号已在别处登录");
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "",
										getActivity());
								PreferencesUtil.putPreferences("user_token", "",
										getActivity());
								PreferencesUtil.putPreferences("user_hoscode",
										"", getActivity());
								PreferencesUtil.putPreferences("DoctorCode", "",
										getActivity());
								PreferencesUtil.putPreferences("DoctorName", "",
										getActivity());
								startActivity(intent);
								getActivity().finish();
								break;
							// 返回值-1
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(),
										result.get("ErrorMessage").getAsString());
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(),
										result.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getActivity(),
										result.get("ErrorMessage").getAsString());
								break;
							// An unrecognised code only closes the progress dialog.
							default:
								DialogUtil.closeProgressDialog();
								break;
							}
							// Any nonzero code rolls back the page the same way the failure branch
							// does. For example, a load-more that raised PageIndex to 3 and got
							// code 1 sets it back to 2, while page 1 stays at 1.
							if (code != 0 && PageIndex > 1) {
								PageIndex--;
							}
							// This runs after every ErrorCode, including success, so the list's
							// loading state is reset either way.
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_10", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_10", getActivity(),
									lv_patient_fragment_detail);
						}
					}
				});
	}
	
}
