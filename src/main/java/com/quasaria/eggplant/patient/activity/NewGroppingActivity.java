/*
 * Lets the user name a new patient group and save it, together with a list of selected patients,
 * to a remote endpoint. The selected patients arrive through the static BeforeSelectPatient. That
 * method replaces the shared static list and refreshes the grid adapter. onCreate clears the list,
 * so a selection must be pushed after the activity is created. Saving first checks the name, then
 * runs a token check whose callback calls postDataSave, which posts a signed JSON body with Ion.
 * The response's ErrorCode decides whether to toast, return to GroppingActivity, or clear the
 * stored login and open LoginActivity.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.adapter.NewGroup_Adapter;
import com.quasaria.eggplant.patient.entity.PatientRelation;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class NewGroppingActivity extends BaseActivity {
	
    private EditText et_grouping_name;
    /**
     * Static so that the static BeforeSelectPatient can reach it; it is assigned in initWidget.
     */
    private static NewGroup_Adapter editGroup_adapter;
	private NoScrollView grd_edit_group_imageview;
    /**
     * Shared static selection: BeforeSelectPatient fills it and postDataSave reads it. Clearing it
     * in onCreate keeps a previous screen's choice out of a new group.
     */
    private static List<CommonPatient> selectPatient = new ArrayList<CommonPatient>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newgropping);
		
	    selectPatient.clear();
	    
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		
		initHeader();
		initWidget();
		setWidgetState();
	}
	@Override
	public void initHeader(){
		inittHeaderWidget();
		setTitle(getString(R.string.patient_new_gropping_title));
		addIMGLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final String groppingName = et_grouping_name.getText().toString().trim();
				// On a failed PhoneNumber.isHanziAll check, a toast describes the expected name
				// format and no request is made.
				if(!PhoneNumber.isHanziAll(groppingName)){
					ToastUtils.show(NewGroppingActivity.this, "患者标签名称为1-10位汉字，字母，数字字符");
				}else{
				UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		        // The save runs inside the token callback, so nothing is posted until
		        // IsTokenEfficacy calls this listener. The token is returned unchanged.
		        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
					
					@Override
					public String UpdataToken(String token) {						
				        postDataSave(groppingName);
						return token;
					}
				});
				updataTokenUtil.IsTokenEfficacy(NewGroppingActivity.this);
				}
			}
		}, "保存");
	}
	@Override
	public void initWidget() {
		et_grouping_name = (EditText) findViewById(R.id.et_grouping_name);
		grd_edit_group_imageview = (NoScrollView) findViewById(R.id.grd_edit_group_imageview);
		editGroup_adapter = new NewGroup_Adapter(this, 1);
		grd_edit_group_imageview.setAdapter(editGroup_adapter);
	}
	@Override
	public void setWidgetState() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	/**
	 * Builds the request twice over from the same data: a JSON body for the server and a flat
	 * string map used only to compute the Signature. PatientList is added to both only when
	 * patients are selected, so both stay in step.
	 */
	private void postDataSave(String groppingName){
		List<PatientRelation> patientRelations = new ArrayList<PatientRelation>();
		for(int j=0;j<selectPatient.size();j++){
			PatientRelation pr = new PatientRelation();
			pr.PatientCode = selectPatient.get(j).PatientCode;
			pr.PatientName = selectPatient.get(j).PatientName;
			patientRelations.add(pr);
		}
		Gson gs = new Gson();
		String PatientList = gs.toJson(patientRelations);
		JsonParser jsonParser = new JsonParser();
		// Parsed back into a tree so it can be attached to json as an array rather than as a
		// string.
		JsonElement jsonElement = jsonParser.parse(PatientList);
        initjson();
        if(patientRelations.size()>0){
        	// Flattens every patient into one string with no separators. For example, codes A1 and
        	// B2 with names X and Y give "PatientCodeA1PatientNameXPatientCodeB2PatientNameY".
        	String list = "";
			for (int i = 0; i < patientRelations.size(); i++) {
				list = list+"PatientCode"+patientRelations.get(i).PatientCode+"PatientName"+patientRelations.get(i).PatientName;
			}
			map.put("PatientList", "" + list);
        }
		map.put("RelationName", groppingName);
		if(selectPatient.size()>0){
        json.add("PatientList", jsonElement);
		}
		json.addProperty("RelationName", groppingName);
		// The signature is taken from map after RelationName is added, so it covers both keys that
		// were put into map.
		json.addProperty("Signature", EncryptUtil
				.getSign1(map));
		Ion.with(NewGroppingActivity.this).load("https://openapidoctor.example/1.4.2/api/Patient/AddNewRelation")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e,
							JsonObject result) {
						// On a network or parse error, only the progress dialog is closed and no
						// message is shown.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// Codes -1, 3 and 4 show the server's ErrorMessage, 1 shows a fixed
							// failure toast, and any other code does nothing.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(NewGroppingActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							// On success, the activity opens GroppingActivity and finishes.
							case 0:
								ToastUtils.show(NewGroppingActivity.this,
										"保存成功");
								Intent newintent = new Intent(
										NewGroppingActivity.this,
										GroppingActivity.class);
								startActivity(newintent);
								finish();
								break;
							case 1:
								ToastUtils.show(NewGroppingActivity.this,
										"数据加载失败");
								break;
							// Code 2 blanks the five stored login and doctor keys before sending
							// the user to LoginActivity, so the next screen starts logged out.
							case 2:
								ToastUtils.show(NewGroppingActivity.this,
										"该账号已在别处登录");
								Intent intent = new Intent(
										NewGroppingActivity.this,
										LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "",
										NewGroppingActivity.this);
								PreferencesUtil.putPreferences("user_token", "",
										NewGroppingActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", NewGroppingActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "",
										NewGroppingActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "",
										NewGroppingActivity.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								ToastUtils.show(NewGroppingActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(NewGroppingActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							default:
								break;
							}
						}
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the header's left icon and goes to the group list. The key event is
		// still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void main() {
		Intent intent = new Intent(NewGroppingActivity.this,
				GroppingActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Must only be called after initWidget has run, because the adapter it updates is assigned
	 * there. The given list itself becomes the shared selection, so later changes to it are seen
	 * by postDataSave.
	 */
	public static void BeforeSelectPatient(List<CommonPatient> select) {
		NewGroppingActivity.selectPatient.clear();
		NewGroppingActivity.selectPatient = select;
		editGroup_adapter.addrest(select, 1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent can time each visit to this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
