/*
 * Shows a three-tab patient list screen whose ViewPager holds one DetailFragment per tab, plus a
 * full-screen search dialog that posts a signed query to the patient-list API and fills a result
 * list. The string extra read in onCreate selects the mode: null, "", "null" or 1 shows a patient
 * browser with a bottom tab bar and an add button, while 2 hides the bar and turns a tapped search
 * result into a new appointment. Tab highlighting is kept in step with the pager through
 * selece_current and setTextBackground. The bottom buttons store a tab index in current before
 * IntentMain hands it to MainActivity, and getData reuses current to build its search type.
 */
package com.quasaria.eggplant.appointment.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.adapter.Adapter_Show_Dialog;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.appointment.fragment.DetailFragment;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.activity.GroppingActivity;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for header, tab, bottom-bar and dialog views, and as the page
 * listener so that swiping updates the tab highlight.
 */
public class New_Appointment extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	// 上级界面传值的键
	public static final String NEW_APP_CURRENT = "new_app_current";
	// 字体选中的样式
	public static final int NEW_SELETOR_BACKGROUND = Color.parseColor("#B253E4");
	/**
	 * White underline for unselected tabs; the grey below is the unselected text colour, while the
	 * purple above is used for both the selected text and the selected underline.
	 */
	public static final int NEW_NOT_SELECTOR_BACKGROUND = Color.parseColor("#FFFFFF");
	public static final int NEW_NOT_SGREY_BACKGROUND = Color.parseColor("#929292");
	
	/**
	 * Replaced in onCreate by the intent extra, which is null when the caller sends none; every
	 * branch on it checks for null, "" and "null" before Integer.valueOf, which throws
	 * NumberFormatException on any other non-numeric text.
	 */
	private String new_app_surrent = "1"; // 上级界面传值
	
    /**
     * Tab labels; their count of 3 is what the pager adapter reports as its page count, so adding
     * a label adds a pager page.
     */
    private List<String> list = new ArrayList<String>();
	private ImageView tv_new_appoint_serch;
	
	private TextView tv_new_appoint_receent;
	private TextView tv_new_appoint_receent_background;
    private TextView tv_new_appoint_receent_new;
    private TextView tv_new_appoint_receent_background_new;
	private TextView tv_new_appoint_name;
	private TextView tv_new_appoint_name_background;
	private ViewPager vp_new_appoint_notice_advertis_photo;
	 FragmentPagerAdapter pageradapter; 
	 private LinearLayout main_bottom;
	 private Button btn_container_patient;
	 private Button btn_mian_patient;// 患者
	 private Button btn_mian_appointment;// 预约
	 private Button btn_main_my;// 我的
	 /**
	  * Bottom-bar index handed to MainActivity: btn_container_patient 0, btn_mian_patient 1,
	  * btn_mian_appointment 2, btn_main_my 3; getData also sends it as current-1.
	  */
	 private int current=0;
	 
	 
	/**
	 * Filled in initWidget from the display metrics and used to size the search dialog to the
	 * whole screen.
	 */
	private int width; // 屏幕的宽度
	private int height; // 屏幕的高度
	private Dialog dialog;
	private TextView tv_activity_show_search;// 搜索按钮
	private EditText edt_activity_show_search_ed; // 搜索内容
	private ListView lv_show_dialog_search; // 搜索结果
	private ImageView iv_dialog_return; // 返回
	private Adapter_Show_Dialog adapter_dialog;
	/**
	 * Latest search results; PatientDetail indexes into it by the tapped list position, so it must
	 * stay the same list that was given to the dialog adapter.
	 */
	List<CommonPatient> listpa=new ArrayList<CommonPatient>();
	/**
	 * Reassigned to the most recently built DetailFragment each time the pager adapter's getItem
	 * runs.
	 */
	DetailFragment bufferFragment;
	
	/**
	 * Highlighted tab (0 recent visits, 1 recently added, 2 name), set by tab clicks and page
	 * swipes and reapplied in onResume.
	 */
	private int selece_current=0; // 滑动position
	private RelativeLayout ll_appoint_fenzu; // 分组

	/**
	 * Exit-confirmation state: isexit is true until the first back press, and time counts seconds
	 * through MyTask, starting from 1.
	 */
	private Timer timer; // 退出程序时间
	private boolean isexit=true; // 退出程序
	private int time=1; // 退出程序标示
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_appointment);
		// 友盟统计与推送
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		
		// 获取上个界面传值
    	new_app_surrent = this.getIntent().getStringExtra(NEW_APP_CURRENT);
		// The labels must be in place before initWidget sets the pager adapter, because getCount
		// reads list.size().
		list.add("最近就诊");
		list.add("最近添加");
		list.add("姓名");
		// new_app_surrent has been read by this point; initWidget uses it to choose the title and
		// buttons, and the adapter it builds passes it to each fragment.
		initHeader();
		initWidget();
		setWidgetState();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void initHeader() {
		
		this.inittHeaderWidget();
	}

	@Override
	public void initWidget() {
		// 获取windows宽度和高度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		this.tv_new_appoint_serch=(ImageView) this.findViewById(R.id.tv_new_appoint_serch);
		
		this.tv_new_appoint_receent=(TextView) this.findViewById(R.id.tv_new_appoint_receent);
		this.tv_new_appoint_receent_background=(TextView) this.findViewById(R.id.tv_new_appoint_receent_background);
		this.tv_new_appoint_receent_new=(TextView) this.findViewById(R.id.tv_new_appoint_receent_new);
		this.tv_new_appoint_receent_background_new=(TextView) this.findViewById(R.id.tv_new_appoint_receent_background_new);
		
		this.tv_new_appoint_name=(TextView) this.findViewById(R.id.tv_new_appoint_name);
		this.tv_new_appoint_name_background=(TextView) this.findViewById(R.id.tv_new_appoint_name_background);
		this.vp_new_appoint_notice_advertis_photo=(ViewPager) this.findViewById(R.id.vp_new_appoint_notice_advertis_photo);
		pageradapter =new TabPageIndicatorAdapter(this.getSupportFragmentManager());
		vp_new_appoint_notice_advertis_photo.setAdapter(pageradapter);	
		
		// 加上底部标签栏
		this.main_bottom=(LinearLayout) findViewById(R.id.main_bottom);
		this.btn_container_patient = (Button) findViewById(R.id.btn_container_patient);
		this.btn_mian_patient = (Button) findViewById(R.id.btn_mian_patient);// 患者
		this.btn_mian_appointment = (Button) findViewById(R.id.btn_mian_appointment);// 预约
		this.btn_main_my = (Button) findViewById(R.id.btn_main_my);// 我的
		
		// 分组
		ll_appoint_fenzu=(RelativeLayout) findViewById(R.id.ll_appoint_fenzu);
		
		// Shared by back() and MyTask; once back() calls cancel, this Timer cannot schedule tasks
		// again.
		timer=new Timer();
		if((new_app_surrent==null)||(new_app_surrent.equals(""))||(new_app_surrent.equals("null"))){
			setTitle("患者");
			// 加上一个添加新的患者
			this.addIMGRightBitmapListener(new View.OnClickListener() {
				public void onClick(View v) {
					NewPatient();	
				}
			}, R.mipmap.new_add_appoint);
		}else{
			// 根据上一个界面的 不同 
			switch(Integer.valueOf(new_app_surrent)){
			// Patient mode keeps the bottom bar visible; numeric values other than 1 and 2 match
			// no case and set no title or header button.
			case 1: // 患者事件
				main_bottom.setVisibility(View.VISIBLE);
				setTitle("患者");
				// 加上一个添加新的患者
				this.addIMGRightBitmapListener(new View.OnClickListener() {
					public void onClick(View v) {
						NewPatient();		
					}
				}, R.mipmap.new_add_appoint);
				break;
				
			// Appointment mode makes the screen a picker: the bottom bar is hidden and the left
			// header button just closes it, returning to the caller.
			case 2:// 预约
				main_bottom.setVisibility(View.GONE);
				setTitle("选定患者");
				this.addIMGLeftListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish(); // 关闭本身
					}
				});
				
				break;
				
			}
		}
	}
	
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Patient mode (null, "", "null" or 1) goes through back()'s two-press exit, and mode 2
		// closes at once; in the numeric branch true is returned whatever the value.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if((new_app_surrent==null)||(new_app_surrent.equals(""))||(new_app_surrent.equals("null"))){
				back();	
			}else{
				// 根据上一个界面的 不同 
				switch(Integer.valueOf(new_app_surrent)){
				case 1: // 患者事件
					back();	
					break;
					
				case 2:// 预约
					finish(); // 关闭本身
					break;
					
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first press shows a toast and starts MyTask, which adds 1 to time every second after a 1
	 * s delay. A later press finishes while time is at most 10; past that it shows a toast and
	 * resets time to 0, opening a new window. Example: pressing again 4 s after the first finds
	 * time near 5, so the activity closes. isexit is never set back to true, so every press after
	 * the first goes to the time check.
	 */
	public void back(){
		if(isexit){
   		   isexit=false;
   		   ToastUtils.show(getApplicationContext(), "再按一次退出");
   		 timer.schedule(new MyTask(),1000,1000);// 每秒累加一次计时
   		 
   		}else if(time<=10){
   			timer.cancel();
   		   finish(); // 关闭本界面
   		}else{
   			ToastUtils.show(getApplicationContext(), "再按一次退出1");
   			time=0;
   		}
	}

	@Override
	public void setWidgetState() {
		// Every view registered here is handled by the single onClick switch below.
		this.tv_new_appoint_receent.setOnClickListener(this);
		this.tv_new_appoint_receent_new.setOnClickListener(this);
		this.tv_new_appoint_name.setOnClickListener(this);
		this.vp_new_appoint_notice_advertis_photo.setOnPageChangeListener(this);
		
		this.tv_new_appoint_serch.setOnClickListener(this);
		
		// 底部标签
		this.btn_container_patient.setOnClickListener(this);
		this.btn_mian_patient.setOnClickListener(this);	
		this.btn_mian_appointment.setOnClickListener(this);
		this.btn_main_my.setOnClickListener(this);
		
		// 默认点击患者,作出响应
		btn_mian_patient.setSelected(true);	
		btn_mian_appointment.setSelected(false);
		btn_main_my.setSelected(false);
				
		this.tv_new_appoint_receent.setTextColor(NEW_SELETOR_BACKGROUND); // 选中时紫色
		this.tv_new_appoint_receent_new.setTextColor(NEW_NOT_SGREY_BACKGROUND); 
		this.tv_new_appoint_name.setTextColor(NEW_NOT_SGREY_BACKGROUND); 
		
		// 分组
		ll_appoint_fenzu.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// The search and return ids belong to dialog views, which are only bound and routed here
		// after ShowSearchDialog has run.
		switch(v.getId()){
		case R.id.tv_activity_show_search: // 搜索
			String search_content= edt_activity_show_search_ed.getText().toString().trim();
			// trim() never returns null, so the empty check is what stops a blank query.
			if((search_content==null)||(search_content.equals(""))){
				ToastUtils.show(getApplicationContext(), "请输入内容");
			}else{
				getData();
			}
			break;
			
		case R.id.tv_new_appoint_serch: // 搜索
			ShowSearchDialog();
			break;
		case R.id.ll_appoint_fenzu: // 分组
			// Opens the grouping screen and finishes this one, so backing out of grouping does not
			// return here.
			Intent intent=new Intent(this,GroppingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_new_appoint_receent: // 最近就诊
			// The highlight is set directly; setCurrentItem then fires onPageSelected when the
			// page actually changes, which repeats the same highlight.
			selece_current=0;
			setTextBackground(selece_current);
			vp_new_appoint_notice_advertis_photo.setCurrentItem(selece_current);
			break;
			
		case R.id.tv_new_appoint_receent_new: //  最近添加
			selece_current=1;
			setTextBackground(selece_current);
			vp_new_appoint_notice_advertis_photo.setCurrentItem(selece_current);
			break;
			
		case R.id.tv_new_appoint_name: // 姓名
			selece_current=2;
			setTextBackground(selece_current);
			vp_new_appoint_notice_advertis_photo.setCurrentItem(selece_current);
			break;
			
		case R.id.btn_mian_appointment:
			current=2;
			IntentMain();
			break;
		case R.id.btn_mian_patient:
			// Records index 1 and stays on this screen without navigating.
			current=1;
			break;
		case R.id.btn_container_patient:
			current=0;
			IntentMain();
			break;
			
		case R.id.btn_main_my:
			current=3;
			IntentMain();
			break;
			
		case R.id.iv_dialog_return:
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps selece_current in step with swipes so onResume restores the matching highlight.
		selece_current=position;
		setTextBackground(position);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	/**
	 * For position 0 to 2, paints that tab's underline and text purple and the other two
	 * underlines white and texts grey; any other position changes nothing.
	 */
	public void setTextBackground(int position){
		switch(position){
		 case 0:
			 tv_new_appoint_receent_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			 tv_new_appoint_receent_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			 tv_new_appoint_name_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			 
			 tv_new_appoint_receent.setTextColor(NEW_SELETOR_BACKGROUND);
			 tv_new_appoint_receent_new.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			 tv_new_appoint_name.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			 break;
		 case 1:
			 tv_new_appoint_receent_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			 tv_new_appoint_receent_background_new.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			 tv_new_appoint_name_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			 
			 tv_new_appoint_receent.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			 tv_new_appoint_receent_new.setTextColor(NEW_SELETOR_BACKGROUND);
			 tv_new_appoint_name.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			 break;
		 case 2:
			 tv_new_appoint_receent_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			 tv_new_appoint_receent_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			 tv_new_appoint_name_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			 
			 tv_new_appoint_receent.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			 tv_new_appoint_receent_new.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			 tv_new_appoint_name.setTextColor(NEW_SELETOR_BACKGROUND);
			 break;
		}
	}
	
	/* ********************** 搜索 ************************* */
	public void ShowSearchDialog() {
		// A new dialog and new views are created on each call and the fields are rebound to them;
		// listpa keeps the previous results until a new search succeeds.
		dialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.show_serch_dialog, null);
		tv_activity_show_search=(TextView) view.findViewById(R.id.tv_activity_show_search);
		
			edt_activity_show_search_ed=(EditText) view.findViewById(R.id.edt_activity_show_search_ed);
			lv_show_dialog_search=(ListView) view.findViewById(R.id.lv_show_dialog_search);
			iv_dialog_return=(ImageView) view.findViewById(R.id.iv_dialog_return);
			
			// 搜索结果列表适配器
			adapter_dialog=new Adapter_Show_Dialog(getApplicationContext());
			lv_show_dialog_search.setAdapter(adapter_dialog);
		
		// 设置对话框样式
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Top-left gravity with x and y at 0, plus the width and height from initWidget, places
		// the dialog over the full screen; if initWidget had not run, both sizes would be 0.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = width; // 宽度
		lp.height = height; // 高度
		lp.alpha = 1f; // 透明度
		dialogWindow.setAttributes(lp);
		// 为 dialog 设置布局文件
		dialog.setContentView(view, new LinearLayout.LayoutParams(width, height));
		dialog.show();
		edt_activity_show_search_ed.setFocusable(true);
        edt_activity_show_search_ed.setFocusableInTouchMode(true);
        edt_activity_show_search_ed.setTextColor(getResources().getColor(R.color.black));
        // 搜索结果点击事件
        lv_show_dialog_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	PatientDetail(position); 
            	dialog.dismiss();
            }
        
		});
        
        tv_activity_show_search.setOnClickListener(this);
        iv_dialog_return.setOnClickListener(this);
        
        Timer timer=new Timer();
		// The 200 ms delay lets the dialog appear before the keyboard is requested for the search
		// field.
		timer.schedule(new  TimerTask(){ //利用Timer延迟任务强制弹出输入  
			@Override
			public void run(){
				showKeyboard(edt_activity_show_search_ed);
			}
		},200);
	}
	
	 /**
	  * Does nothing for null; otherwise makes the field focusable, requests focus and asks
	  * InputMethodManager to show the soft keyboard with no flags.
	  */
	 public void showKeyboard(EditText editPass){
			if(editPass!=null){
				editPass.setFocusable(true);  
		        editPass.setFocusableInTouchMode(true);  
		        editPass.requestFocus(); 
		        InputMethodManager inputManager=(InputMethodManager) editPass.getContext().getSystemService(INPUT_METHOD_SERVICE);
		       inputManager.showSoftInput(editPass, 0);
			}
	    }  
	 
	 

	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {  
	    public TabPageIndicatorAdapter(FragmentManager fm) {  
	        super(fm);  
	    }  
	  @Override  
	 public Fragment getItem(int position) {  
		  // Each page gets its index as text ("0", "1" or "2") and the mode; a null mode is sent
		  // as the text "null", the same form the mode checks in this class accept.
		  bufferFragment = new DetailFragment(); 
			 Bundle bundle=new Bundle();
			 // 向 DetailFragment 传值
			 bundle.putString("detail_fragment_current", position + "");
			 bundle.putString("detail_fragment_type", new_app_surrent + "");
			 bufferFragment.setArguments(bundle);
		     return bufferFragment;    
	  }	  
	  @Override  
	  public int getCount() {  
		 return list.size();  
	  }  
	  @Override  
	   public Object instantiateItem(ViewGroup container, int position) {  
		   // The fragment from this extra getItem call is not used; the call only reassigns
		   // bufferFragment before the base class looks up or creates the page's fragment.
		   this.getItem(position);  
	       return super.instantiateItem(container, position);  
	   }  
	  }  
	
	/** 跳转到主界面 */
	  public void IntentMain(){
	        // current travels as text, e.g. the appointment button sends "2"; this activity then
	        // finishes.
	        Intent intent=new Intent(this,MainActivity.class);
	        intent.putExtra("main_current",current+"");
	        startActivity(intent);
	        finish();
	     }
	  

	  public void NewPatient(){
		  // Opens the new-patient form without finishing, so going back returns to this list.
		  Intent intent=new Intent(this,NewPatientActivity.class);
		  startActivity(intent);
		
	  }
	  
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			// Reapplies the tab highlight for selece_current when returning to this screen.
			setTextBackground(selece_current);
		}
			
			/** 加载数据 */
			public void getData() {
				  
		         // The progress dialog stays up until the callback closes it on an error or one of
		         // the listed codes.
		         DialogUtil.showProgressDialog(this);
				
				initjson();
				// SearchType is current-1: before any bottom button is tapped current is 0, giving
				// "-1"; after the patient button current is 1, giving "0". The same value is
				// passed to the adapter on success.
				map.put("SearchType", ""+(current-1));
				map.put("PageIndex", "1");
				map.put("PageSize", "20");
				map.put("SearchComon", edt_activity_show_search_ed.getText().toString().trim());
				
				// json carries the same four values as map; map here feeds only the signature, so
				// both must hold identical fields.
				json.addProperty("SearchType",  ""+(current-1));
				json.addProperty("PageIndex", "1");
				json.addProperty("PageSize", "20");
				json.addProperty("SearchComon", edt_activity_show_search_ed.getText().toString().trim());
				 // 获取签名
				final String Signature1= EncryptUtil.getSign1(map);
				json.addProperty("Signature", Signature1);
				
				// 请求地址
				String url1="https://api.clinic.example/1.4.2/api/Patient/GetPatientList_1_1";
				
				// Ion posts json as the body and parses the reply as a JsonObject; the callback
				// receives either an exception or a result.
				Ion.with(getApplicationContext()).load(url1)
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A request or parse failure only closes the progress dialog, with no
						// message shown.
						if(e!=null){
							DialogUtil.closeProgressDialog();
						}else{
							// ErrorCode 0 means success; codes 1, 2, 3, 4 and -1 show the server's
							// ErrorMessage.
							int code=result.get("ErrorCode").getAsInt();
							switch(code){
								case 2:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
									break;
								case 1:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
							      break;
								case 4:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
							      break;
								case -1:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
							      break;
								case 0:
									DialogUtil.closeProgressDialog();
									//获取返回数据
									Gson gson=new Gson();
								    Type t= new TypeToken<Patient>() {}.getType();
								    Patient register=gson.fromJson(result, t);
								    listpa=register.patientList;
									adapter_dialog.addrest(listpa,(current-1));
									break;
								case 3:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
								default:
									break;
								}
							}
						 }
				});
					
			}     
					
			/** 患者详情 */
	 public void PatientDetail(int position){
		 
		// 根据上一个界面的 不同 
				if((new_app_surrent==null)||(new_app_surrent.equals(""))||(new_app_surrent.equals("null"))){
					// Default mode opens patient info without a patient id, while mode 1 below
					// adds one; position must lie within listpa.
					Intent intent=new Intent(getApplicationContext(),PatientInfoActivity.class);
					// 传递值
					intent.putExtra("case_fragment_code", listpa.get(position).PatientCode);
					intent.putExtra("patient_fragment_name",listpa.get(position).PatientName);
					intent.putExtra("head_fragment_image",listpa.get(position).Image);
					intent.putExtra("patient_fragment_number_phone",listpa.get(position).Tel);
					intent.putExtra("case_fragment_code", listpa.get(position).PatientCode);
					startActivity(intent);	
				}else{
					// 根据上一个界面的 不同 
					switch(Integer.valueOf(new_app_surrent)){
					case 1: // 患者事件
						Intent intent=new Intent(getApplicationContext(),PatientInfoActivity.class);
						// 传递值
						intent.putExtra("case_fragment_code", listpa.get(position).PatientCode);
						intent.putExtra("patient_fragment_name",listpa.get(position).PatientName);
						intent.putExtra("head_fragment_image",listpa.get(position).Image);
						intent.putExtra("patient_fragment_number_phone",listpa.get(position).Tel);
						intent.putExtra("case_fragment_code", listpa.get(position).PatientCode);
						// 向 病历 传递一个 patientId
						intent.putExtra("patient_fragment_id", listpa.get(position).Id);
						startActivity(intent);
						break;
						
					case 2:// 预约
						// Mode 2 hands the patient to Add_New_Appoint marked as a first
						// appointment with "1", then finishes this picker.
						Intent intent1=new Intent(getApplicationContext(),Add_New_Appoint.class);
						intent1.putExtra("add_docotor_id", listpa.get(position).Id);
						// 为首次预约
						intent1.putExtra("add_new_appoint_first", "1");
						intent1.putExtra("add_new_appoint_name", listpa.get(position).PatientName);
						intent1.putExtra("add_new_appoint_number", listpa.get(position).Tel);
						intent1.putExtra("add_new_appoint_code", listpa.get(position).PatientCode);
						
						startActivity(intent1);
						finish();
						
						break;
						
					}
				}
			
			}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs on the Timer's thread and adds 1 to time once per second; back() reads the count to
	 * decide whether to exit.
	 */
	class MyTask extends TimerTask{
	       public void run() {
	         time++;
	        }
	 }

}
