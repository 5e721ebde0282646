package com.quasaria.eggplant.patient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.entity.CiTiaoDetailTitle;
import com.quasaria.eggplant.patient.fragment.DialogAddCitiaoFragment;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AddMains extends BaseActivity{
	private EditText et_addmains_content;
	private LinearLayout add_citiao_model_layout;
	
	private LinearLayout citiao_layout,detail_citiao,main_class_layout;
	
	private RelativeLayout add_citiao_selected_categray;
	private TextView add_jianpan_input,add_citiao_input,sure_citiao_manager,sure_citiao_manager_citiao,first_categray,second_categray_name,limited_text_count;
	private TabPageIndicator add_citiao_indicator;
	private ViewPager add_citiao_detail;
	private String case_type, case_text;
	private TabPageIndicatorAdapter tabPageIndicatorAdapter;
	private List<String> categaryList = new ArrayList<String>();
	public List<CiTiaoDetailTitle> citiaoTitleList = new ArrayList<CiTiaoDetailTitle>();
	public static final String CASE_TYPE = "case_type";
	public static final String CASE_MAINSUIT_TEXT = "text";

	public static final String CASE_MAINSUIT = "MainSuit";//主诉
	public static final String CASE_MEDICALHISTORY = "MedicalHistory";//现病史
	public static final String CASE_PASTHISTORY = "PastHistory";//既往史
	public static final String CASE_DOCTORADVICE = "DoctorAdvice ";//医嘱
	private String titleText = "";
	private Handler handler = null;
	private String citiaoTextStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmains);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart(); 
	 	case_type = getIntent().getStringExtra(CASE_TYPE);
	 	case_text = getIntent().getStringExtra(CASE_MAINSUIT_TEXT);
		initHeader();
		initWidget();
		// 在主线程更新已输入字数
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 67) {
					limited_text_count.setText("200/200");
				}
				if (msg.what == 66) {
					int textCount = msg.getData().getInt("message",0);
					limited_text_count.setText(textCount+"/200");
					Log.d("textLenght1", ""+textCount);
				}
				super.handleMessage(msg);
			};
		};
		setWidgetState();

	}
	@Override
	public void initHeader() {

		inittHeaderWidget();
		if(case_type.equals(CASE_MAINSUIT)){
			setTitle(getString(R.string.patient_case_MainSuit_title));
			titleText = "添加主诉";
		} else if(case_type.equals(CASE_MEDICALHISTORY)) {
			setTitle(getString(R.string.patient_case_MedicalHistory_title));
			titleText = "添加现病史";
		} else if(case_type.equals(CASE_PASTHISTORY)) {
			setTitle(getString(R.string.patient_case_PastHistory_title));
			titleText = "添加既往史";
		} else {
			setTitle(getString(R.string.patient_case_DoctorAdvice_title));
		}
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				about();
			}
		});

		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contant = et_addmains_content.getText().toString();
				if (null == contant || "".equals(contant)) {
					ToastUtils.show(AddMains.this, "内容不能为空");
					return;
				}
				if (case_type.equals(CASE_MAINSUIT)) {

					AddCaseActivity.BeforeSelectText(contant, CASE_MAINSUIT);
				} else if (case_type.equals(CASE_MEDICALHISTORY)) {
					AddCaseActivity.BeforeSelectText(contant,
							CASE_MEDICALHISTORY);
				} else if (case_type.equals(CASE_PASTHISTORY)) {
					AddCaseActivity.BeforeSelectText(contant, CASE_PASTHISTORY);
				} else {
					AddCaseActivity.BeforeSelectText(contant,
							CASE_DOCTORADVICE);
				}
				about();
			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		et_addmains_content = (EditText)findViewById(R.id.et_addmains_content);
		if(case_type.equals(CASE_MAINSUIT)){
			if("".equals(case_text)||case_text==null){
				et_addmains_content.setHint("请填写患者主诉,最多200个汉字");
			}else{
				et_addmains_content.setText(case_text);
			}
		} else if(case_type.equals(CASE_MEDICALHISTORY)) {
			if("".equals(case_text)||case_text==null){
				et_addmains_content.setHint("请填写患者现病史,最多200个汉字");
			}else{
				et_addmains_content.setText(case_text);
			}
		} else if(case_type.equals(CASE_PASTHISTORY)) {
			if("".equals(case_text)||case_text==null){
				et_addmains_content.setHint("请填写患者既病史,最多200个汉字");
			}else{
				et_addmains_content.setText(case_text);
			}
		} else{
			if("".equals(case_text)||case_text==null){
				et_addmains_content.setHint("请填写患者医嘱,最多500个汉字");
			}else{
				et_addmains_content.setText(case_text);
			}
		}
		add_citiao_model_layout = (LinearLayout)findViewById(R.id.add_citiao_model_layout);
		citiao_layout = (LinearLayout)findViewById(R.id.citiao_layout);
		sure_citiao_manager = (TextView)findViewById(R.id.sure_citiao_manager);
		add_citiao_selected_categray = (RelativeLayout)findViewById(R.id.add_citiao_selected_categray);
		detail_citiao = (LinearLayout)findViewById(R.id.detail_citiao);
		main_class_layout = (LinearLayout)findViewById(R.id.main_class_layout);
		add_citiao_input = (TextView)findViewById(R.id.add_citiao_input);
		add_jianpan_input = (TextView)findViewById(R.id.add_jianpan_input);
		sure_citiao_manager_citiao = (TextView)findViewById(R.id.sure_citiao_manager_citiao);
		first_categray = (TextView)findViewById(R.id.first_categray);
		second_categray_name = (TextView)findViewById(R.id.second_categray_name);
		limited_text_count = (TextView)findViewById(R.id.limited_text_number);
		
		add_citiao_indicator = (TabPageIndicator)findViewById(R.id.add_citiao_indicator);
		add_citiao_detail = (ViewPager)findViewById(R.id.add_citiao_detail);

		tabPageIndicatorAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		add_citiao_detail.setAdapter(tabPageIndicatorAdapter);
		add_citiao_indicator.setViewPager(add_citiao_detail,0);
	}

	@Override
	public void setWidgetState() {
		sure_citiao_manager.setOnClickListener(this);
		citiao_layout.setOnClickListener(this);
		add_citiao_selected_categray.setOnClickListener(this);
		add_jianpan_input.setOnClickListener(this);
		add_citiao_input.setOnClickListener(this);
		et_addmains_content.addTextChangedListener(new MyTextWatcher());

	}
	public String getTitleText() {
		return titleText;
	}
	public static int calculatePlaces(String str){  
        int m = 0;  
        char[] arr = str.toCharArray();  
        for (int i = 0; i < arr.length; i++) {  
            char c = arr[i];  
            if((c>='\u0391' && c<='\uFFE5')){ //判断第i个进行unicode编码是否符合中文的编码格式  
                m++;  
            }else if ((c>='\u0000' && c<='\u00FF')) {  
                m++;  
            }  
        }  
        return m;  
    }
	public void setHiddenOrVisible() {
		detail_citiao.setVisibility(View.VISIBLE);
		main_class_layout.setVisibility(View.GONE);
		add_citiao_indicator.setVisibility(View.VISIBLE);
	}
	public void setEditTextInputContent(String citiaoStr) {
		citiaoTextStr = et_addmains_content.getText().toString().trim();
		citiaoTextStr = new StringBuilder(citiaoTextStr).append(citiaoStr).toString();
		et_addmains_content.setText(citiaoTextStr);
		
	}
	public void setDetailLayouData(String secondClassID, String firstClassID) {
		citiaoTitleList.clear();
		getCiTiaoDetailList("1",firstClassID,secondClassID);
		
	}
	public void setTheSecondClassText(String text) {
		first_categray.setText(text);
		second_categray_name.setText("");
	}
	public void setTheSecondClassText(String text, String secondText) {
		first_categray.setText(text);
		second_categray_name.setText(secondText);		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sure_citiao_manager:
			citiao_layout.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
			
			et_addmains_content.setClickable(true);
			et_addmains_content.setFocusable(true);
			et_addmains_content.setFocusableInTouchMode(true);	
			break;
		case R.id.add_citiao_selected_categray:
			detail_citiao.setVisibility(View.GONE);
			main_class_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.add_citiao_input:
			et_addmains_content.requestFocus();
			InputMethodManager imm1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			citiao_layout.setVisibility(View.VISIBLE);
			main_class_layout.setVisibility(View.GONE);

			et_addmains_content.setClickable(false);
			et_addmains_content.setFocusable(false);
			et_addmains_content.setFocusableInTouchMode(false);
			
			break;
	}

}
	private void about() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.about();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	///////////////////////////////////
	//////////////////友盟统计
	//////////////////////////
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 页面onPause跟踪方法
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void getCiTiaoDetailList(String titleType,String firstClassID,String secondClassID) {

		initjson();
		map.put("GroupType", titleType);
		map.put("MainTypeId",firstClassID);
		map.put("SubTypeId", secondClassID);
		json.addProperty("GroupType", titleType);
		json.addProperty("MainTypeId", firstClassID);
		json.addProperty("SubTypeId", secondClassID);
		json.addProperty("Signature", EncryptUtil.getSign1(map));	
		Log.d("sdsop", ""+Timestamp);
		Ion.with(AddMains.this).load("https://openapi.app.example/1.4.2/api/CaseModel/LemmaList")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject r) {
						if(e!=null){
							DialogUtil.closeProgressDialog();
							SimpleDataExample.setFormat(
									"/Patient/GetPatientList_1_1",
									AddMains.this);
							SimpleDataExample.getFormat(
									"/Patient/GetPatientList_1_1",
									AddMains.this, new XListView(AddMains.this));
							return;
						}
						Log.d("111", ""+r);
						Log.d("666", ""+json);
				
						int code = r.get("ErrorCode").getAsInt();
						switch(code){
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(AddMains.this, r.get("ErrorMessage").getAsString());
								break;
							case 0:
								DialogUtil.closeProgressDialog();
								Gson gson = new Gson();
								java.lang.reflect.Type type = new TypeToken<CiTiaoDetailTitle>() {}.getType();
								CiTiaoDetailTitle tmp = gson.fromJson(r,type);
								citiaoTitleList = tmp.LemmaGroupList;
								tabPageIndicatorAdapter.addCitiaoData(citiaoTitleList);
								DialogUtil.closeProgressDialog();
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(AddMains.this, r.get("ErrorMessage").getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(AddMains.this, "该账号已在别处登录");
								Intent intent = new Intent(AddMains.this, LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "", AddMains.this);
								PreferencesUtil.putPreferences("user_token", "", AddMains.this);
								PreferencesUtil.putPreferences("user_hoscode", "", AddMains.this);
								PreferencesUtil.putPreferences("DoctorCode", "", AddMains.this);
								PreferencesUtil.putPreferences("DoctorName", "", AddMains.this);
								startActivity(intent);
								finish();
								break;
							case 3:	
								DialogUtil.closeProgressDialog();
								ToastUtils.show(AddMains.this, r.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(AddMains.this, r.get("ErrorMessage").getAsString());
								break;
						}
					
					SimpleDataExample.setFormat(
							"/Patient/GetPatientList_1_1",
							AddMains.this);
					SimpleDataExample.getFormat(
							"/Patient/GetPatientList_1_1", AddMains.this,
							new XListView(AddMains.this));
				
			

			}
			
		});
}
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		FragmentManager fm ;
		List<CiTiaoDetailTitle> citiaoList =new ArrayList<CiTiaoDetailTitle>();
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		public void addCitiaoData(List<CiTiaoDetailTitle> citiaoList){
			this.citiaoList.clear();
			this.citiaoList.addAll(citiaoList);
			notifyDataSetChanged();
			add_citiao_indicator.notifyDataSetChanged();
		}
		@Override
		public Fragment getItem(int position) {
			DialogAddCitiaoFragment f = new DialogAddCitiaoFragment();
			Bundle args = new Bundle();
			args.putSerializable("viewpager_page_position", citiaoList.get(position));
			f.setArguments(args);
			return f;
		}
		@Override
		public int getCount() {
			return citiaoList.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return citiaoList.get(position).getGroupName();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			this.getItem(position);
			return super.instantiateItem(container, position);

		}

		@Override
		public int getItemPosition(Object object) {
			if (object.getClass().getName()
					.equals(DialogAddCitiaoFragment.class.getName())
					|| object.getClass().getName()
							.equals(Cottoms_Fragment.class.getName()))
				return POSITION_NONE;
			return super.getItemPosition(object);
		}

	}
		private class MyTextWatcher implements TextWatcher{

			public MyTextWatcher() {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			//在s.toString这里有字符串现在的汉字
			@Override
			public void afterTextChanged(final Editable s) {
			citiaoTextStr = s.toString();
			final int textLenght = calculatePlaces(s.toString());
			if(textLenght == 200) {
				ToastUtils.show(AddMains.this,"输入的内容已到达上限");
				new Thread(new Runnable() {


					@Override
					public void run() {
						Message message = Message.obtain();
						message.what = 67;
						handler.sendMessage(message);          //发送消息
					}
				}).start();
			}else {
				new Thread(new Runnable() {


					@Override
					public void run() {
						Message message = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putInt("message",textLenght);
						message.setData(bundle);
						message.what = 66;
						handler.sendMessage(message);          //发送消息
					}
				}).start();
			}
			}
			
	}
}
