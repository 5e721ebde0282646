/*
 * Lets the user choose patient tags in two grids: the upper grid shows the chosen tags held in
 * select, and the lower grid shows the full tag list fetched from the server. Tag names passed in
 * through the intent fill select before the fetch starts. When the fetch returns, server tags
 * whose names match a chosen tag are marked as chosen. Each CommonCasList carries a background
 * code: "1" for an unchosen tag in the full grid, "2" for chosen, and "3" for a chosen tag marked
 * for removal. Every change rewrites codes and re-sends the whole list to its adapter, and saving
 * hands select to the new-patient or edit-patient screen.
 */
package com.quasaria.eggplant.patient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.adapter.All_Adapter;
import com.quasaria.eggplant.patient.adapter.SelectAdapter;
import com.quasaria.eggplant.patient.entity.CaseCommonCase;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.MyGridView;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签界面
 */
public class SettingGroupActivity extends BaseActivity {

	private MyGridView grid_settring_select_grivview;
	private NoScrollView grid_settring_all_grivview;


	SelectAdapter selectAdapter;
	All_Adapter all_adapter;

	/**
	 * Static, so the value outlives this activity instance; this class only reads it, as the
	 * pending tag text, and never assigns it.
	 */
	public static String text;
	// 全部标签
	List<CommonCasList> doctorPatientRelationList;

