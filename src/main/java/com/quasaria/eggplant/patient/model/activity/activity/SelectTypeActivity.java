/*
 * Lets the user pick a case-template category in two levels, a first-level row and a second-level
 * row, and saves the choice to preferences. On each resume getDelete posts a signed JSON request
 * and keeps the returned first-level list. Tapping a row opens ModelDialog, a list dialog filled
 * from that list or from the children of the chosen first-level entry. onItemClick writes the pick
 * to the row text and to several preference keys. The header's right button saves the combined
 * label and the last picked id, then closes the page.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.model.activity.adatper.Adapter_Type_Dialog;
import com.quasaria.eggplant.patient.model.activity.entity.CaseLisr;
import com.quasaria.eggplant.patient.model.activity.entity.CaseModelTypeList;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 病例模板——选择类别（室）页
 */
public class SelectTypeActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private TextView tv_select_type_main;
	private TextView tv_select_type_sencod;
	private RelativeLayout rl_select_type_main;
	private RelativeLayout rl_select_type_sencod;

	/** 本页的类型 */
	public static String SELECT_TYPE = "select_type";

	/**
	 * Read from the intent extra, defaulting to 0; every switch on it acts only for 0.
	 */
	private int select_type;
	int width, height; // 屏幕宽度和高度
	/**
	 * Set false when the first-level dialog opens and true when the second-level one opens, so the
	 * second-level row opens only right after a first-level dialog.
	 */
	boolean isfirst = true; // 当为true时候是二级.false是一级
	Dialog dialog;
	Adapter_Type_Dialog adapter_type_dialog;
	ListView lv_select_type_dialog_case_right;
	public List<PCaseModelTypeList> PCaseModelTypeLis;
	/**
	 * Replaced by the children of the first-level entry picked in onItemClick; second-level picks
	 * index into this list.
	 */
	public List<CaseModelTypeList> CaseModelTypeList = new ArrayList<CaseModelTypeList>(); // 第二级
	/**
	 * Id of the most recent pick at either level; the save button stores it as the category id.
	 */
	private String Id;
	/**
	 * Position of the last first-level pick (0 until one is made); ModelDialog uses it to choose
	 * which child list to show.
	 */
	int clickposition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_type);

		select_type = getIntent().getIntExtra(SELECT_TYPE, 0);

		initHeader();

		initWidget();

		setWidgetState();

		switch (select_type) {
		case 0:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		switch (select_type) {
		case 0:
			// Runs on every resume, so the first-level list is fetched again each time the page
			// returns to the front.
			getDelete(); // 加载病历模板类别
			break;
		default:
			break;
		}
	}

	// 在这里进行头部的配置
	@Override
	public void initHeader() {
		inittHeaderWidget();

		switch (select_type) {
		case 0:
			this.setTitle(getString(R.string.select_type));
			break;

		default:
			break;
		}
		this.addIMGLeftListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (select_type) {
				case 0:
					finish();
					break;
				}
			}
		});
		this.addBtnRightTextListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (select_type) {
				case 0: {
					
					String result=null;
					// With no second-level text only the trimmed first-level label is saved;
					// otherwise both are joined, e.g. "A" and "B" give "A>B".
					if (tv_select_type_sencod.getText().equals("")) {
						result = tv_select_type_main.getText().toString().trim();
					} else {
						result = tv_select_type_main.getText() + ">" + tv_select_type_sencod.getText();

					}
					PreferencesUtil.putPreferences(Eggplant.CONTEXT,result,getApplicationContext());
					// Whichever level was picked last supplies this id.
					PreferencesUtil.putPreferences(Eggplant.CATEGORY_ID,Id,getApplicationContext());
					finish();
					break;
				}
				}
			}

		}, "保存");
	}

	@Override
	public void initWidget() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels; // 宽度和高度
		rl_select_type_main = (RelativeLayout) findViewById(R.id.rl_select_type_main);
		tv_select_type_main = (TextView) findViewById(R.id.tv_select_type_main);
		rl_select_type_sencod = (RelativeLayout) findViewById(R.id.rl_select_type_sencod);
		tv_select_type_sencod = (TextView) findViewById(R.id.tv_select_type_sencod);

	}

	@Override
	public void setWidgetState() {
		rl_select_type_main.setOnClickListener(this);
		rl_select_type_sencod.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_select_type_main:
			// Still null until getDelete has parsed a successful response, so taps before then do
			// nothing.
			if (PCaseModelTypeLis == null) {
				break;
			}
			isfirst = false;
			ModelDialog();
			break;
		case R.id.rl_select_type_sencod:
			// Only allowed after the first-level dialog; the flag is then flipped so a second tap
			// shows the toast.
			if (isfirst == false) {
				isfirst = true;
				ModelDialog();
			} else {
				ToastUtils.show(getApplicationContext(), "请先选择一级");
			}
			break;

		}
	}

	public void getDelete() {
		showProgressDialog(this);
		initjson();
		// The signature is built from the map that initjson prepares and is added to the request
		// body before sending.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Log.d("json", json.toString());
		Ion.with(this)
				.load("https://api.example/1.4.2/api/CaseModel/CaseTemplateTypes")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// The progress dialog is closed on both paths; on failure the previous
						// list is left unchanged.
						if (e != null) {
							closeProgressDialog();
						} else {
							closeProgressDialog();
							
							Log.d("delete", "" + result);
							// Code 0 is parsed; -1 to 4 go to RrsultCode.Getcode; any other code
							// is ignored.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<CaseLisr>() {
								}.getType();
								CaseLisr register = gson.fromJson(result, type);
								// Only the first-level list is kept; second-level lists stay
								// nested inside each entry.
								PCaseModelTypeLis = register.PCaseModelTypeList;

								break;
							case -1:
							case 1:
							case 2:
							case 3:
							case 4:
								RrsultCode.Getcode(code, SelectTypeActivity.this,result);
								break;
							}
						}
					}
				});
	}

	public void ModelDialog() {
		// The first-level row's height is used as the height of one list item when sizing the
		// dialog.
		int high = rl_select_type_main.getHeight();
		dialog = new Dialog(this, R.style.popupDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(this).inflate(
				R.layout.select_type_dialog_case, null);
		lv_select_type_dialog_case_right = (ListView) view
				.findViewById(R.id.lv_select_type_dialog_case_right);

		adapter_type_dialog = new Adapter_Type_Dialog(this);
		lv_select_type_dialog_case_right.setAdapter(adapter_type_dialog);
		// The second level shows the children of PCaseModelTypeLis at clickposition; the first
		// level shows the whole list.
		if (isfirst != false) {
			adapter_type_dialog.addrest1(PCaseModelTypeLis.get(clickposition).CaseModelTypeList, 1);
		} else {
			adapter_type_dialog.addrest(PCaseModelTypeLis, 0);
		}

		lv_select_type_dialog_case_right.setOnItemClickListener(this);
		// 这里是设置Dialog出现的位置

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 0;
		int i;
		if (isfirst != false) {
			// The window is placed so it ends at the screen bottom: height 1920, 3 items of 100 px
			// give y 1620 and height 300.
			lp.y = height - PCaseModelTypeLis.get(clickposition).CaseModelTypeList.size()*high;
			lp.height=PCaseModelTypeLis.get(clickposition).CaseModelTypeList.size()*high;
			// The content height is capped at five rows: 8 items of 100 px give a 500 px view
			// inside an 800 px window.
			if(PCaseModelTypeLis.get(clickposition).CaseModelTypeList.size()*high> high*5){
				i=high*5;
			}else{
				i=PCaseModelTypeLis.get(clickposition).CaseModelTypeList.size()*high;
			}
		} else {
			lp.y = height - PCaseModelTypeLis.size()*high;
			lp.height=PCaseModelTypeLis.size()*high;
			if(PCaseModelTypeLis.size()*high> high*5){
				i=high*5;
			}else{
				i=PCaseModelTypeLis.size()*high;
			}
		}
		
		lp.width = width; // 宽度
		window.setAttributes(lp);
		// The content view gets the full screen width and the capped height i.
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, i));

		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 只记录一级的位置，二级列表按它来取
		if (isfirst == false) {
			// Only first-level positions are kept, since the second-level list is looked up
			// through them.
			clickposition = position;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (isfirst != false) {
			tv_select_type_sencod.setText(CaseModelTypeList.get(position).CaseModelTypeName);
			Id=CaseModelTypeList.get(position).CaseModelTypeId;
			PreferencesUtil.putPreferences(Eggplant.DETAIL_ID, Id, getApplicationContext());
			// The second-level position is saved as flag 0 for the first item, 1 for the second,
			// and -1 for all others.
			switch (position) {
			
			case 0:
				PreferencesUtil.putPreferences(Eggplant.CACE_FLAG, 0, getApplicationContext());
				break;
			case 1:
				PreferencesUtil.putPreferences(Eggplant.CACE_FLAG, 1, getApplicationContext());
				break;
			default:
				PreferencesUtil.putPreferences(Eggplant.CACE_FLAG, -1, getApplicationContext());
				break;
			}
		} else { // 当false 为0时候点击的
			tv_select_type_main.setText(PCaseModelTypeLis.get(position).CaseModelTypeName);
			// A new first-level pick clears any earlier second-level label, since it belonged to a
			// different child list.
			tv_select_type_sencod.setText("");
			CaseModelTypeList = PCaseModelTypeLis.get(position).CaseModelTypeList;
			// The second-level row is hidden for these two first-level names and shown for all
			// others.
			if ("系统模板".equals(PCaseModelTypeLis.get(position).CaseModelTypeName)
					|| "我的模板".equals(PCaseModelTypeLis.get(position).CaseModelTypeName)) {
				rl_select_type_sencod.setVisibility(View.GONE);
			} else {
				rl_select_type_sencod.setVisibility(View.VISIBLE);
			}
			Id=PCaseModelTypeLis.get(position).CaseModelTypeId;
			// Position 0 saves type "2"/2, position 1 saves "0"/0, and any later position saves
			// "1"/1, as a string key and an int key.
			switch (position) {
			case 0:
				PreferencesUtil.putPreferences(Eggplant.CATEGORY_TYPE, "2", getApplicationContext());
				PreferencesUtil.putPreferences(Eggplant.MODEL_TYPE, 2, getApplicationContext());
				break;
			case 1:
				PreferencesUtil.putPreferences(Eggplant.CATEGORY_TYPE, "0", getApplicationContext());
				PreferencesUtil.putPreferences(Eggplant.MODEL_TYPE, 0, getApplicationContext());
				break;
			default:
				PreferencesUtil.putPreferences(Eggplant.CATEGORY_TYPE, "1", getApplicationContext());
				PreferencesUtil.putPreferences(Eggplant.MODEL_TYPE, 1, getApplicationContext());
				break;
			}
			// The first-level id is also written under PATIENT_ID, along with the picked position.
			PreferencesUtil.putPreferences(Eggplant.PATIENT_ID, Id,getApplicationContext());
			PreferencesUtil.putPreferences(Eggplant.CASE_SELECT_POSITION, position,getApplicationContext());
		}

	}

}
