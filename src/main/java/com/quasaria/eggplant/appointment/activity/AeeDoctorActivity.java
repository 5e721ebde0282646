/*
 * An activity that shows a list of selectable items fetched from the server, working in one of two
 * modes depending on whether a case title arrived in the launching intent. onCreate reads the
 * intent extras, builds the header and list, then asks UpdataTokenUtil to check the token; its
 * callback starts getDataTitle (case mode) or getData (appointment mode). The server response
 * fills the adapter, and getData also preselects items named in the incoming times extra. The
 * static lists seletelist, contextas and onseletelist hold the current selection. The Save button
 * joins them into strings and either broadcasts them back (appointment mode) or opens
 * PulishCaseActivity (case mode).
 */
package com.quasaria.eggplant.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.adapter.Adapter_see_doctor;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.appointment.entity.WorkContentList;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.PulishCaseActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A non-empty title extra selects case mode; otherwise the screen works as an appointment-item
 * picker.
 */
public class AeeDoctorActivity extends BaseActivity {
	
	/**
	 * Action of the broadcast sent by GoAddnewAppoint; a receiver must register for this exact
	 * string to get the chosen items.
	 */
	public static final String ACTION = "coom.new_add_appoint.yuyueshixiang"; 
	public static final String AACTION = "pushcase.casecategary.change";
	public static final String AEE_DOCOTOR_HEADER_IMG="aee_docotor_header_img";
	
