/*
 * Runs a five-tab main screen for appointments, patients, home, me and messages, and handles the
 * chat, location and server traffic behind it. onCreate reads the starting tab from the launching
 * intent and starts a one-shot AMap location fix. It then builds the widgets and fragments,
 * fetches three HTML templates on a background thread and starts InterService. setFragment swaps
 * the visible fragment and records the tab in currentpage, which onResume, the header listeners
 * and the handler read to choose title-bar icons and actions. While the activity is started,
 * onEvent turns each incoming chat message into a Chater row in Eggplant.db, sometimes after
 * asking the server through getData, and then sends a course_receiver_action broadcast.
 */
package com.quasaria.eggplant.main.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.New_Appointment;
import com.quasaria.eggplant.appointment.activity.SelectePatient;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.base.Patient_NewSearch;
import com.quasaria.eggplant.base.adapter.Adapter_Newpatientsearch;
import com.quasaria.eggplant.base.fragment.Appointment_fragment;
import com.quasaria.eggplant.base.fragment.HomeFfragment;
import com.quasaria.eggplant.base.fragment.Message_Fragment;
import com.quasaria.eggplant.base.fragment.My_fragment;
import com.quasaria.eggplant.base.fragment.NewHomeFragment;
import com.quasaria.eggplant.base.fragment.Patient_fragment;
import com.quasaria.eggplant.base.setvice.InterService;
import com.quasaria.eggplant.controller.DemoHXSDKHelper;
import com.quasaria.eggplant.controller.HXSDKHelper;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.cottoms.fragment.activity.SearchActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.message.activity.MessageReachActivity;
import com.quasaria.eggplant.message.adapter.adapter_dialog_Message;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.messageinfo.activity.AddDoctorFriendsActivity;
import com.quasaria.eggplant.messageinfo.activity.CaptureActivity;
import com.quasaria.eggplant.messageinfo.activity.MyQieZiCardActivity;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.DataUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.IndexViewPager;
import com.quasaria.eggplant.util.LoginUtil;
import com.quasaria.eggplant.util.NetWorkUtils;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SmileUtils;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.SlidingLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Acts as the click listener for the bottom tab bar, an XListView listener whose two callbacks are
 * empty, and the chat SDK event listener registered in onResume.
 */