	// 另起一个集合作为选择的标签
	List<CommonCasList> select = new ArrayList<CommonCasList>();
	String is_edit="";
	List<String> RetionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_group);

		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// Replaces the "" default; the save button compares it with "new" to choose which screen
		// receives the tags.
		is_edit=getIntent().getStringExtra("is_edit");


		// Read before initWidget, which turns each name into a chosen tag.
		RetionName = (List<String>) getIntent().getSerializableExtra("select");
		Log.d("RetionName",RetionName.toString());

		initHeader();

		initWidget();

		setWidgetState();

		// Runs after initWidget so that select already holds the passed-in tags when the server
		// list is matched against it.
		getData();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.setting_group));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text still pending at save time is appended as one more chosen tag, without the
				// Hanzi check or duplicate check that the grid touch handler applies.
				if (text != null &&!text.equals("")){

					CommonCasList commonCasList=new CommonCasList();
					commonCasList.setRelationName(text);
					commonCasList.setBackground("2");
					select.add(commonCasList);
					Log.d("text1",text);
				}

				if (select.size()>0) {
					// Only the exact value "new" goes to NewPatientActivity; any other value goes
					// to EditPatientActivity, and both receive the same select list.
					if (is_edit.equals("new")){
						//保存标签，返回到添加患者页面，并传递值
						NewPatientActivity.BeforeRegister(select);
					}else{
						EditPatientActivity.BeforeRegister(select);
					}

					finish();

				}else{
					finish();
				}



			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		//初始化控件
		grid_settring_select_grivview=(MyGridView)findViewById(R.id.grid_settring_select_grivview);
		grid_settring_all_grivview=(NoScrollView) findViewById(R.id.grid_settring_all_grivview);

		//初始化适配器
		selectAdapter=new SelectAdapter(getApplicationContext());
		all_adapter=new All_Adapter(getApplicationContext());

		//给控件设置适配器
		grid_settring_select_grivview.setAdapter(selectAdapter);
		grid_settring_all_grivview.setAdapter(all_adapter);

		getIntent();

		// 把跳转前已选的标签放入第一选择栏
		if( RetionName!=null || !"".equals(RetionName)){

			// For names ["A","B"], select gains two entries coded "2", and the adapter is
			// refreshed once, after "B"; an empty list adds nothing and never refreshes.
			for (int i=0;i<RetionName.size();i++) {
				CommonCasList commonCasList = new CommonCasList();
				commonCasList.setRelationName(RetionName.get(i));
				commonCasList.setBackground("2");
				select.add(commonCasList);
				if (i==RetionName.size()-1){
					selectAdapter.addrest(select);
				}
			}

		}

	}



	@Override
	public void setWidgetState() {

		// A touch on blank grid space commits the pending text as a new chosen tag, but only if it
		// passes PhoneNumber.isHanziAll and no chosen tag already has that name.
		grid_settring_select_grivview.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {

			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				Log.d("motionEvent",""+motionEvent);
				if (text != null) {
					boolean isRname;
					isRname=PhoneNumber.isHanziAll(text);
					if(isRname) {
						Log.d("motionEvent",""+text);
						boolean flag = true;

						// 输入的文本框信息不为空则添加到标签

						for (int i = 0; i < select.size(); i++) {
							Log.d("motionEvent1",select.get(i).getRelationName()+"=="+text);
							if (select.get(i).getRelationName().equals(text)) {
								ToastUtils.show(getApplicationContext(), "不能输入相同的标签");
								flag = false;
							}
						}
						if (flag) {

							CommonCasList commonCasList = new CommonCasList();
							commonCasList.setRelationName(text);
							commonCasList.setBackground("2");
							select.add(commonCasList);
							selectAdapter.addrest(select);
						}
					}else{
						ToastUtils.show(SettingGroupActivity.this,"患者标签名称为1-10位汉字，字母，数字字符");
					}
				}
				// Returns true on every path, including when text is null and nothing happens.
				return true;
			}
		});
		//第一选择栏里的点击事件
		grid_settring_select_grivview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CommonCasList background = select.get(position);

				if (background==null&& !"".equals(background) ){
					//判断是否为null和空，如果为null，改变背景，重新将值传给防治适配器，且进行页面刷新
					background.setBackground("3");
					selectAdapter.addrest(select);
					// 如果不为空，做判断
				}else{
					// Removal takes two taps: the first changes "2" to "3", and the second changes
					// it back and drops the tag.
					if (select.get(position).getBackground().equals("3")){
						select.get(position).setBackground("2");
						// Matching is by name because tags from the intent are separate objects
						// from the server entries. The null check covers taps made before getData
						// has succeeded.
						for (int i=0;doctorPatientRelationList!=null&&i<doctorPatientRelationList.size();i++){
							if (select.get(position).RelationName.equals(doctorPatientRelationList.get(i).RelationName)){
								doctorPatientRelationList.get(i).setBackground("1");
							}
						}
						// Removed only after the name lookup, because that lookup reads
						// select.get(position).
						select.remove(position);
						selectAdapter.addrest(select);
						if (doctorPatientRelationList!=null){
							all_adapter.addrest(doctorPatientRelationList);
						}

					}else if (select.get(position).getBackground().equals("2")){
						select.get(position).setBackground("3");
						selectAdapter.addrest(select);
					}
				}

			}
		});
		//所有标签的点击事件
		grid_settring_all_grivview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// A tap on the full grid toggles the tag: a name already in select is removed and
				// recoded "1", and otherwise the tag is added and coded "2".
				boolean isok = true;
				// 循环判断选择栏与所有栏的 标签名是否相同
				for (int i = 0; i < select.size(); i++) {
					// 选择栏组件
					String selectcode = select.get(i).RelationName;
					// 所有栏组件
					String allcode = doctorPatientRelationList
							.get(position).RelationName;
					// 如选标签名值，所有标签名值 一样的话，改变界面所有栏颜色，删除第一选择栏数据
					if (selectcode != null && allcode != null)
						if (selectcode.equals(allcode)) {
							// 如果值一样
							doctorPatientRelationList.get(position)
									.setBackground("1");
							// /删除第一选择栏数据，改变删除后的值，重新赋给第一选择栏适配器，从而更新界面
							select.remove(i);
							isok = false;
						}

				}
				// 选择栏和所有栏的值不一样时，直接赋值到第一选择栏的值，同时改变所有栏颜色，改变第一选择栏颜色
				if (isok) {
					// The server entry itself is added, so any later setBackground on it changes
					// what both grids show.
					select.add(doctorPatientRelationList.get(position));
					doctorPatientRelationList.get(position)
							.setBackground("2");

				}
				selectAdapter.addrest(select);
				all_adapter.addrest(doctorPatientRelationList);

			}
		});
	}

	@Override
	public void onClick(View v) {

	}
	//获取标签
	public  void getData(){
		showProgressDialog(this);
		initjson();
		// The Signature is computed from map and added to json after initjson runs, and json is
		// then sent as the request body.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext())
				.load("https://openapidoctor.clinic.example/1.4.2/api/Patient/GetRelationList")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e,
											JsonObject result) {
						// On a transport failure, only the progress dialog is closed and no
						// message is shown.
						if (e != null) {
							closeProgressDialog();
						} else {
							Log.d("result",""+result);
							// ErrorCode 0 means success. Codes -1, 1, 3 and 4 show the server's
							// ErrorMessage, and 2 just closes the dialog.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {

								case -1:
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								case 0:
									closeProgressDialog();
									Gson gson = new Gson();

									Type type = new TypeToken<CaseCommonCase>() {
									}.getType();

									CaseCommonCase user = gson.fromJson(result, type);
									//所有标签
									doctorPatientRelationList=user.doctorPatientRelationList;
									// Example: if select holds "A" and the server returns "A" and
									// "B", only the server's "A" is recoded "2"; "B" keeps the
									// code it arrived with.
									for (int j=0;j<select.size();j++){
										for (int i=0;i<doctorPatientRelationList.size();i++){
											if (select.get(j).RelationName.equals(doctorPatientRelationList.get(i).RelationName)){
												doctorPatientRelationList.get(i).setBackground("2");
											}
										}
									}
									//将数据给 adapter
									all_adapter.addrest(doctorPatientRelationList);




									break;
								case 1:

									closeProgressDialog();
									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								case 2:
									closeProgressDialog();

									break;
								case 3:
									closeProgressDialog();

									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;
								case 4:
									closeProgressDialog();

									ToastUtils.show(getApplicationContext(), result
											.get("ErrorMessage").getAsString());
									break;

							}

						}

					}
				});
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so that Umeng analytics records the time
		// this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