	public static final String AEEDOCTOR_CASE_TITLE="aeedoctor_docttor_title";
	public static final String AEEDOCTOR_CASE_CONTENT="aeedoctor_docttor_content";
	public static final String AEEDOCTOR_CASE_FRIST_TITLE="aeedoctor_docttor_frist_title";
	public static final String AEEDOCTOR_CASE_DESCRIBLE="aeedoctor_docttor_describle";
	 /**
	  * These lists are static, so one copy is shared by every instance of this activity and
	  * outlives a single screen. seletelist holds chosen keys, contextas their display values, and
	  * onseletelist the preference keys that were set to 1.
	  */
	 public static List<String> seletelist = new ArrayList<String>();
	 public static List<String> onseletelist = new ArrayList<String>();
	 public static List<String> contextas = new ArrayList<String>();
	 private String contexts;
	Adapter_see_doctor adapter;
	ListView lv_see_doctor_listview ;
	List<String> list = new ArrayList<String>();
	public static final String AEE_DOCOTOR_FIRST = "aee_doctor_first";
	private String name;
	private String type;
	private String number;
	private String times;
	private String[] matters;
	private String matter;
	private String  data;
	private String time;
	private String first = "2";
	List<WorkContentList> WorkContent = new ArrayList<WorkContentList>();
	public static final String AEE_DOCOTOR_NUMBER = "aee_doctor_number";
	/**
	 * Selection count times 30, computed on save and sent as the add_docotor_long extra.
	 */
	private int timelong = 0;
	public static final String AEE_DOCOTOR_NAME = "aee_doctor_name";
	public static final String AEE_IMAGE = "image";
	public static final String AEE_DOCOTOR_TYPE = "aee_doctor_type";
	public static final String AEE_DOCOTOR_TIMES = "aee_doctor_times";
	public static final String AEE_DOCOTOR_DATA = "aee_doctor_data";
	public static final String AEE_DOCOTOR_TIME = "aee_doctor_time";
	public static final String AEE_DOCOTOR_ID = "aee_docotor_id";
	public static final String AEE_DOCOTOR_CODE = "aee_docotor_code";
	
	
	private String Id ;
	private String code ;
	private String image;
	private String aee_docotor_header_img;
	private String title;
	private String content;
	private String frist_title;
	private String describle;
	public List<CottomTtile> diseaseTypeList = new ArrayList<CottomTtile>();
	/**
	 * Chosen keys joined with "-"; only CaseType sends it.
	 */
	public String codelist ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_doctor);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// Drops selections left over from an earlier visit before new preselection can add to
		// them.
		seletelist.clear();
		contextas.clear();
		name = getIntent().getStringExtra(AEE_DOCOTOR_NAME);
		number = getIntent().getStringExtra(AEE_DOCOTOR_NUMBER);
		type = getIntent().getStringExtra(AEE_DOCOTOR_TYPE);
		times = getIntent().getStringExtra(AEE_DOCOTOR_TIMES);
		// Incoming items are separated by commas. Several go to matters and a single one to
		// matter, and getData matches them against item values. Parts are not trimmed, so "A, B"
		// gives " B", which matches only a value with that leading space.
		if(times != null && !"".equals(times)){
			if(times.contains(",")){
				 matters = times.split(",");
			}else{
				matter = times;
			}
				
		}else{
			seletelist.clear();
			contextas.clear();
		}
		
		data = getIntent().getStringExtra(AEE_DOCOTOR_DATA);
		time = getIntent().getStringExtra(AEE_DOCOTOR_TIME);
		Id = getIntent().getStringExtra(AEE_DOCOTOR_ID);
		code = getIntent().getStringExtra(AEE_DOCOTOR_CODE);
		aee_docotor_header_img = getIntent().getStringExtra(AEE_DOCOTOR_HEADER_IMG);
		
		title = getIntent().getStringExtra(AEEDOCTOR_CASE_TITLE);
		content = getIntent().getStringExtra(AEEDOCTOR_CASE_CONTENT);
		frist_title = getIntent().getStringExtra(AEEDOCTOR_CASE_FRIST_TITLE);
		describle = getIntent().getStringExtra(AEEDOCTOR_CASE_DESCRIBLE);
		
		initHeader();
		initWidget();
		setWidgetState();
		// The data request runs only from the token callback, so the list stays empty until
		// UpdataTokenUtil calls UpdataToken.
		if (title != null && !title.equals("")) {
			UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
			updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
				
				@Override
				public String UpdataToken(String ss) {
					getDataTitle();
					return ss;
				}
			});
			updataTokenUtil.IsTokenEfficacy(AeeDoctorActivity.this);
		} else {
			UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
			updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
				
				@Override
				public String UpdataToken(String ss) {
					getData();
					return ss;
				}
			});
			updataTokenUtil.IsTokenEfficacy(AeeDoctorActivity.this);
		}
		
		
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		// The same title test as onCreate picks both the header text and, below, which screen
		// leaving leads to.
		if (title != null && !title.equals("")) {
			setTitle(getString(R.string.public_setting));
		} else {
			setTitle(getString(R.string.see_doctor));
		}
		
		this.addIMGLeftListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				// Resets every remembered selection flag to 0 before leaving. In case mode leaving
				// goes through CaseType, which sends the contexts and codelist from the last save,
				// or null if nothing was saved.
				for(int i = 0 ;i< onseletelist.size();i++){
					PreferencesUtil.putPreferences(onseletelist.get(i), 0, getApplicationContext());
				}
				if (title != null && !title.equals("")) {
					CaseType();
				} else {
					for(int i = 0 ;i< onseletelist.size();i++){
						PreferencesUtil.putPreferences(onseletelist.get(i), 0, getApplicationContext());
					}
					finish();
				}
				
			}
		});
		
		this.addBtnRightTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving with nothing selected only shows a toast and stays on the screen.
				if(seletelist.size()>0 ){
					// For example, seletelist ["3","7"] gives timelong 60, and the loop below
					// makes times and codelist both "3-7".
					timelong = seletelist.size() *30;
					for(int i = 0 ;i< onseletelist.size();i++){
						PreferencesUtil.putPreferences(onseletelist.get(i), 0, getApplicationContext());
					}
					times = "";
					codelist = "";
					// The last element gets no trailing "-". Times now holds keys, not the display
					// values it held when it arrived.
					for(int i = 0 ; i <seletelist.size();i++){
						if( i == seletelist.size()-1){
							times = times + seletelist.get(i);
							String codes = seletelist.get(i);
							codelist = codelist  +  codes ;
						}else{
							times = times + seletelist.get(i) +"-";
							String codes = seletelist.get(i);
							codelist = codelist + codes + "-";
						}
					}
					
					// The static selection is cleared after being copied into strings, so a later
					// activity starts empty.
					seletelist.clear();
					contexts = "";
					// Display values are joined with commas, for example ["Checkup","Cleaning"]
					// gives "Checkup,Cleaning".
					for(int i = 0 ; i <contextas.size();i++){
						if( i == contextas.size()-1){
							contexts = contexts + contextas.get(i);
						}else{
							contexts = contexts + contextas.get(i) +",";
						}
					}
					contextas.clear();
					
					if (title != null && !title.equals("")) {
						CaseType();
					} else {
						GoAddnewAppoint();
					}
					
					
				}else{
					ToastUtils.show(getApplicationContext(), "请选择预约事项");
				}
				
			}
		}, "保存");
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the header's left image: reset the flags, then go to CaseType or
		// finish. The method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			for(int i = 0 ;i< onseletelist.size();i++){
				PreferencesUtil.putPreferences(onseletelist.get(i), 0, getApplicationContext());
			}
			if (title != null && !title.equals("")) {
				CaseType();
			} else {
				for(int i = 0 ;i< onseletelist.size();i++){
					PreferencesUtil.putPreferences(onseletelist.get(i), 0, getApplicationContext());
				}
				finish();
			}
		}
		return false;
	}

	@Override
	public void initWidget() {
		
		lv_see_doctor_listview = (ListView) findViewById(R.id.lv_see_doctor_listview);

		adapter = new Adapter_see_doctor(this);
		lv_see_doctor_listview.setAdapter(adapter);

	}

	@Override
	public void setWidgetState() {
		if(!"".equals(times) &&  times != null){
			
		}
		
	}

	@Override
	public void onClick(View v) {
		
		
	}
	
	
	/**
	 * Sends the booking details passed in, plus the new times, contexts and timelong, as extras of
	 * one broadcast, then closes. add_new_appoint_first is always "2".
	 */
	public void GoAddnewAppoint(){
		Intent intent = new Intent();
		intent.putExtra("add_new_appoint_first", "2");
		intent.putExtra("add_new_appoint_name",name);
		intent.putExtra("add_new_appoint_number", number);
		intent.putExtra("add_new_appoint_type", type);
		intent.putExtra("add_new_appoint_times", times);
		intent.putExtra("add_new_appoint_data", data);
		intent.putExtra("add_new_appoint_time", time);
		intent.putExtra("add_docotor_long",timelong + "");
		intent.putExtra("add_new_appoint_code",code);
		intent.putExtra("add_docotor_contexts",contexts);
		intent.putExtra("add_docotor_id", Id);
		intent.putExtra("add_new_appoint_header_img",aee_docotor_header_img);
		intent.setAction(ACTION);
		// Setting the package limits delivery of the broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * Opens PulishCaseActivity with the joined selection and the case fields received on entry,
	 * then finishes, so going back from there skips this screen.
	 */
	public void CaseType(){
		Intent intent = new Intent(getApplicationContext(), PulishCaseActivity.class);
		intent.putExtra("publish_case_content", contexts);
		intent.putExtra("publish_case_title", title);
		intent.putExtra("publish_case_code", codelist);
		intent.putExtra("publish_case_first_title", frist_title);
		intent.putExtra("publish_case_describle",describle);
		startActivity(intent);
		finish();
	}
	
	
	
	
	/**
	 * Posts a signed request for the patient's work-content list. map and json come from initjson
	 * in the base class. The signature is computed from map, where a null Id becomes "". json gets
	 * Id as it is.
	 */
	public void getData() {
		showProgressDialog(this);
		initjson();
		if(Id == null)
		{
			map.put("Id", "");
		}
		else
		{
			map.put("Id", Id);
		}
		
		map.put("IsPageInformation", "true");
		json.addProperty("Id", Id);
		json.addProperty("IsPageInformation", "true");
		// The signature must be computed after every map entry is in place, because
		// EncryptUtil.getSign1 reads map at this point.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext()).load("https://clinic-api.example/1.4.2/api/Booking/GetPatientBooking").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// On a network failure only the dialog is closed and nothing is shown to the user.
				if(e != null){
					closeProgressDialog();
				}else{
					// ErrorCode 0 is success. Codes -1 and 1 to 4 close the dialog and toast
					// ErrorMessage.
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case -1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 0:
						closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<Patient>() {
						}.getType();
						Patient register = gson.fromJson(result, type);
						// The parsed list replaces the field, and the adapter gets this same list
						// in every branch below.
						WorkContent = register.WorkContent;
						// Preselect the items passed in through the intent
						if(!"".equals(matter) && matter != null){
							for(int i = 0 ;i< WorkContent.size();i++){
								if(WorkContent.get(i).value.equals(matter)){
									PreferencesUtil.putPreferences("aee_doctor_selete" + WorkContent.get(i).key,1 , AeeDoctorActivity.this);
									onseletelist.add("aee_doctor_selete" + WorkContent.get(i).key);
									seletelist.add(WorkContent.get(i).key);
									
									contextas.add(WorkContent.get(i).value);
								}
							}
							adapter.addrest(WorkContent);
						}else if(matters != null && matters.length >0){
							for(int i =0;i<WorkContent.size();i++){
								for(int j = 0;j<matters.length;j++){
									if(WorkContent.get(i).value.equals(matters[j])){
										PreferencesUtil.putPreferences("aee_doctor_selete" + WorkContent.get(i).key,1 , AeeDoctorActivity.this);
										onseletelist.add("aee_doctor_selete" + WorkContent.get(i).key);
										seletelist.add(WorkContent.get(i).key);
										
										contextas.add(WorkContent.get(i).value);
									}
								}
							}
							adapter.addrest(WorkContent);
						}else{
							adapter.addrest(WorkContent);
						}
						break;
					case 1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 2:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 3:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 4:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					default:
						break;
					}
				}
				
			}
		});
	
	}
	
	
	/**
	 * Case mode: fetches the disease type list with only the fields initjson supplies plus the
	 * signature. The adapter gets the list together with the current title.
	 */
	public void getDataTitle() {
		showProgressDialog(this);
		initjson();
		
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load("https://clinic-api.example/1.4.2/api/CaseShare/GetDiseaseTypeList")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							closeProgressDialog();
						} else {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								closeProgressDialog();
								ToastUtils.show(AeeDoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 0:
								closeProgressDialog();
								Gson gson = new Gson();
								Type type = new TypeToken<CottomType>() {
								}.getType();
								CottomType register = gson.fromJson(result, type);
								diseaseTypeList = register.diseaseTypeList;
								adapter.addrestTitle(diseaseTypeList,title);
								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(AeeDoctorActivity.this,  result
										.get("ErrorMessage").getAsString());
								break;
							case 2:
								// Here code 2 only closes the dialog, without a toast.
								closeProgressDialog();
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(AeeDoctorActivity.this,  result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(AeeDoctorActivity.this,  result
										.get("ErrorMessage").getAsString());
								break;
							default:
								break;
							}
						}

					}
				});
	
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session timing is paired across onResume and onPause.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