public class MainActivity extends BaseActivity implements OnClickListener,
		XListView.IXListViewListener, EMEventListener {
	/**
	 * Static so other classes can read it: the district text followed directly by the road text
	 * from the latest successful fix, or "" until a fix arrives.
	 */
	public static String currentLocation = "";
	RelativeLayout rl_main_patient;
	RelativeLayout rl_container_patient;
	RelativeLayout rl_container_appointment;
	RelativeLayout rl_container_my;
	RelativeLayout rl_main_message;
	Button btn_container_patient;
	Button btn_mian_patient;
	Button btn_mian_appointment;
	Button btn_main_my;
	Button btn_container_message;
	TextView tv_container_patient;
	TextView tv_mian_patient;
	TextView tv_mian_appointment;
	TextView tv_main_my;
	TextView tv_container_message;
	private RelativeLayout main_title;
	private TranslateAnimation animation1;
	private TranslateAnimation animation2;
	private TranslateAnimation animation3;
	private TranslateAnimation animation4;
	private TranslateAnimation animation5;

	protected FragmentManager fragmentmanager;
	protected FragmentTransaction fragmenttransaction;
	HomeFfragment homeFfragment;
	NewHomeFragment newHomeFragment;
	Patient_fragment patient_fragment;
	Appointment_fragment appointment_fragment;// 预约CommonFragment
	My_fragment my_fragment;
	Message_Fragment messageFragment;
	/**
	 * Tab constant (MAIN_BUTTON to MY_MESSAGE) shown first; onCreate fills it from the intent, and
	 * initWidget passes it to setFragment.
	 */
	private int current = 1;
	private Fragment mContent;
	/**
	 * Back-press exit state: isexit stays true until the first Back press, and time is counted up
	 * once per second by MyTask after that press.
	 */
	private boolean isexit = true;
	private int time = 1;
	LinearLayout main_bottom;
	LinearLayout main_bottom1;
	List<CommonPatient> listpa = new ArrayList<CommonPatient>();
	int selece_current = 0;
	/**
	 * Static reference to the most recently created instance, set in onCreate, so code outside
	 * this class can reach the activity.
	 */
	public static MainActivity activity;
	private Timer timer;
	public List<SlidingLayout> slidingViews;
	/**
	 * Starts at 1 and is never changed by the code in this class.
	 */
	private int PageIndex = 1;
	String str;
	private String url;

	/**
	 * Arguments for setFragment; they are not the same numbers as currentpage, e.g. MAIN_BUTTON 0
	 * sets currentpage 3 and APPOINTMENT_BUTTON 2 sets currentpage 1.
	 */
	public static final int MAIN_BUTTON = 0x00;
	public static final int PATIRENT_BUTTON = 0x01;
	public static final int APPOINTMENT_BUTTON = 0x02;
	public static final int MY_BUTTON = 0x03;
	public static final int MY_MESSAGE = 0x04;

	/**
	 * 全局参数
	 */
	public static int width, height;
	/**
	 * Labels for the message-tab popup; StartDialog maps list positions 0, 1 and 2 to screens in
	 * this order, so the order of the add calls in onCreate matters.
	 */
	public List<String> addlist = new ArrayList<String>();

	/**
	 * Intent extra key for the starting tab; onCreate accepts it as either a numeric string or an
	 * int.
	 */
	public static final String MAIN_CURRENT = "main_current";

	private int currentpage = 1;// 1预约 2患者 3首页 4我 5消息
	private List<Fragment> allfragment = new ArrayList<Fragment>();

	private TabPageIndicatorAdapter adapter;// 首页fragment适配器

	private XListView lv_acivity_newsearch_listview;
	private TextView et_activity_newsearch_search;
	private TextView tv_acivity_newsearch_cancel;
	private Adapter_Newpatientsearch adapter_dialog;
	private IndexViewPager cvp_main_viewpager;
	private ImageView iv_newsearch_search;
	private ImageView iv_activity_newsearch_close;
	/**
	 * 推送预约
	 */
	private String push_appoint_message = "";

	/**
	 * Intent extra key; any non-empty value makes push_appoint_message "push_false", which is
	 * handed to Appointment_fragment as its pushTag argument.
	 */
	public static final String PUSH_APPOINT_MESSAGE = "push_appoint_message";
	/**
	 * Default coordinates kept until the first successful fix overwrites them; updataGps is only
	 * called from the listener, so these defaults are never sent.
	 */
	private double latitude = 40;
	private double longitude = 116;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Set before the first updataGps request so that at most one GPS upload is made per activity
	 * instance.
	 */
	private boolean is_get = false;

	/**
	 * Static so the client outlives nothing but this activity's own lifecycle: onDestroy stops it
	 * and clears both fields.
	 */
	public static AMapLocationClient mLocationClient = null;
	public static AMapLocationListener mLocationListener = null;

	/**
	 * Order matters: the layout must be set before initWidget looks up views, and
	 * push_appoint_message must be decided before initWidget runs initFragment, which copies it
	 * into the appointment fragment's arguments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		MobclickAgent.updateOnlineConfig(getApplicationContext()); // 友盟
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		String device_token = UmengRegistrar
				.getRegistrationId(getApplicationContext());
		Log.d("device_token", device_token);
		// A string extra wins over an int extra, e.g. a string "4" gives 4 (MY_MESSAGE); with no
		// string extra the int extra is used, defaulting to APPOINTMENT_BUTTON (2). A non-numeric
		// string makes Integer.valueOf throw NumberFormatException.
		current = getIntent().getStringExtra(MAIN_CURRENT) != null ? Integer.valueOf(getIntent().getStringExtra(MAIN_CURRENT)) : getIntent().getIntExtra(MAIN_CURRENT,
				APPOINTMENT_BUTTON);
		// Writes 1 under "main_set_setting" on every creation of this activity.
		PreferencesUtil.putPreferences("main_set_setting", 1,
				getApplicationContext());
		/**
		 * 返回当前地址
		 */
		mLocationClient = new AMapLocationClient(this); // 初始化定位
		mLocationOption = new AMapLocationClientOption(); // 初始化定位参数
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setNeedAddress(true);// 设置是否返回地址信息（默认返回地址信息）
		mLocationOption.setOnceLocation(true); // 设置是否只定位一次,默认为false
		mLocationOption.setWifiActiveScan(true);// 设置是否强制刷新WIFI，默认为强制刷新
		mLocationOption.setMockEnable(false); // 设置是否允许模拟位置,默认为false，不允许模拟位置
		mLocationOption.setInterval(2000); // 设置定位间隔,单位毫秒,默认为2000ms
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation(); // 启动定位
		// Only latitude, longitude, currentLocation and is_get are changed by this callback; the
		// other getter calls below have their results discarded.
		mLocationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// Results with a non-zero error code, or a null result, are ignored, so latitude,
				// longitude and currentLocation keep their previous values.
				if (amapLocation != null
						&& amapLocation.getErrorCode() == 0) {
					amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
					latitude = amapLocation.getLatitude();// 维度
					longitude = amapLocation.getLongitude();// 经度
					amapLocation.getAccuracy();// 精度
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date(amapLocation.getTime());
					df.format(date);// 定位时间
					amapLocation.getAddress(); // 地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息
					amapLocation.getCountry();// 国家信息
					amapLocation.getProvince();// 省信息
					amapLocation.getCity();// 城市信息
					amapLocation.getDistrict();// 城区信息
					amapLocation.getRoad();// 街道信息
					amapLocation.getCityCode();// 城市编码
					amapLocation.getAdCode();// 地区编码

					// No separator is inserted, so a district "A" and road "B" give "AB"; a null
					// part would become the text "null" through string concatenation.
					currentLocation = amapLocation.getDistrict()
							+ amapLocation.getRoad();
					// A coordinate of exactly 0 is skipped; is_get is set before calling updataGps
					// so a later fix cannot trigger a second upload.
					if (latitude != 0 && longitude != 0 && !is_get) {
						is_get = true;
						updataGps();
					}
				}
			}
		}; // 声明定位回调监听器

		// The listener is attached after startLocation, and the result is delivered to this
		// listener through setLocationListener.
		mLocationClient.setLocationListener(mLocationListener);
		// Non-empty extra gives "push_false"; an absent or empty extra gives "push_true".
		if (getIntent() != null && getIntent().getStringExtra(PUSH_APPOINT_MESSAGE) != null
				&& !getIntent().getStringExtra(PUSH_APPOINT_MESSAGE).equals(""))
			push_appoint_message = "push_false";
		else
			push_appoint_message = "push_true";
		// initWidget needs the views from the layout and setWidgetState needs the views initWidget
		// found, so these three calls must stay in this order.
		initHeader();
		initWidget();
		setWidgetState();
		addlist.add("添加朋友");
		addlist.add("扫一扫");
		addlist.add("我的茄子码");
		// width and height are static and later size and place the message-tab popup in
		// StartDialog.
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		// The template downloads block on the network, so they run on their own thread; results
		// come back through the handler and the Constant fields.
		HttpThread httpThread = new HttpThread();
		httpThread.start();
		// InterService is started again on each creation of this activity.
		Intent intent = new Intent(MainActivity.this, InterService.class);
		startService(intent);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		// Paired with popActivity and unregisterEventListener in onStop, so onEvent only receives
		// messages while this activity is started.
		sdkHelper.pushActivity(MainActivity.this);
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				MainActivity.this,
				new EMNotifierEvent.Event[]{
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged});

		// what is set to currentpage (1 to 5); the message is queued and handled after onResume
		// returns, re-applying the title-bar icons for the active tab.
		Message message = handler.obtainMessage();
		switch (currentpage) {
			case 1:
				message.what = 1;
				break;
			case 2:
				message.what = 2;
				break;
			case 3:
				message.what = 3;
				break;
			case 4:
				message.what = 4;
				break;
			case 5:
				message.what = 5;
				break;
		}
		handler.sendMessage(message);
		// Sends the daily-activity report on every resume when a network is available.
		if (getNet()) {
			getNikkatsu();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the registration made in onResume; new-message events arriving while stopped are
		// not handled here.
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The static client may already be null; it is stopped before being destroyed, and nulling
		// it lets the next instance create a fresh one.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
		mLocationListener = null;
		super.onDestroy();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.appointment_button));

		addIMGRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (currentpage) {
					case 1:
						if (getNet())
							GoToAppointment();
						else
							ToastUtils.show(MainActivity.this,
									"请检查网络");
						break;
					case 2:
						if (getNet())
							NewPatient();
						else
							ToastUtils.show(MainActivity.this,
									"请检查网络");
						break;
					case 3:
						if (getNet())
							Search();
						else
							ToastUtils.show(MainActivity.this,
									"请检查网络");
						break;
				}
			}
		});
	}

	@Override
	public void initWidget() {
		// Each animation moves a view 50 px up over 500 ms and then reverses once (repeat count 1
		// in REVERSE mode), a 1000 ms bounce; one object is kept per tab.
		animation1 = new TranslateAnimation(0, 0, 0, -50);
		animation1.setDuration(500);
		animation1.setRepeatCount(1);
		animation1.setRepeatMode(Animation.REVERSE);

		animation2 = new TranslateAnimation(0, 0, 0, -50);
		animation2.setDuration(500);
		animation2.setRepeatCount(1);
		animation2.setRepeatMode(Animation.REVERSE);

		animation3 = new TranslateAnimation(0, 0, 0, -50);
		animation3.setDuration(500);
		animation3.setRepeatCount(1);
		animation3.setRepeatMode(Animation.REVERSE);

		animation4 = new TranslateAnimation(0, 0, 0, -50);
		animation4.setDuration(500);
		animation4.setRepeatCount(1);
		animation4.setRepeatMode(Animation.REVERSE);

		animation5 = new TranslateAnimation(0, 0, 0, -50);
		animation5.setDuration(500);
		animation5.setRepeatCount(1);
		animation5.setRepeatMode(Animation.REVERSE);

		rl_main_patient = (RelativeLayout) findViewById(R.id.rl_main_patient);
		rl_container_patient = (RelativeLayout) findViewById(R.id.rl_container_patient);
		rl_container_appointment = (RelativeLayout) findViewById(R.id.rl_container_appointment);
		rl_container_my = (RelativeLayout) findViewById(R.id.rl_container_my);
		rl_main_message = (RelativeLayout) findViewById(R.id.rl_main_message);

		btn_container_patient = (Button) findViewById(R.id.btn_container_patient);
		btn_mian_patient = (Button) findViewById(R.id.btn_mian_patient);
		btn_mian_appointment = (Button) findViewById(R.id.btn_mian_appointment);
		btn_main_my = (Button) findViewById(R.id.btn_main_my);
		btn_container_message = (Button) findViewById(R.id.btn_container_message);

		tv_container_patient = (TextView) findViewById(R.id.tv_container_patient);
		tv_mian_patient = (TextView) findViewById(R.id.tv_mian_patient);
		tv_mian_appointment = (TextView) findViewById(R.id.tv_mian_appointment);
		tv_main_my = (TextView) findViewById(R.id.tv_main_my);
		tv_container_message = (TextView) findViewById(R.id.tv_container_message);

		main_bottom = (LinearLayout) findViewById(R.id.main_bottom);
		main_bottom1 = (LinearLayout) findViewById(R.id.main_bottom1);
		main_title = (RelativeLayout) findViewById(R.id.main_title);
		// Timer used only by onKeyDown to count seconds between Back presses.
		timer = new Timer();
		slidingViews = new ArrayList<SlidingLayout>();
		// initFragment must run first because setFragment uses fragmentmanager and the fragment
		// fields it sets up.
		initFragment();
		setFragment(current);
	}

	@Override
	public void setWidgetState() {
		rl_main_patient.setOnClickListener(this);
		rl_container_patient.setOnClickListener(this);
		rl_container_appointment.setOnClickListener(this);
		rl_container_my.setOnClickListener(this);
		rl_main_message.setOnClickListener(this);
		btn_container_patient.setOnClickListener(this);
		btn_mian_patient.setOnClickListener(this);
		btn_mian_appointment.setOnClickListener(this);
		btn_main_my.setOnClickListener(this);
		btn_container_message.setOnClickListener(this);
	}

	public void getData() {

	}

	/**
	 * Creates fresh instances of all five fragments but adds only the appointment fragment; the
	 * others are added on first use by setFragment.
	 */
	public void initFragment() {
		newHomeFragment = new NewHomeFragment();
		patient_fragment = new Patient_fragment();
		appointment_fragment = new Appointment_fragment();
		my_fragment = new My_fragment();
		messageFragment = new Message_Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("pushTag", push_appoint_message);
		appointment_fragment.setArguments(bundle);
		fragmentmanager = this.getSupportFragmentManager();
		fragmenttransaction = fragmentmanager.beginTransaction();
		// super.onCreate can restore previously added fragments under these tags; removing them
		// keeps the container from holding old copies beside the new instances.
		for (String tag : new String[] {"first", "sencod", "third", "four", "five"}) {
			Fragment old = fragmentmanager.findFragmentByTag(tag);
			if (old != null) {
				fragmenttransaction.remove(old);
			}
		}

		// executePendingTransactions runs the commit at once, so appointment_fragment.isAdded() is
		// already true when setFragment(current) checks it right after.
		fragmenttransaction.hide(newHomeFragment).hide(patient_fragment)
				.hide(my_fragment).hide(messageFragment)
				.add(R.id.fl_mian_frag, appointment_fragment, "first")
				.commit();
		fragmentmanager.executePendingTransactions();
		// Selects the appointment button and title by default; setFragment(current) in initWidget
		// then overrides them for the requested tab.
		setStatue(2);
		setTitle(getString(R.string.appointment_button));
		setTitleVisible(BA_RIGHT_IMAGE);

	}

	/**
	 * Selects exactly one bottom button: 0 home (btn_container_patient), 1 patient, 2 appointment,
	 * 3 my, 4 message. Any other value leaves the selection unchanged.
	 */
	public void setStatue(int statue) {
		switch (statue) {
			case 0:
				btn_container_patient.setSelected(true);
				btn_mian_patient.setSelected(false);
				btn_mian_appointment.setSelected(false);
				btn_main_my.setSelected(false);
				btn_container_message.setSelected(false);
				break;
			case 1:
				btn_container_patient.setSelected(false);
				btn_mian_patient.setSelected(true);
				btn_mian_appointment.setSelected(false);
				btn_main_my.setSelected(false);
				btn_container_message.setSelected(false);
				break;
			case 2:
				btn_container_patient.setSelected(false);
				btn_mian_patient.setSelected(false);
				btn_mian_appointment.setSelected(true);
				btn_main_my.setSelected(false);
				btn_container_message.setSelected(false);
				break;
			case 3:
				btn_container_patient.setSelected(false);
				btn_mian_patient.setSelected(false);
				btn_mian_appointment.setSelected(false);
				btn_main_my.setSelected(true);
				btn_container_message.setSelected(false);
				break;
			case 4:
				btn_container_patient.setSelected(false);
				btn_mian_patient.setSelected(false);
				btn_mian_appointment.setSelected(false);
				btn_main_my.setSelected(false);
				btn_container_message.setSelected(true);
				break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.rl_container_appointment:
			case R.id.btn_mian_appointment:
				if (currentpage != 3) {
					btn_mian_appointment.startAnimation(animation3);
					tv_mian_appointment.startAnimation(animation3);
				}
				setFragment(APPOINTMENT_BUTTON);
				break;
			case R.id.rl_container_patient:
			case R.id.btn_mian_patient:
				if (currentpage != 2) {
					btn_mian_patient.startAnimation(animation2);
					tv_mian_patient.startAnimation(animation2);
				}
				setFragment(PATIRENT_BUTTON);
				break;
			case R.id.rl_main_message:
			case R.id.btn_container_message:
				if (currentpage != 5) {
					btn_container_message.startAnimation(animation5);
					tv_container_message.startAnimation(animation5);
				}
				setFragment(MY_MESSAGE);
				break;
			case R.id.rl_main_patient:
			case R.id.btn_container_patient:
				if (currentpage != 1) {
					btn_container_patient.startAnimation(animation1);
					tv_container_patient.startAnimation(animation1);
				}
				setFragment(MAIN_BUTTON);
				break;
			case R.id.rl_container_my:
			case R.id.btn_main_my:
				if (currentpage != 4) {
					btn_main_my.startAnimation(animation4);
					tv_main_my.startAnimation(animation4);
				}
				setFragment(MY_BUTTON);
				break;
		}
		// Re-registered on every tab click because the message tab (case 5 below) replaces the
		// right listener with the popup opener; this puts the per-tab dispatch back.
		addIMGRightListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (currentpage) {
					case 1:
						if (getNet())
							GoToAppointment();
						else
							ToastUtils.show(MainActivity.this,
									"请检查网络");
						break;
					case 2:
						if (getNet())
							NewPatient();
						else
							ToastUtils.show(MainActivity.this,
									"请检查网络");
						break;
					case 3:
						if (getNet())
							Search();
						else
							ToastUtils.show(MainActivity.this,
									"请检查网络");
						break;
				}
			}
		});
		// Sets icons and left-image actions for the tab just chosen; tabs 1 and 3 only change the
		// right icon, leaving the left image as it was.
		switch (currentpage) {
			case 1:
				setRightIMGbitmap(R.mipmap.patient_icon_add);
				break;
			case 2:
				setRightIMGbitmap(R.mipmap.patient_icon_add);
				setLeftIMGbitmap(R.mipmap.main_search);
				addIMGLeftListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (currentpage) {
							case 2:
								if (getNet())
									NewSearch();
								else
									ToastUtils.show(MainActivity.this,
											"请检查网络");
								break;
						}
					}
				});
				break;
			case 3:
				setRightIMGbitmap(R.mipmap.main_search);
				break;
			case 4:
				setTitle(getString(R.string.me_button));
				setTitleVisible(9);
				break;
			case 5:
				setTitle(getString(R.string.message_button));
				setLeftIMGbitmap(R.mipmap.main_search);
				addIMGLeftListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (currentpage) {
							case 5:
								MessageRearch();
								break;
						}
					}
				});

				addIMGRightListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Places the popup at one third of the screen width and one twelfth of its
						// height, e.g. 1080 x 1920 gives an offset of (360, 160).
						StartDialog(width / 3, height / 12);
					}
				});
				setTitleVisible(9);
				break;
		}

	}

	/**
	 * Builds a new Dialog into the dialog field on every call; wx and hy are the window offsets.
	 */
	public void StartDialog(int wx, int hy) {
		dialog = new Dialog(MainActivity.this, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.dialog_my_message, null);
		ListView lv_dialog_my_message = (ListView) view
				.findViewById(R.id.lv_dialog_my_message);
		LinearLayout.LayoutParams parama = (LinearLayout.LayoutParams) lv_dialog_my_message
				.getLayoutParams();
		// Integer division happens before the multiply: a height of 1920 gives 1920 / 12 = 160,
		// times 3 = 480 px, room for three rows; a width of 1080 gives 360 px.
		parama.height = height / 12 * 3;
		parama.width = width / 3;
		lv_dialog_my_message.setLayoutParams(parama);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// NO_GRAVITY is 0, so the gravity is just TOP; lp.x and lp.y then offset the window from
		// that anchor.
		window.setGravity(Gravity.NO_GRAVITY | Gravity.TOP);
		lp.x = wx;
		lp.y = hy;
		window.setAttributes(lp);
		dialog.setContentView(view);
		adapter_dialog_Message adapter = new adapter_dialog_Message(
				MainActivity.this, width, height);
		lv_dialog_my_message.setAdapter(adapter);
		adapter.resradd(addlist);
		dialog.show();
		lv_dialog_my_message
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Positions follow the addlist order; the dialog is dismissed before the
						// next screen starts, and other positions do nothing.
						switch (position) {
							case 0:
								dialog.dismiss();
								startActivity(new Intent(MainActivity.this,
										AddDoctorFriendsActivity.class));
								break;
							case 1:
								dialog.dismiss();
								startActivity(new Intent(MainActivity.this,
										CaptureActivity.class));
								break;
							case 2:
								dialog.dismiss();
								startActivity(new Intent(MainActivity.this,
										MyQieZiCardActivity.class));
								break;
						}
					}
				});

	}

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from
	 * HttpThread are handled on the main thread. what 1 to 5 match the currentpage codes sent by
	 * onResume; getHtml also sends what 0 to 2 with the page text in obj, which this handler does
	 * not read. Values without a case, such as 0, do nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					setRightIMGbitmap(R.mipmap.patient_icon_add);
					break;
				case 2:
					setLeftIMGbitmap(R.mipmap.main_search);
					setRightIMGbitmap(R.mipmap.patient_icon_add);
					break;
				case 3:
					setRightIMGbitmap(R.mipmap.main_search);
					break;
				case 4:
					setTitle(getString(R.string.me_button));
					setTitleVisible(9);
					break;
				// Only images and title are set here; the left and right click listeners for this
				// tab are the ones last registered in onClick.
				case 5:
					setTitle(getString(R.string.message_button));
					setTitleVisible(9);
					setLeftIMGbitmap(R.mipmap.main_search);
					setRightIMGbitmap(R.mipmap.patient_icon_add);
					break;
			}
		}
	};

	public void NewSearch() {

		Intent intent = new Intent(getApplicationContext(), Patient_NewSearch.class);
		startActivity(intent);

	}

	public void Search() {
		Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
		// The SEARCH_NEW_HOME type is passed so SearchActivity knows it was opened from the home
		// tab.
		intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.SEARCH_NEW_HOME);
		startActivity(intent);
	}

	public void GoToAppointment() {
		Intent intent = new Intent(getApplicationContext(),
				SelectePatient.class);
		// The value is passed as the string "2", not as an int.
		intent.putExtra("new_app_current", "2");
		startActivity(intent);
	}

	public void NewPatient() {
		Intent intent = new Intent(getApplicationContext(),
				NewPatientActivity.class);
		// Passed as the string "1"; any reader must use getStringExtra.
		intent.putExtra("is_appoint_new", "1");
		startActivity(intent);
	}

	public void MessageRearch() {
		Intent reach = new Intent(getApplicationContext(),
				MessageReachActivity.class);
		startActivity(reach);
	}

	/**
	 * Starts a new transaction on every call; the slide animations apply to the show, hide and add
	 * operations of this commit only.
	 */
	public void setFragment(int statue) {

		fragmenttransaction = fragmentmanager.beginTransaction();
		fragmenttransaction.setCustomAnimations(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
		switch (statue) {
			case MAIN_BUTTON:
				// A fragment that is not attached is replaced by a new instance and added under
				// its tag; an attached one is just shown. The other four fragments are hidden in
				// the same commit.
				if (newHomeFragment.isAdded()==false) {
					newHomeFragment = new NewHomeFragment();
					fragmenttransaction.hide(patient_fragment)
							.hide(appointment_fragment).hide(my_fragment)
							.hide(messageFragment)
							.add(R.id.fl_mian_frag, newHomeFragment, "third")
							.commit();
				} else
					fragmenttransaction.hide(patient_fragment)
							.hide(appointment_fragment).hide(my_fragment)
							.hide(messageFragment).show(newHomeFragment)
							.commit();
				// Home tab: title bar shown with the right image, currentpage 3.
				setStatue(0);
				setTitle(getString(R.string.mian_button));
				main_title.setVisibility(View.VISIBLE);
				setTitleVisible(BA_RIGHT_IMAGE);
				currentpage = 3;
				break;
			case PATIRENT_BUTTON:
				if (patient_fragment.isAdded()==false) {
					patient_fragment = new Patient_fragment();
					fragmenttransaction.hide(newHomeFragment)
							.hide(appointment_fragment).hide(my_fragment)
							.hide(messageFragment)
							.add(R.id.fl_mian_frag, patient_fragment, "sencod")
							.commit();
				} else
					fragmenttransaction.hide(newHomeFragment)
							.hide(appointment_fragment).hide(my_fragment)
							.hide(messageFragment).show(patient_fragment)
							.commit();
				setStatue(1);
				setTitle(getString(R.string.patient_button));
				main_title.setVisibility(View.VISIBLE);
				setTitleVisible(BA_LETT_IMAGE);
				currentpage = 2;
				break;
			case APPOINTMENT_BUTTON:
				if (appointment_fragment.isAdded()==false) {
					// A fresh appointment fragment gets the same pushTag argument that
					// initFragment gave the first instance.
					appointment_fragment = new Appointment_fragment();
					Bundle bundle = new Bundle();
					bundle.putString("pushTag", push_appoint_message);
					appointment_fragment.setArguments(bundle);
					fragmenttransaction.hide(newHomeFragment)
							.hide(patient_fragment).hide(my_fragment)
							.hide(messageFragment)
							.add(R.id.fl_mian_frag, appointment_fragment, "first")
							.commit();
				} else
					fragmenttransaction.hide(newHomeFragment)
							.hide(patient_fragment).hide(my_fragment)
							.hide(messageFragment).show(appointment_fragment)
							.commit();
				setStatue(2);
				setTitle(getString(R.string.appointment_button));
				// The appointment and my tabs hide main_title; the home, patient and message tabs
				// show it.
				main_title.setVisibility(View.GONE);
				setTitleVisible(BA_RIGHT_IMAGE);
				currentpage = 1;
				break;
			case MY_BUTTON:
				if (my_fragment.isAdded()==false) {
					my_fragment = new My_fragment();
					fragmenttransaction.hide(patient_fragment)
							.hide(appointment_fragment).hide(newHomeFragment)
							.hide(messageFragment)
							.add(R.id.fl_mian_frag, my_fragment, "four")
							.commit();
				} else
					fragmenttransaction.hide(patient_fragment)
							.hide(appointment_fragment).hide(newHomeFragment)
							.hide(messageFragment).show(my_fragment).commit();
				setStatue(3);
				setTitle(getString(R.string.me_button));
				main_title.setVisibility(View.GONE);
				// No title-visibility mode is set here for this tab; onClick and the handler apply
				// mode 9 for it.
				currentpage = 4;
				break;
			case MY_MESSAGE:
				if (messageFragment.isAdded()==false) {
					messageFragment = new Message_Fragment();
					fragmenttransaction.hide(patient_fragment)
							.hide(appointment_fragment).hide(newHomeFragment)
							.hide(my_fragment)
							.add(R.id.fl_mian_frag, messageFragment, "five")
							.commit();
				} else
					fragmenttransaction.hide(patient_fragment)
							.hide(appointment_fragment).hide(newHomeFragment)
							.hide(my_fragment).show(messageFragment).commit();
				setStatue(4);
				setTitle(getString(R.string.message_button));
				main_title.setVisibility(View.VISIBLE);
				currentpage = 5;
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isexit) {
				isexit = false;
				ToastUtils.show(getApplicationContext(), "再按一次退出");
				timer.schedule(new MyTask(), 1000, 1000);
			} else {
				if (time <= 10) {
					timer.cancel();
					finish();

					return true;
				} else {
					ToastUtils.show(getApplicationContext(), "再按一次退出");
					time = 0;
				}
			}
		}
		return false;
	}

	/**
	 * Runs on the Timer's thread; each run adds one to time.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			time++;
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
			case EventNewMessage: // 接收新消息
			{
				EMMessage message = (EMMessage) event.getData();

				// 提示新消息
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

				String msgid = message.getMsgId();
				String username = message.getUserName();
				MessageBody messageBody = message.getBody();
				Log.d("username", username);
				// Names shorter than two characters are skipped. The first character picks the
				// branch, "d" or "p", and any other prefix is ignored. The text from index 2 on
				// keys the Chater rows and the cached preference, e.g. "p-42" becomes "42".
				if (username.length() >= 2) {
					String name = username.substring(0, 1);
					if (name.equals("d")) {
						// is_write stays true only when no statue 222 row has this user name;
						// every matching row gets the new time, a count raised by one and, for the
						// four listed message types, new preview text.
						boolean is_write = true;
						List<Chater> findAllByWhere = Eggplant.db
								.findAllByWhere(
										Chater.class, "statue=222");
						for (int i = 0; i < findAllByWhere.size(); i++) {
							Chater chater = findAllByWhere.get(i);
							if (chater
									.getUserName()
									.equals(username.substring(2, username.length()))) {
								switch (message.getType()) {
									case LOCATION: // 位置消息
										chater.setContext("[位置]");
										break;
									case IMAGE: // 图片消息
										chater.setContext("[图片]");
										break;
									case VOICE: // 语音消息
										chater.setContext("[语音]");
										break;
									case TXT: // 文本消息
										TextMessageBody txtBody = (TextMessageBody) message
												.getBody();
										Spannable span = SmileUtils
												.getSmiledText(
														getApplicationContext(),
														txtBody.getMessage());
										// Concatenating with "" turns the Spannable into a plain
										// String, so only the text is stored, not the smiley
										// spans.
										chater.setContext(span + "");
										break;
								}

								chater.setLasetime(DataUtil.getTimeMillis());
								chater.setNumber(chater.getNumber() + 1);
								Eggplant.db.update(chater);
								is_write = false;
							}
						}
						// No row matched, so a new statue 222 row starts with a count of 1.
						if (is_write) {
							Chater chater = new Chater();
							chater.setUserName(username.substring(2,
									username.length()));
							chater.setStatue(222);
							chater.setLasetime(DataUtil.getTimeMillis());
							chater.setNumber(1);
							switch (message.getType()) {
								case LOCATION: // 位置消息
									chater.setContext("[位置]");
									break;
								case IMAGE: // 图片消息
									chater.setContext("[图片]");
									break;
								case VOICE: // 语音消息
									chater.setContext("[语音]");
									break;
								case TXT: // 文本消息
									TextMessageBody txtBody = (TextMessageBody) message
											.getBody();
									Spannable span = SmileUtils
											.getSmiledText(
													getApplicationContext(),
													txtBody.getMessage());
									chater.setContext(span + "");
									break;
							}
							Eggplant.db.save(chater);
						}

						// This broadcast also carries the message body's string form and the full
						// user name, prefix included.
						Intent intent = new Intent();
						intent.putExtra("message_statue", 222);
						intent.putExtra("message_context", messageBody + "");
						intent.putExtra("message_username", username);
						intent.setAction("course_receiver_action");
						sendBroadcast(intent);
					} else if (name.equals("p")) {
						// Preview text is worked out once for the "p" branch; non-text types give
						// "", but the rows below store a bracketed placeholder instead.
						String context = "";
						switch (message.getType()) {
							case LOCATION: // 位置消息
								context = "";
								break;
							case IMAGE: // 图片消息
								context = "";
								break;
							case VOICE: // 语音消息
								context = "";
								break;
							case TXT: // 文本消息
								TextMessageBody txtBody = (TextMessageBody) message
										.getBody();
								Spannable span = SmileUtils.getSmiledText(
										getApplicationContext(),
										txtBody.getMessage());
								context = span + "";

								break;
						}

						// The preference keyed by the shortened name caches the server answer: ""
						// means never looked up (ask the server), "hh" means statue 333 rows, and
						// any other value is a patient code and means statue 111 rows.
						String patientcode = PreferencesUtil.getPreferences(
								username.substring(2, username.length()), "",
								getApplicationContext());
						if (patientcode.equals("")) {
							// getData works asynchronously and writes its own rows, preference and
							// broadcast, so nothing more is done here for this message.
							getData(
									username.substring(2, username.length()),
									context, message);
						} else if (patientcode.equals("hh")) {
							// Same update-or-insert pattern as above, on statue 333 rows.
							boolean is_write = true;
							List<Chater> findAllByWhere = Eggplant.db
									.findAllByWhere(
											Chater.class, "statue=333");
							for (int i = 0; i < findAllByWhere.size(); i++) {
								Chater chater = findAllByWhere.get(i);
								if (chater
										.getUserName()
										.equals(username.substring(2, username.length()))) {
									chater.setLasetime(DataUtil.getTimeMillis());

									switch (message.getType()) {
										case LOCATION: // 位置消息
											chater.setContext("[位置]");
											break;
										case IMAGE: // 图片消息
											chater.setContext("[图片]");
											break;
										case VOICE: // 语音消息
											chater.setContext("[语音]");
											break;
										case TXT: // 文本消息
											chater.setContext(context + "");
											break;
									}

									chater.setNumber(chater.getNumber() + 1);
									Eggplant.db.update(chater);
									is_write = false;
								}
							}
							if (is_write) {
								Chater chater = new Chater();

								chater.setUserName(username.substring(2,
										username.length()));
								chater.setStatue(333);
								chater.setLasetime(DataUtil.getTimeMillis());
								switch (message.getType()) {
									case LOCATION: // 位置消息
										chater.setContext("[位置]");
										break;
									case IMAGE: // 图片消息
										chater.setContext("[图片]");
										break;
									case VOICE: // 语音消息
										chater.setContext("[语音]");
										break;
									case TXT: // 文本消息
										chater.setContext(context + "");
										break;
								}
								chater.setNumber(1);
								Eggplant.db.save(chater);
							}
							// The 333 and 111 broadcasts carry only message_statue.
							Intent intent = new Intent();
							intent.putExtra("message_statue", 333);
							intent.setAction("course_receiver_action");
							sendBroadcast(intent);
						} else {
							// Same update-or-insert pattern, on statue 111 rows.
							boolean is_write = true;
							List<Chater> findAllByWhere = Eggplant.db
									.findAllByWhere(
											Chater.class, "statue=111");
							for (int i = 0; i < findAllByWhere.size(); i++) {
								Chater chater = findAllByWhere.get(i);
								if (chater
										.getUserName()
										.equals(username.substring(2, username.length()))) {
									chater.setLasetime(DataUtil.getTimeMillis());

									switch (message.getType()) {
										case LOCATION: // 位置消息
											chater.setContext("[位置]");
											break;
										case IMAGE: // 图片消息
											chater.setContext("[图片]");
											break;
										case VOICE: // 语音消息
											chater.setContext("[语音]");
											break;
										case TXT: // 文本消息
											chater.setContext(context + "");
											break;
									}
									chater.setNumber(chater.getNumber() + 1);
									Eggplant.db.update(chater);
									is_write = false;
								}
							}
							if (is_write) {
								Chater chater = new Chater();

								chater.setUserName(username.substring(2,
										username.length()));
								chater.setStatue(111);
								chater.setLasetime(DataUtil.getTimeMillis());
								switch (message.getType()) {
									case LOCATION: // 位置消息
										chater.setContext("[位置]");
										break;
									case IMAGE: // 图片消息
										chater.setContext("[图片]");
										break;
									case VOICE: // 语音消息
										chater.setContext("[语音]");
										break;
									case TXT: // 文本消息
										chater.setContext(context + "");
										break;
								}
								chater.setNumber(1);
								Eggplant.db.save(chater);
							}
							Intent intent = new Intent();
							intent.putExtra("message_statue", 111);
							intent.setAction("course_receiver_action");
							sendBroadcast(intent);

						}
					}
				}

			}
			break;

			default:
				break;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/*
	 * 查询用户关联的患者并更新会话列表
	 */

	public void getData(final String userid, final String context,
						final EMMessage message1){
		// map holds the values that are signed and json holds the request body; Signature is added
		// after the signed keys so it covers WXPatientUserOpenId without signing itself.
		initjson();
		map.put("WXPatientUserOpenId", userid);
		json.addProperty("WXPatientUserOpenId", userid);
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(getApplicationContext())
				.load("https://api.dentalapp.example/1.4.2/api/WXPatientUser/FindCorrelation")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a request failure the progress dialog is closed and the message is
						// not recorded; the preference stays "", so the next message from this
						// user asks the server again.
						if (e != null){
							closeProgressDialog();
							return;
						}else {
							int error_code = result.get("ErrorCode").getAsInt();
							switch (error_code) {
								case -1: {
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											result.get("ErrorMessage")
													.getAsString());
									break;
								}
								case 0: {// 获取数据成功
									closeProgressDialog();
									Gson gson = new Gson();
									Type type = new TypeToken<CottomType>() {
									}.getType();
									// The whole response object is parsed as CottomType, and only
									// its PatientCode is used.
									CottomType CommonPatientlist = gson.fromJson(result, type);

									String PatientCode = CommonPatientlist.PatientCode;
									// Both a missing code and the literal text "null" count as no
									// patient code and lead to the statue 333 branch.
									if (PatientCode != null&& !PatientCode.equals("null")) {
										boolean is_write = true;
										List<Chater> findAllByWhere = Eggplant.db
												.findAllByWhere(Chater.class, "statue=111");
										for (int i = 0; i < findAllByWhere.size(); i++) {
											Chater chater = findAllByWhere.get(i);
											if (chater.getUserName().equals(userid)) {
												chater.setLasetime(DataUtil.getTimeMillis());

												switch (message1.getType()) {
													case LOCATION: // 位置消息
														chater.setContext("[位置]");
														break;
													case IMAGE: // 图片消息
														chater.setContext("[图片]");
														break;
													case VOICE: // 语音消息
														chater.setContext("[语音]");
														break;
													case TXT: // 文本消息
														TextMessageBody txtBody = (TextMessageBody) message1
																.getBody();
														Spannable span = SmileUtils
																.getSmiledText(
																		getApplicationContext(),
																		txtBody.getMessage());
														chater.setContext(span + "");
														break;
												}

												chater.setNumber(chater.getNumber() + 1);
												Eggplant.db.update(chater);
												is_write = false;
											}
										}
										if (is_write) {
											Chater chater = new Chater();

											chater.setUserName(userid);
											chater.setStatue(111);
											chater.setLasetime(DataUtil.getTimeMillis());
											switch (message1.getType()) {
												case LOCATION: // 位置消息
													chater.setContext("[位置]");
													break;
												case IMAGE: // 图片消息
													chater.setContext("[图片]");
													break;
												case VOICE: // 语音消息
													chater.setContext("[语音]");
													break;
												case TXT: // 文本消息
													TextMessageBody txtBody = (TextMessageBody) message1
															.getBody();
													Spannable span = SmileUtils
															.getSmiledText(
																	getApplicationContext(),
																	txtBody.getMessage());
													chater.setContext(span + "");
													break;
											}
											chater.setNumber(1);
											// Only a newly created row gets the patient code;
											// existing statue 111 rows keep whatever code they
											// had.
											chater.setPatientCode(PatientCode);
											Eggplant.db.save(chater);
										}
										// Caching the code means later messages from this user
										// take the statue 111 branch in onEvent without a network
										// call.
										PreferencesUtil.putPreferences(userid,
												PatientCode,
												getApplicationContext());

										Intent intent = new Intent();
										intent.putExtra("message_statue", 111);
										intent.setAction("course_receiver_action");
										sendBroadcast(intent);

									} else {
										boolean is_write = true;
										List<Chater> findAllByWhere = Eggplant.db
												.findAllByWhere(
														Chater.class, "statue=333");
										for (int i = 0; i < findAllByWhere
												.size(); i++) {
											Chater chater = findAllByWhere.get(i);
											if (chater.getUserName().equals(userid)) {
												chater.setLasetime(DataUtil
														.getTimeMillis());
												switch (message1.getType()) {
													case LOCATION: // 位置消息
														chater.setContext("[位置]");
														break;
													case IMAGE: // 图片消息
														chater.setContext("[图片]");
														break;
													case VOICE: // 语音消息
														chater.setContext("[语音]");
														break;
													case TXT: // 文本消息
														TextMessageBody txtBody = (TextMessageBody) message1
																.getBody();
														Spannable span = SmileUtils
																.getSmiledText(
																		getApplicationContext(),
																		txtBody.getMessage());
														chater.setContext(span + "");
														break;
												}
												chater.setNumber(chater.getNumber() + 1);
												Eggplant.db.update(chater);
												is_write = false;
											}
										}
										if (is_write) {
											Chater chater = new Chater();
											chater.setUserName(userid);
											chater.setStatue(333);
											chater.setLasetime(DataUtil
													.getTimeMillis());
											switch (message1.getType()) {
												case LOCATION: // 位置消息
													chater.setContext("[位置]");
													break;
												case IMAGE: // 图片消息
													chater.setContext("[图片]");
													break;
												case VOICE: // 语音消息
													chater.setContext("[语音]");
													break;
												case TXT: // 文本消息
													TextMessageBody txtBody = (TextMessageBody) message1
															.getBody();
													Spannable span = SmileUtils
															.getSmiledText(
																	getApplicationContext(),
																	txtBody.getMessage());
													chater.setContext(span + "");
													break;
											}
											chater.setNumber(1);
											Eggplant.db.save(chater);
										}
										// Caching "hh" sends later messages from this user
										// straight to the statue 333 branch in onEvent.
										PreferencesUtil.putPreferences(
												userid, "hh",
												getApplicationContext());
										Intent intent = new Intent();
										intent.putExtra("message_statue", 333);
										intent.setAction("course_receiver_action");
										sendBroadcast(intent);
									}

									break;
								}
								case 1: {
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											result.get("ErrorMessage")
													.getAsString());
									break;
								}
								// Code 2 clears five stored login values to "", opens
								// LoginActivity and finishes this activity.
								case 2: {// 异地登陆
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											"该账号已在别处登录");
									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									PreferencesUtil.putPreferences(
											"user_uid", "",
											getApplicationContext());
									PreferencesUtil.putPreferences(
											"user_token", "",
											getApplicationContext());
									PreferencesUtil.putPreferences(
											"user_hoscode", "",
											getApplicationContext());
									PreferencesUtil.putPreferences(
											"DoctorCode", "",
											getApplicationContext());
									PreferencesUtil.putPreferences(
											"DoctorName", "",
											getApplicationContext());
									startActivity(intent);
									finish();
									break;
								}
								// Codes -1, 1, 3 and 4 show the server's ErrorMessage; any other
								// code has no case, so closeProgressDialog is not called for it.
								case 3: {
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											result.get("ErrorMessage")
													.getAsString());
									break;
								}
								case 4: {
									closeProgressDialog();
									ToastUtils.show(getApplicationContext(),
											result.get("ErrorMessage")
													.getAsString());
									break;
								}
							}
						}
					}
				});

	}

	/**
	 * Returns the current local time as text in the pattern yyyy-MM-dd HH:mm:ss.
	 */
	public String setTime() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);

		return dateString;
	}

	/**
	 * Replaces this activity with New_Appointment; finish removes it from the back stack.
	 */
	public void IntentMain() {

		Intent intent = new Intent(this, New_Appointment.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 关闭所有侧滑手势
	 */
	public void closeAllLayout() {
		// Closes every SlidingLayout registered in slidingViews; initWidget starts the list empty,
		// so entries come from whoever adds them.
		for (int i = 0; i < slidingViews.size(); i++) {
			slidingViews.get(i).close();
		}
	}

	/**
	 * map gets string forms for signing while json gets the numbers, e.g. a latitude of 39.9 is
	 * "39.9" in map and the number 39.9 in the body. The response's ErrorCode is read but the
	 * switch has only a default case, so no result is acted on and failures are ignored.
	 */
	private void updataGps() {
		initjson();
		map.put("Longitude", longitude + "");
		map.put("Latitude", latitude + "");
		json.addProperty("Longitude", longitude);
		json.addProperty("Latitude", latitude);
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(MainActivity.this)
				.load("https://api.dentalapp.example/1.4.2/api/DoctorFriends/UpdateGps")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e == null) {
							int error_code = result.get("ErrorCode")
									.getAsInt();
							switch (error_code) {
								default:
									break;
							}
						}

					}

				});
	}

	/**
	 * Runs geturl once on its own thread.
	 */
	class HttpThread extends Thread {
		public void run() {
			super.run();
			geturl();
		}

	}

	/**
	 * Requests the three templates one after another in index order; the index passed to getHtml
	 * chooses which Constant field receives the page.
	 */
	public void geturl() {
		String url = "";
		for (int i = 0; i < 3; i++) {
			switch (i) {
				case 0:
					url = "http://app.dentalapp.example/Static/Template/Cost.html";
					break;
				case 1:
					url = "http://app.dentalapp.example/Static/Template/Case.html";
					break;
				case 2:
					url = "http://app.dentalapp.example/Static/Template/Book.html";
					break;
			}
			getHtml(url, i);
		}
	}

	/**
	 * Blocks until the response arrives, using a new DefaultHttpClient per call. Only status 200
	 * is handled; other codes are just logged. The body is read as UTF-8.
	 */
	public void getHtml(String url, final int i) {
		{
			HttpClient httpClient = null;
			HttpGet getMethod = null;
			HttpResponse httpResponse = null;
			httpClient = new DefaultHttpClient();// 开启一个客户端 HTTP请求
			getMethod = new HttpGet(url);// 创建 HTTP请求
			try {
				// 执行请求操作，并拿到结果（同步阻塞）
				httpResponse = httpClient.execute(getMethod); // 获取结果实体
				int cone = httpResponse.getStatusLine().getStatusCode();
				Log.d("cone", cone + "==" + i);
				switch (cone) {
					case 200:
						String result = EntityUtils.toString(httpResponse
								.getEntity(), "utf-8");
						// 发送消息如主线程
						android.os.Message message = handler.obtainMessage();
						message.what = i;
						message.obj = result;
						handler.sendMessage(message);
						// The Constant fields are written here on the background thread, not
						// through the handler.
						switch (i) {
							case 0:
								Constant.POST_COST_URL = result;
								break;
							case 1:
								Constant.POST_CASE_URL = result;
								break;
							case 2:
								Constant.POST_BOOK_URL = result;
								break;
						}
						break;

				}
			} catch (IOException e) {

				// An I/O failure leaves that index's Constant field unchanged, and geturl goes on
				// to the next index.
				e.printStackTrace();
			}
		}

	}

	// 日活
	public void getNikkatsu() {
		// map holds every value as a string for the signature, while json holds the same keys with
		// AppType and Type as numbers. The callback is empty, so both the response and any failure
		// are ignored.
		initjson();
		map.put("AppType", "1");
		map.put("DeviceType", LoginUtil.getModel());
		map.put("ResolutionSize",
				LoginUtil.getResolution(MainActivity.this));
		map.put("IP", NetWorkUtils.getLocalIpAddress1());
		map.put("Type", "0");
		map.put("VersionNumber", getVersionCode());
		map.put("DeviceToken", PreferencesUtil.getPreferences(
				"login_token", "", getApplicationContext()));

		json.addProperty("AppType", 1);
		json.addProperty("DeviceType", LoginUtil.getModel());
		json.addProperty("ResolutionSize",
				LoginUtil.getResolution(MainActivity.this));
		json.addProperty("IP", NetWorkUtils.getLocalIpAddress1());
		json.addProperty("Type", 0);
		json.addProperty("VersionNumber", getVersionCode());
		json.addProperty("DeviceToken", PreferencesUtil.getPreferences(
				"login_token", "", getApplicationContext()));
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(getApplicationContext())
				.load("https://api.dentalapp.example/1.4.2/api/USER/DailyActivity")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
					}
				});

	}

	/**
	 * Returns versionName, not versionCode; it gives "" if the package lookup throws.
	 */
	public String getVersionCode() {
		String name = "";
		try {
			name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}


	/**
	 * 首页viewpager 适配器
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		FragmentManager fm;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return allfragment.get(position);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fetched fragment is not used; super.instantiateItem reuses a fragment the
			// manager already holds for this position or calls getItem itself.
			Fragment fragment = (Fragment) getItem(position);

			return super.instantiateItem(container, position);

		}

		@Override
		public int getItemPosition(Object object) {

			// Cottoms_Fragment pages report POSITION_NONE, so notifyDataSetChanged destroys and
			// rebuilds them. The check compares exact class names, so subclasses get the default
			// position.
			if (object.getClass().getName().equals(Cottoms_Fragment.class.getName())
					|| object.getClass().getName()
					.equals(Cottoms_Fragment.class.getName()))
				return POSITION_NONE;
			return super.getItemPosition(object);
		}
	}
}
