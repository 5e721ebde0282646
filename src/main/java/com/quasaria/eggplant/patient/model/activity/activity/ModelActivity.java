/*
 * Shows one case template as nine rows, a title row followed by eight record sections, and lets
 * the user view, add, edit, delete or use it. The "current" intent extra sets the mode: 0 views a
 * stored template, 1 starts from blank rows, and 2 views one that can be switched into editing.
 * The mode picks the title, the right-button label and which button row SetStatue shows. Stored
 * templates are fetched, deleted and saved through signed JSON requests, each built on the
 * inherited map and json fields after initjson(). caseItemLists is the shared state: the adapter
 * shows it, getContent writes into it, and getAddModel sends it by row index, so its row order is
 * fixed.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.model.activity.adatper.Adapter_Model;
import com.quasaria.eggplant.patient.model.activity.entity.CaseDetail;
import com.quasaria.eggplant.patient.model.activity.entity.CaseItemList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ModelActivity extends BaseActivity implements OnClickListener{
	/**
	 * Category id from the intent, used for saving only when no category id is stored in
	 * preferences.
	 */
	private String CaseModelTypeId;

	private int pos;
	private int position;
	/**
	 * Keys of the intent extras read in onCreate; CASE_MODEL_TYPE defaults to 2, and CURRESNT and
	 * IS_MANAGER default to 0, when absent.
	 */
	public static final String MODEL_ID = "model_id";
	public static final String CURRESNT = "current";
	public static final String CASE_TYPE="case_type";
	public static final String CASE_MODEL_ID="CaseModelTypeId";
	public static final String CASE_MODEL_TYPE="Type";
	public static final String IS_MANAGER="is_manager";
	
	private int Type; //模板类型
	
	private String model_id;
	private String case_type;
	/**
	 * Screen mode: 0 view, 1 add, 2 update; pressing the edit button changes it to 0 so that the
	 * header button saves.
	 */
	private int currenttype;
	private String currentid;
	/**
	 * Set to 2 only by save-and-use; after a successful save, 1 opens the selection screen and any
	 * other value broadcasts the rows.
	 */
	private int isaddmodel=1; //点击保存 为 1
	/**
	 * When 1, state 1 hides every button row; it is also forwarded to the selection screen as
	 * "select_case_type".
	 */
	private int is_manager=0;
	private int before=0;
	/**
	 * Read only while currenttype is 0: 1 makes the header button save instead of broadcasting.
	 */
	private int isbianji=0; //是否点击编辑
	/**
	 * Read only in mode 2: the first header press sets it to 1 and the second press saves.
	 */
	private int isbiaji1=0; // 点击编辑 为 1
	private LinearLayout ll_detail_delete;
	private Button btn_model_delete;
	private Button btn_model_edt;
	private Button btn_model_save_use;
	private Button btn_model_delete_all;
	private LinearLayout ll_detail_save_use;
	private LinearLayout ll_detail_button;
	ListView lv_activity_model;
	Adapter_Model adapter_model;
	/**
	 * Index 0 holds the template title; indices 1 to 8 hold ZS, XBS, JWS, JC, XGJC, ZD, ZLJH and
	 * ZL, in the order getAddModel maps them.
	 */
	List<CaseItemList> caseItemLists =new ArrayList<CaseItemList>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model);
		model_id=getIntent().getStringExtra(MODEL_ID);
		CaseModelTypeId=getIntent().getStringExtra(CASE_MODEL_ID);
		Type=getIntent().getIntExtra(CASE_MODEL_TYPE, 2);
		currenttype=getIntent().getIntExtra(CURRESNT, 0);
		is_manager=getIntent().getIntExtra(ModelActivity.IS_MANAGER, 0);
		// currenttype must be read before initHeader and initWidget, since both branch on it.
		initHeader();
		initWidget();
		setWidgetState();
		// In add mode the rows are built locally with empty content and -1 type and mode type;
		// their labels follow the index order getAddModel uses for the request keys.
		if(currenttype==1){
			for (int i = 0; i < 9; i++) {
				CaseItemList itemList=new CaseItemList();
				switch (i) {
				case 0:
					itemList.setTypeName("模板名称");
					break;
				case 1:
					itemList.setTypeName("主诉");
					break;
				case 2:
					itemList.setTypeName("现病史");
					break;
				case 3:
					itemList.setTypeName("既往史");
					break;
				case 4:
					itemList.setTypeName("检查");
					break;
				case 5:
					itemList.setTypeName("X光检查");
					break;
				case 6:
					itemList.setTypeName("诊断");
					break;
				case 7:
					itemList.setTypeName("治疗计划");
					break;
				case 8:
					itemList.setTypeName("治疗");
					break;
				}
				itemList.setContent("");
				itemList.setType(-1);
				itemList.setModeType(-1);
				caseItemLists.add(itemList);
			}	
			adapter_model.adddrest(caseItemLists, currenttype);
		}else{
			// Other modes fetch the stored template, so rows appear only after the asynchronous
			// response.
			getDataDetail();
		}
		
	}
	@Override
	public void initHeader() {
		inittHeaderWidget();
		switch (currenttype) {
		case 0:
			setTitle(getString(R.string.case_model_detail));
			break;
		case 1:
			setTitle(getString(R.string.add_model_case));
			break;
		case 2:
			setTitle(getString(R.string.update_model_detail));
			break;

		default:
			break;
		}
		// The header back icon does what the back key does: it clears the stored category and
		// opens the selection screen.
		addIMGLeftListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SeleceCase();
			}
		});
		addBtnRightTextListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example routes: mode 0 not editing uses the template as is, mode 0 after the
				// edit button saves, mode 1 always saves, and mode 2 enables editing on the first
				// press and saves on the second.
				switch (currenttype) {
				case 0:
					switch (isbianji) {
					case 0:
						Intent intent=new Intent();
						// Sends the current rows to receivers of "add_broadcast" without saving
						// anything.
						intent.putExtra("case_list", (Serializable)caseItemLists);
						intent.setAction("add_broadcast");
						sendBroadcast(intent);
						finish();
						break;
					case 1:
						getAddModel(); //编辑后的保存
						break;
					}
					break;
				case 1:
					// Resetting to 1 makes a successful save open the selection screen rather than
					// broadcast.
					isaddmodel=1;
					getAddModel();	
					break;
				case 2:
					switch (isbiaji1) {
					case 0:
						setTitleRight("保存");
						// Re-pushes the same rows with mode 1 and shows the state-1 buttons,
						// turning the view into an edit form without refetching.
						adapter_model.adddrest(caseItemLists, 1) ;
						SetStatue(1);
						isbiaji1=1;
						break;
					case 1:
							getAddModel();							
						break;
					}
					break;

				}
				
			}
		},"使用");
		switch (currenttype) {
		case 0:
			setTitleRight("使用");
			break;
		case 1:
			setTitleRight("保存");
			break;
		case 2:
			setTitleRight("编辑");
			break;
		}
	

	}

	@Override
	public void initWidget() {
		before=currenttype;
		lv_activity_model =(ListView) findViewById(R.id.lv_activity_model);
		btn_model_delete = (Button)findViewById(R.id.btn_model_delete);
		btn_model_edt = (Button)findViewById(R.id.btn_model_edt);
		ll_detail_button =  (LinearLayout)findViewById(R.id.ll_detail_button);
		ll_detail_delete = (LinearLayout)findViewById(R.id.ll_detail_delete);
		ll_detail_save_use =  (LinearLayout)findViewById(R.id.ll_detail_save_use);
		btn_model_save_use = (Button)findViewById(R.id.btn_model_save_use);
		btn_model_delete_all =(Button)findViewById(R.id.btn_model_delete_all);
		adapter_model =new Adapter_Model(ModelActivity.this);
		lv_activity_model.setAdapter(adapter_model);
		
		SetStatue(currenttype);
	}
	/**
	 * Shows one of three button rows: 0 shows ll_detail_button, 2 shows ll_detail_delete, and 1
	 * shows ll_detail_save_use unless is_manager is 1, in which case none is shown; other values
	 * change nothing.
	 */
	public void SetStatue(int type){
		switch (type) {
		case 0:
			ll_detail_button.setVisibility(View.VISIBLE);
			ll_detail_delete.setVisibility(View.GONE);
			ll_detail_save_use.setVisibility(View.GONE);
			break;
		case 1:
			if(1 == is_manager){
				ll_detail_button.setVisibility(View.GONE);
				ll_detail_delete.setVisibility(View.GONE);
				ll_detail_save_use.setVisibility(View.GONE);
			}else{
				ll_detail_button.setVisibility(View.GONE);
				ll_detail_delete.setVisibility(View.GONE);
				ll_detail_save_use.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			ll_detail_button.setVisibility(View.GONE);
			ll_detail_delete.setVisibility(View.VISIBLE);
			ll_detail_save_use.setVisibility(View.GONE);
			break;
		}
		
	}
	@Override
	public void setWidgetState() {
		btn_model_save_use.setOnClickListener(this);
		btn_model_delete.setOnClickListener(this);
		btn_model_edt.setOnClickListener(this);
		btn_model_delete_all.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Because isaddmodel starts at 1, this already holds on the first resume, so the rows are
		// pushed with mode 1 until save-and-use sets it to 2.
		if(isbianji==1||isbiaji1==1||isaddmodel==1){
			adapter_model.adddrest(caseItemLists, 1);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both delete buttons send the same delete request for model_id.
		case R.id.btn_model_delete:  
			getDelete();
			break;
		case R.id.btn_model_edt:
			// With currenttype 0 and isbianji 1 the next header press calls getAddModel; since
			// currenttype is no longer 1, that save includes model_id as Id.
			isbianji=1;
			currenttype=0;
			adapter_model.adddrest(caseItemLists, 1);
			SetStatue(1);
			setTitleRight("完成");
			break;
		case R.id.btn_model_delete_all: //删除
			getDelete();	
			break;
		case R.id.btn_model_save_use: //保存并使用
			// The value 2 makes a successful save broadcast the rows instead of opening the
			// selection screen.
			isaddmodel=2;
			getAddModel();
			break;
		}
		
	}
	/**
	 * Fetches the template with only Id and Signature. On ErrorCode 0 it appends nine rows to
	 * caseItemLists, a title row built from Title plus the eight section objects, and hands them
	 * to the adapter. ErrorCode -1 and 1 to 4 go to RrsultCode.Getcode, while other codes and
	 * request exceptions only close the progress dialog.
	 */
	public void getDataDetail(){
		showProgressDialog(this);
		initjson();
		map.put("Id", model_id);
		json.addProperty("Id", model_id);
		// The signature is computed over the entries in map, which mirror the json fields.
		json.addProperty("Signature", EncryptUtil.getSign1(map));	
		Log.d("json", json.toString());
		Ion.with(this).load("https://api.service.example/1.4.2/api/CaseModel/GetCaseTemplate").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if(e!=null)
					closeProgressDialog();
				else{
					closeProgressDialog();
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case -1:	
					case 1:
					case 2:
					case 3:
					case 4:
						RrsultCode.Getcode(code, ModelActivity.this, result);
						break;
					case 0:
						Gson gson=new Gson();
						TypeToken<CaseDetail> token=new TypeToken<CaseDetail>() {};
						Type type=token.getType();
						CaseDetail register=gson.fromJson(result, type);
						// This row order must match the order getAddModel reads back: title first,
						// then ZS to ZL.
						for (int i = 0; i < 9; i++) {
							switch (i) {
							case 0:
								CaseItemList itemList =new CaseItemList();
								itemList.setTypeName("模板名称");
								itemList.setContent(register.Title);
								itemList.setType(-1);
								itemList.setModeType(-1);
								caseItemLists.add(itemList);
								break;
							case 1:
								caseItemLists.add(register.ZS);
								break;
							case 2:
								caseItemLists.add(register.XBS);
								break;
							case 3:
								caseItemLists.add(register.JWS);
								break;
							case 4:
								caseItemLists.add(register.JC);
								break;
							case 5:
								caseItemLists.add(register.XGJC);
								break;
							case 6:
								caseItemLists.add(register.ZD);
								break;
							case 7:
								caseItemLists.add(register.ZLJH);
								break;
							case 8:
								caseItemLists.add(register.ZL);
								break;
							}
							
						}
				
						adapter_model.adddrest(caseItemLists, currenttype);
						break;
					}

				}				
			}
		});	
	}
	/**
	 * Deletes the template named by model_id; on ErrorCode 0 it goes through SeleceCase, and
	 * errors are handled as in getDataDetail.
	 */
	public void getDelete(){
		showProgressDialog(this);
		initjson();
		map.put("Id", model_id);
		json.addProperty("Id", model_id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));	
		Log.d("json", json.toString());
		Ion.with(this).load("https://api.service.example/1.4.2/api/CaseModel/DeleCaseTemplate").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if(e!=null)
					closeProgressDialog();
				else{
					closeProgressDialog();
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case -1:	
					case 1:
					case 2:
					case 3:
					case 4:
						RrsultCode.Getcode(code, ModelActivity.this, result);
						break;
					case 0:
						SeleceCase();	
						break;
					}

				}				
			}
		});	
	}
	/**
	 * Stores the trimmed text in the row at position; an index outside caseItemLists throws
	 * IndexOutOfBoundsException.
	 */
	public void getContent(String contentString,int position){
		contentString=contentString.trim();
		caseItemLists.get(position).setContent(contentString);
	}
	public String getContxt(int position){
		Log.d("hh", caseItemLists.toString()+"=="+position);
		return caseItemLists.get(position).getContent()=="" ?"":caseItemLists.get(position).getContent();
	}
	
	
	
	/**
	 * Builds the save request. Id is left out in add mode, and CaseModelTypeId and Type prefer the
	 * values stored in preferences over the intent values. Each section row goes into json as a
	 * serialized object, while map gets a flattened string for the signature. On success it clears
	 * the stored category values, then either broadcasts the rows or opens the selection screen,
	 * as isaddmodel decides, and finishes.
	 */
	public void getAddModel(){
		showProgressDialog(this);
		initjson();
		
		String id=PreferencesUtil.getPreferences(Eggplant.CATEGORY_ID, "", getApplicationContext());
		String modeltype = PreferencesUtil.getPreferences(Eggplant.CATEGORY_TYPE, "", getApplicationContext());
		Log.d("hhhhhhhh", id==""?CaseModelTypeId:id+"==="+id);
		if(currenttype!=1)
			map.put("Id", model_id);
	
		// A non-empty stored category id overrides the intent's CaseModelTypeId.
		if(!id.equals("")&&id != null)
			map.put("CaseModelTypeId", id==""||id==null?CaseModelTypeId:id);
		else
			map.put("CaseModelTypeId", CaseModelTypeId);
	
		// Example: an empty stored type with Type 2 sends "2", while a stored "5" would be sent
		// instead.
		map.put("Type", "".equals(modeltype) ?Type+"":modeltype);
		if(currenttype!=1)
			json.addProperty("Id", model_id);
		if(!id.equals("")&&id != null)
			json.addProperty("CaseModelTypeId", id==""||id==null?CaseModelTypeId:id);
		else
			json.addProperty("CaseModelTypeId", CaseModelTypeId);
		json.addProperty("Type", "".equals(modeltype)?Type+"":modeltype);
		Gson gs = new Gson();
		// The loop covers every row, but only indices 0 to 8 map to request fields.
		for(int m = 0; m < caseItemLists.size(); m++){
			
			String Json = gs.toJson(caseItemLists.get(m));			
			JsonParser parser = new JsonParser();
			JsonElement PatientList = parser.parse(Json);
			// 签名用的字段串
			String content = "";
			
			// Joins field names and values in a fixed order; for example, Content "pain", ModeType
			// -1, Type -1 and TypeName "主诉" give "ContentpainModeType-1Type-1TypeName主诉".
			for(int p = 0; p < 4; p++){
				switch (p) {
				case 0:
					content = "".equals(caseItemLists.get(m).Content) ? (content + "Content") : (content + "Content" + caseItemLists.get(m).Content);
					break;
				case 1:
					content = content + "ModeType" + caseItemLists.get(m).ModeType;
					break;
				case 2:
					content = content + "Type" + caseItemLists.get(m).Type;
					break;
				case 3:
					content = content + "TypeName" + caseItemLists.get(m).TypeName;
					break;
				}
				
			}
			
			switch (m) {
			case 0:
				// Row 0 goes out as a plain Title string rather than an object, and its signature
				// entry is the raw content.
				map.put("Title", caseItemLists.get(m).getContent() );
				json.addProperty("Title", caseItemLists.get(m).getContent());
				break;
			case 1:
				map.put("ZS", content);
				json.add("ZS", PatientList);
				break;
			case 2:
				map.put("XBS", content);
				json.add("XBS", PatientList);
				break;
			case 3:
				map.put("JWS", content);
				json.add("JWS", PatientList);
				break;
			case 4:
				map.put("JC", content);
				json.add("JC", PatientList);
				break;
			case 5:
				map.put("XGJC", content);
				json.add("XGJC", PatientList);
				break;
			case 6:
				map.put("ZD", content);
				json.add("ZD", PatientList);
				break;
			case 7:
				map.put("ZLJH", content);
				json.add("ZLJH", PatientList);
				break;
			case 8:
				map.put("ZL", content);
				json.add("ZL", PatientList);
				break;
			}
		}
		
		// The signature is added last, once every map entry is in place.
		json.addProperty("Signature", EncryptUtil.getSign1(map));	
		Log.d("json", json.toString());
		Ion.with(this).load("https://api.service.example/1.4.2/api/CaseModel/SetCaseTemplate").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if(e!=null)
					closeProgressDialog();
				else{
					closeProgressDialog();
					Log.d("delete", result+"");
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case -1:	
					case 1:
					case 2:
					case 3:
					case 4:
						RrsultCode.Getcode(code, ModelActivity.this, result);
						break;
					case 0:
						// Stored category values are cleared only on success, so a failed save
						// keeps them for the next attempt.
						PreferencesUtil.putPreferences(Eggplant.CATEGORY_TYPE, "", getApplicationContext());
						PreferencesUtil.putPreferences(Eggplant.CATEGORY_ID, "", getApplicationContext());
						
						if(ModelActivity.this.isaddmodel!=1){
							Intent intent=new Intent();
							intent.putExtra("case_list", (Serializable)caseItemLists);
							intent.setAction("add_broadcast");
							sendBroadcast(intent);
						}else{
							Intent intent1 = new Intent(ModelActivity.this, Select_Case_Model_Activity.class);
							intent1.putExtra("select_case_type", is_manager);
							intent1.putExtra(Select_Case_Model_Activity.SELECT_CASE_MODEL_STATUE, Select_Case_Model_Activity.RETURN_STATUE);
							ModelActivity.this.startActivity(intent1);
						}
						finish();
						break;
					}

				}				
			}
		});	
		
		
	}
	/**
	 * Clears the stored category id and type, opens the selection screen in return state with
	 * is_manager, and finishes; the back icon, the back key and a successful delete all use it.
	 */
	public void SeleceCase(){
		PreferencesUtil.putPreferences(Eggplant.CATEGORY_TYPE, "", getApplicationContext());
		PreferencesUtil.putPreferences(Eggplant.CATEGORY_ID, "", getApplicationContext());
		Intent intent1 = new Intent(ModelActivity.this, Select_Case_Model_Activity.class);
		intent1.putExtra("select_case_type", is_manager);
		intent1.putExtra(Select_Case_Model_Activity.SELECT_CASE_MODEL_STATUE, Select_Case_Model_Activity.RETURN_STATUE);
		startActivity(intent1);	
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean idBack;
		// The back key is consumed and routed to the selection screen; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				SeleceCase();
			idBack = true;
		} else {
			idBack = super.onKeyDown(keyCode, event);
		}
		return idBack;
	}
}
