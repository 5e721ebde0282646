/*
 * Shows one patient's appointment bookings in a paged list with pull-to-refresh and
 * pull-to-load-more, and fills the patient's name, sex, age and photo from the same response.
 * Resume, pull-down refresh and pull-up load-more each run UpdataTokenUtil.IsTokenEfficacy first,
 * and call getData only from its callback. getData posts a signed request for the page held in
 * PageIndex. Its callback replaces the adapter's rows on page 1 and appends them on later pages.
 * PageIndex is shared between these paths and the network callback, which steps it back when a
 * later page fails.
 */
package com.quasaria.eggplant.patient.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.Appoint;
import com.quasaria.eggplant.appointment.entity.AppointBooking;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.patient.adapter.PatientAppointAdapter;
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

public class PatientAppointFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * 1-based page number sent as PageIndex; refresh and resume reset it to 1, load-more raises
	 * it.
	 */
	private int PageIndex = 1;
	private XListView lv_patient_appointment_record;//病人预约记录
	private ImageView iv_fragment_patient_appoint_false;
	private PatientAppointAdapter patientAppointAdapter;
	/**
	 * After a successful response this holds only the page just received, because the callback
	 * assigns bookingList to it rather than appending.
	 */
	private List<AppointBooking> appointBookings =new ArrayList<AppointBooking>();
	private RoundedImageView riv_patientinfo_photo;
	/**
	 * Argument key under which the patient code must be passed in the fragment's Bundle.
	 */
	public static final String PATIENT_CODE = "patient_code";
	
	private TextView tv_fragment_patient_info_name;
	private TextView tv_fragment_patient_info_sex;
	private TextView tv_fragment_patient_info_age;
	private Button bt_fragment_appointment_sign;

	/**
	 * Patient code read from the arguments and sent as PatientCode on every request.
	 */
	private String code;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_patient_appointment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must be non-null here; a Bundle without this key leaves code null, and
		// null is then sent as PatientCode.
		code = getArguments().getString(PATIENT_CODE);
		initHeader();
		initWidget();
		setWidgetState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil() ;
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			
			@Override
			public String UpdataToken(String ert) {
				// On each resume the token is checked first, and data loads only from the
				// callback. That callback resets PageIndex to 1 and runs getData, so the list
				// reloads from the first page.
				appointBookings.clear();
				PageIndex = 1;
				getData();
				return ert;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());
		
		
	}
	@Override
	public void initHeader() {
		
	}

	@Override
	public void initWidget() {
		// These views are looked up through the activity, so the fragment's layout must already be
		// attached when onActivityCreated runs.
		lv_patient_appointment_record = (XListView)getActivity().findViewById(R.id.lv_patient_appointment_record);
		iv_fragment_patient_appoint_false = (ImageView)getActivity().findViewById(R.id.iv_fragment_patient_appoint_false);
		bt_fragment_appointment_sign = (Button) getActivity().findViewById(R.id.bt_fragment_appointment_sign);
		// The name, sex, age and photo views live in this separately inflated view, and the
		// response callback writes into them.
		View viewhead = LayoutInflater.from(getActivity()).inflate(R.layout.view_patient_info, null);
		riv_patientinfo_photo = (RoundedImageView)viewhead.findViewById(R.id.riv_patientinfo_photo);
		tv_fragment_patient_info_name = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_info_name);
		tv_fragment_patient_info_sex = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_info_sex);
		tv_fragment_patient_info_age = (TextView) viewhead.findViewById(R.id.tv_fragment_patient_info_age);
		
		// The cast requires the host to be PatientInfoActivity; any other host throws
		// ClassCastException here.
		patientAppointAdapter = new PatientAppointAdapter((PatientInfoActivity) getActivity());
		
		lv_patient_appointment_record.setAdapter(patientAppointAdapter);
		lv_patient_appointment_record.setXListViewListener(this);
		lv_patient_appointment_record.setPullLoadEnable(true);
		lv_patient_appointment_record.setPullRefreshEnable(true);
	}

	@Override
	public void setWidgetState() {
		
	}
	
	@Override
	public void onRefresh() {
		// Clearing and resetting before the token check makes getData request page 1, which the
		// callback treats as a full replace of the rows.
		appointBookings.clear();
		PageIndex =1;
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String ert) {
				getData();
				return ert;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());
	
		
	}
	
	@Override
	public void onLoadMore() {
		// The page number is raised before the request and lowered again on failure, so a failed
		// load-more retries that page on the next try.
		PageIndex++;
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String ert) {
				getData();
				return ert;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());
	}
	
	private void getData() {
		
				initjson();
				
				// The same three values go into map and json; map must be filled before getSign1
				// runs, because the Signature is computed from it.
				map.put("PatientCode",code );
				map.put("PageIndex",""+PageIndex);
				// Page size is fixed at 20 for every request.
				map.put("PageSize","20");
				
				
				json.addProperty("PatientCode",code );
				json.addProperty("PageIndex",""+PageIndex);
				json.addProperty("PageSize","20");
				json.addProperty("Signature", EncryptUtil.getSign1(map));
				Ion.with(getActivity()).load("https://api.example/1.4.2/api/Booking/GetPatientBookingListByCode").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a transport error result may be null, so the callback returns before
						// reading ErrorCode; it steps the page back here just as the non-zero
						// branch below does.
						if(e!=null){
							closeProgressDialog();
							if(PageIndex > 1) {
								PageIndex--;
							}
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(), lv_patient_appointment_record);
							return;
						}

						// This local code is the server's ErrorCode and shadows the patient code
						// field inside the callback.
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {
						case 0:
							closeProgressDialog();
							Gson gson = new Gson();
							Type type = new TypeToken<Appoint>() {}.getType();
							
							Appoint appoint = gson.fromJson(result, type);
							
							appointBookings = appoint.bookingList;
							
							tv_fragment_patient_info_name.setText(appoint.PatientName);
							
							// Sex "0" shows 男, "1" shows 女, and any other value shows blank; Age
							// "35" shows "35岁", while null or empty shows blank.
							if("0".equals(appoint.Sex)){
								tv_fragment_patient_info_sex.setText("男");
							}else if("1".equals(appoint.Sex)) {
								tv_fragment_patient_info_sex.setText("女");
							}else{
								tv_fragment_patient_info_sex.setText("");
							}
							if(appoint.Age == null || "".equals(appoint.Age)) {
								tv_fragment_patient_info_age.setText("");
							}else{
								tv_fragment_patient_info_age.setText(appoint.Age+"岁");
							}
							
							// Only page 1 chooses between the empty-state image and the list, and
							// only page 1 replaces the adapter's rows; later pages append, so an
							// empty later page changes nothing visible.
							if(PageIndex == 1) {
								if(appointBookings.size() == 0) {
									iv_fragment_patient_appoint_false.setVisibility(View.VISIBLE);
									lv_patient_appointment_record.setVisibility(View.GONE);
								}else{
									iv_fragment_patient_appoint_false.setVisibility(View.GONE);
									lv_patient_appointment_record.setVisibility(View.VISIBLE);
								}
								patientAppointAdapter.updateAppoint(appointBookings);
							}else{
								patientAppointAdapter.addAppoint(appointBookings);
							}
							
							
							// The photo is fetched after the rows are shown; a failed load gives a
							// null bitmap and leaves the current photo in place.
							Ion.with(getActivity()).load(appoint.Image).asBitmap().setCallback(new FutureCallback<Bitmap>() {
								
								@Override
								public void onCompleted(Exception e, Bitmap result) {
									if(result!= null) {
										riv_patientinfo_photo.setImageBitmap(result);
									}
								}
							});
							
							
							break;
						case 1:
							closeProgressDialog();
							ToastUtils.show(getActivity(), "数据加载失败");
							break;
						// Code 2 clears the stored user and doctor preferences, opens
						// LoginActivity and finishes the host activity.
						case 2:
							closeProgressDialog();
							ToastUtils.show(getActivity(), "该账号已在别处登录");
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							PreferencesUtil.putPreferences("user_uid","", getActivity());
							PreferencesUtil.putPreferences("user_token","", getActivity());
							PreferencesUtil.putPreferences("user_hoscode","", getActivity());
							PreferencesUtil.putPreferences("DoctorCode","", getActivity());
							PreferencesUtil.putPreferences("DoctorName","", getActivity());
							startActivity(intent);
							getActivity().finish();
							break;
						// Codes 3, 4 and -1 show the server's ErrorMessage; any code not listed in
						// the switch shows nothing.
						case 3:
							closeProgressDialog();
							ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
							break;
						case 4:
							closeProgressDialog();
							ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
							break;
						case -1:
							closeProgressDialog();
							ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
							break;
						}
						// Page 1 is never stepped back, so a failed refresh stays at page 1; a
						// failed request for page 3 leaves PageIndex at 2.
						if(code != 0 && PageIndex > 1) {
							PageIndex--;
						}
						// These two calls run after every response that reaches the switch,
						// success or error, matching the transport-error path.
						SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
						SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(), lv_patient_appointment_record);
					}
				});

	}
	
}
