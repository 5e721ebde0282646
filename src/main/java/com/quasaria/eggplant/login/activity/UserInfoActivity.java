/*
 * Collects a new user's hospital name, login name, display name, sex and birthday, then registers
 * the account together with the phone, password and verification code passed in through the intent
 * extras. Tapping the complete button first fetches an RSA public key and encrypts the password
 * with it, then runs the field checks, and only after that posts the registration. A successful
 * reply's access token is AES-decrypted with a key built from the plain password, and the returned
 * profile is saved to preferences. A token refresh then opens the main screen and logs into the
 * chat server under a name prefixed with d_, while back from the header icon or the key returns to
 * the login screen.
 */
package com.quasaria.eggplant.login.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.RSA.AESUtil;
import com.quasaria.eggplant.RSA.Base64Utils;
import com.quasaria.eggplant.RSA.RSAUtils;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.entity.PublicKey;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.LoginUtil;
import com.quasaria.eggplant.util.MD5;
import com.quasaria.eggplant.util.NetWorkUtils;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen state lives in fields because each step of the registration chain runs in a separate
 * network callback and reads what the step before it stored.
 */
public class UserInfoActivity extends BaseActivity{

	
	/**
	 * Verification code, plain password and phone number; onCreate overwrites these empty defaults
	 * with the intent extras, so any of them can become null if the caller left that extra out.
	 */
	String user_info_code = "";
	String user_info_password = "";
	String user_info_phone = "";
	private Button btn_user_info_boy;
	private Button btn_user_info_grily;
	private Button btn_user_info_complete;
	/**
	 * Extra keys a caller must use to hand these three values to this screen.
	 */
	public static final String USER_INFO_CODE = "user_info_code";
	public static final String USER_INFO_PASSWORD = "user_info_password";
	public static final String USER_INFO_PHONE = "user_info_phone";
	private TextView tv_userInfo_birthday;
	/**
	 * Last birthday formatted by the date picker, as yyyy-MM-dd.
	 */
	private String dates = "";
	private EditText et_doctor_username;
	private EditText et_UserInfo_username;
	private EditText et_login_username;
	private PopupWindow menu;
	private LayoutInflater inflater;
	private TextView tv_view_boy;
	private TextView tv_view_girl;
	private TextView tv_view_close;
	private TextView tv_userinfo_sex;
	private View userInfo_sex;
	private String HospitalName = "";
	/**
	 * 0 for the first option (boy button or 男), 1 for the second; it stays 0 if the user never
	 * picks.
	 */
	private int Sex;
	private String Name = "";
	private String WorkerCode = "";
	private String BirthDate = "";
	/**
	 * Initial date for the picker, taken once from today's calendar in initWidget and never
	 * updated afterwards; the month is zero-based, as Calendar returns it.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * CHANNEL value from the manifest meta-data, sent as RegCode with the registration.
	 */
	String msg;
	String headerImg;
	String positionName;
	String hospitalCode;
	String DepartmentName;
	
	/**
	 * Up to the first four segments of the server's public key string, which getPublicKey rejoins
	 * into get with carriage returns between them.
	 */
	String first = "";
	String sencod = "";
	String third = "";
	String four = "";
	String get = "";
	/**
	 * Segments rejoined with the two-character backslash-r sequence; it is appended to on each
	 * successful key fetch and is not cleared in between.
	 */
	String PublicKeyafter = "";
	/**
	 * Raw PublicKey field of the key response.
	 */
	private String PublicKey1;
	/**
	 * Plain password repeated toward 32 characters, used as the AES key for the returned token.
	 */
	String password1;
	
	
	
	/**
	 * Password RSA-encrypted with the fetched key and Base64-encoded; getData sends it as Pwd, so
	 * getPublicKey has to succeed before getData runs.
	 */
	private String passwordafter;
	
	/**
	 * Access token after AES decryption, stored as permanent_token.
	 */
	String tokenafter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		/*************开启友盟推送服务*****************/
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		/*************获取传递过来的code、password、phone值*****************/
		user_info_code = getIntent().getStringExtra(USER_INFO_CODE);
		user_info_password = getIntent().getStringExtra(USER_INFO_PASSWORD);
		user_info_phone = getIntent().getStringExtra(USER_INFO_PHONE);
		
		initHeader();
		initWidget();
		setWidgetState();
		try {
			// If the CHANNEL key is absent, getString yields null and msg goes out as null in
			// RegCode.
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.base_userInfo_title));
		// The left header icon behaves like the back key and goes to the login screen.
		addIMGLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	public void initWidget() {
		tv_userInfo_birthday = (TextView) findViewById(R.id.tv_userInfo_birthday);
		et_UserInfo_username = (EditText) findViewById(R.id.et_UserInfo_username);
		tv_userinfo_sex = (TextView) findViewById(R.id.tv_userinfo_sex);
		et_doctor_username = (EditText) findViewById(R.id.et_doctor_username);
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		btn_user_info_boy = (Button) findViewById(R.id.btn_user_info_boy);
		btn_user_info_grily = (Button) findViewById(R.id.btn_user_info_grily);
		btn_user_info_complete = (Button) findViewById(R.id.btn_user_info_complete);
		// Captures today's date so the birthday picker opens on it.
		Calendar c = Calendar.getInstance();//可以对每个时间域单独修改   
        year = c.get(Calendar.YEAR);   
        monthOfYear = c.get(Calendar.MONTH); 
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH); 
	}

	@Override
	public void setWidgetState() {
		// All five views route to this activity's onClick, which switches on the view id.
		tv_userInfo_birthday.setOnClickListener(this);
		tv_userinfo_sex.setOnClickListener(this);
		btn_user_info_boy.setOnClickListener(this);
		btn_user_info_grily.setOnClickListener(this);
		btn_user_info_complete.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void getUserInfoData(String u_name, int u_sex, String u_birthday) {
		DialogUtil.showProgressDialog(this);
		initjson();
		map.put("Name", u_name);
		map.put("Sex", u_sex+"");
		// The label's placeholder text means no date was picked, so an empty BirthDate is sent
		// instead.
		if("选择日期".equals(u_birthday)){
			map.put("BirthDate", "");
		}else{
			map.put("BirthDate", u_birthday);
		}
		
		json.addProperty("Name", u_name);
		json.addProperty("Sex", u_sex);
		if("选择日期".equals(u_birthday)){
			json.addProperty("BirthDate", "");
		}else{
			json.addProperty("BirthDate", u_birthday);
		}
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Builders.Any.B loader = Ion.with(getApplicationContext()).load("https://api.dental-service.example/1.4.2/api/USER/PERFECTINFORMATION");
		loader.setJsonObjectBody(json)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	// On a transport error only the dialog is closed; no message is shown.
		    	if(e!= null){
		    		DialogUtil.closeProgressDialog();
		    	}else{
		    		// ErrorCode 0 is success, and 1 to 4 and -1 show the server's ErrorMessage.
		    		int code = result.get("ErrorCode").getAsInt();
			    	switch (code) {
					case 0:
						DialogUtil.closeProgressDialog();
						StartMain();
						break;
					case 1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 2:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 3:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 4:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case -1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					default:
						break;
					}
		    	}
		    }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_info_boy:
			// The buttons and the popup entries write the same Sex codes, so whichever control the
			// user touched last decides the value.
			Sex = 0;
			btn_user_info_boy.setBackgroundResource(R.drawable.login);
			btn_user_info_grily.setBackgroundResource(R.drawable.login_register);
			// The chosen button gets the highlighted background and purple text, and the other
			// gets the plain look.
			btn_user_info_boy.setTextColor(Color.parseColor("#B253E4"));
			btn_user_info_grily.setTextColor(Color.BLACK);
			break;
		case R.id.btn_user_info_grily:
			Sex = 1;
			btn_user_info_boy.setBackgroundResource(R.drawable.login_register);
			btn_user_info_grily.setBackgroundResource(R.drawable.login);
			btn_user_info_boy.setTextColor(Color.BLACK);
			btn_user_info_grily.setTextColor(Color.parseColor("#B253E4"));
			break;
		case R.id.tv_userInfo_birthday:
			chosedata();
			break;
		case R.id.btn_user_info_complete:
			// Inputs are copied into fields here because getPublicKey's callback and getData read
			// them later instead of taking parameters.
			HospitalName = et_doctor_username.getText().toString().trim();
			WorkerCode = et_login_username.getText().toString().trim();
			BirthDate = tv_userInfo_birthday.getText().toString().trim();
			Name = et_UserInfo_username.getText().toString().trim();
			// Trimming has already dropped outer spaces, so this only rejects a space inside the
			// login name, before any network call.
			if(WorkerCode.contains(" ")){
				ToastUtils.show(getApplicationContext(), "登陆名不能包含空格");
			}else{
				getPublicKey();
			}
			break;
		case R.id.tv_userinfo_sex:
			sexMenu(v);
			break;
		// These popup ids only arrive after sexMenu has built the popup and set its listeners, so
		// menu is non-null here.
		case R.id.tv_view_boy:
			Sex = 0;
			tv_userinfo_sex.setText("男");
			menu.dismiss();
			break;
		case R.id.tv_view_girl:
			Sex = 1;
			tv_userinfo_sex.setText("女");
			menu.dismiss();
			break;
		case R.id.tv_view_close:
			menu.dismiss();
			break;
		default:
			break;
		}
	}
	
	/*****
	 * 出生年月日时间选择器
	 */
	private void chosedata() {
		// Applied to the activity before the dialog is built, so the picker takes on the dialog
		// style.
		setTheme(R.style.app_dialog);
		DatePickerDialog t = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based; for year 1990, month 2, day 5 this
						// gives monthOfYears 3 and dates "1990-03-05".
						int monthOfYears = monthOfYear+1;
						dates = year + "-"+((monthOfYears<10)? ("0"+monthOfYears):monthOfYears)+"-"+((dayOfMonth<10)? ("0"+dayOfMonth):dayOfMonth);
						// When getJudge returns false, the label is left unchanged and a toast
						// says the birthday cannot be later than now.
						boolean Judge  = SimpleDataExample.getJudge(year, monthOfYears, dayOfMonth);
						if(true == Judge){
							// Years up to 1905 are refused as well; only a date that passes both
							// checks reaches the label, which onClick later reads as BirthDate.
							if(year<=1905){
								ToastUtils.show(UserInfoActivity.this, "生日选择不能大于110");
							}else{
								tv_userInfo_birthday.setText(dates);
								tv_userInfo_birthday.setTextColor(getResources().getColor(R.color.black));
							}
						}else{
							ToastUtils.show(UserInfoActivity.this, "生日不能大于当前时间");
						}
					}
				}, year, monthOfYear, dayOfMonth);
		t.show();
	}
	
	/**
	 * Builds the popup once and reuses it; each call reapplies the settings and shows it again.
	 */
	private void sexMenu(View v) {
		if(menu == null){
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			userInfo_sex = inflater.inflate(R.layout.view_sex, null);
			tv_view_boy = (TextView) userInfo_sex.findViewById(R.id.tv_view_boy);
			tv_view_girl = (TextView) userInfo_sex.findViewById(R.id.tv_view_girl);
			tv_view_close = (TextView) userInfo_sex.findViewById(R.id.tv_view_close);
			tv_view_boy.setOnClickListener(this);
			tv_view_girl.setOnClickListener(this);
			tv_view_close.setOnClickListener(this);
			menu = new PopupWindow(userInfo_sex, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		popSet();
	}
	
	private void popSet() {
		// Being focusable and outside-touchable, with a background set, lets a tap outside the
		// popup or the back key close it.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// Replaces the BitmapDrawable set above, so the semi-transparent black is what is shown.
		menu.setBackgroundDrawable(dw);
		// Dims the whole window while the popup is up; the dismiss listener restores full opacity,
		// so every way of closing the popup must go through dismiss.
		backgroundAlpha(0.5f);
		menu.setOnDismissListener(new poponDismissListener());
		// Shown at the bottom center of the window that holds this anchor view, spanning its full
		// width.
		menu.showAtLocation((View) findViewById(R.id.view_userinfo_sex), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Sets the alpha of the whole window: 0.5 while the sex popup shows and 1 after it closes.
	 */
	public void backgroundAlpha(float bg) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bg; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	 class poponDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}
	 
	 
	 
	 /**
	  * Opens the login screen and finishes this one, so going back does not return here.
	  */
	 private void register() {
		 Intent intent = new Intent(this, LoginActivity.class);
		 startActivity(intent);
		 finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key opens the login screen, and super still receives the event afterwards.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				register();
			}
		return super.onKeyDown(keyCode, event);
	}
	 
	/**
	 * Opens the main screen with main_current set to "1" and finishes this one.
	 */
	public void StartMain() {
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("main_current", "1");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Refreshes the token through UpdataTokenUtil; its callback first opens the main screen via
	 * login, then starts the chat login with the refreshed token. The second parameter is the
	 * value longHuanxin hashes into the chat password.
	 */
	public void getToken(final String WorkerCode ,final String UserId) {
		UpdataTokenUtil updatatoken = new UpdataTokenUtil();
		updatatoken.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String UserToken) {
				login();
				longHuanxin(WorkerCode,UserId,UserToken);
				return UserToken;                                                                                                            
			}                                                                                                                                
		});
		
		updatatoken.getupdataToKen(UserInfoActivity.this);
	}

	/**
	 * Opens the main screen with the push_appoint_message extra and finishes; it runs before the
	 * chat login, whose callbacks still use the application context.
	 */
	private void login() {
		Intent intent = new Intent(UserInfoActivity.this,MainActivity.class);
		intent.putExtra("push_appoint_message", "push_appiont");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Posts the registration using the fields gathered in onClick and the encrypted password from
	 * getPublicKey. The signature covers a fresh nonce and timestamp, and both are also sent in
	 * the body.
	 */
	public void getData() {
		showProgressDialog(this);
		/****************  开始去注册  ********************/
		if(BirthDate ==null ||BirthDate.equals("") || BirthDate.equals("选择日期") ){
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	        String date = sdf.format(new Date());
	        BirthDate =date;
		}
		
		final String Nonce = EncryptUtil.getNonce();
		final String Timestamp = EncryptUtil.getTime();


		
		JsonObject json = new JsonObject();
		json.addProperty("ToKenType", 0);
		json.addProperty("AppType", 1);
		json.addProperty("DeviceType",LoginUtil.getModel());
		json.addProperty("ResolutionSize",LoginUtil.getResolution(this));
		json.addProperty("IP", NetWorkUtils.getLocalIpAddress1());
		json.addProperty("HospitalName", HospitalName);
		json.addProperty("Tel", user_info_phone);
		json.addProperty("Pwd", passwordafter);
		json.addProperty("CheckCode", user_info_code);
		json.addProperty("Name", Name);
		json.addProperty("Nonce", Nonce);
		json.addProperty("BirthDate", BirthDate);
		json.addProperty("Sex", Sex+"");
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		json.addProperty("WorkerCode", WorkerCode);
		json.addProperty("RegCode", msg);
		json.addProperty("DeviceToken", LoginUtil.getToken(this));//设备令牌
		
		Builders.Any.B loader = Ion.with(getApplicationContext()).load("https://api.dental-service.example/1.4.2/api/USER/REGISTER_1_1");
		loader.setJsonObjectBody(json)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	if(e!= null){
		    		closeProgressDialog();
		    	}else{
		    		// Only ErrorCode 0 parses the body; case 1 shows a fixed message instead of
		    		// the server's own.
		    		int code = result.get("ErrorCode").getAsInt();
			    	Log.d("result", code+"");
			    	switch (code) {
					case 0:
						closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<Register>(){}.getType();
						
						// Gson maps the reply onto Register, whose fields supply the IDs, the
						// encrypted token and the profile saved below.
						Register register = gson.fromJson(result, type);
						
						/***** 获取注册返回的参数  ****/
				    	String UID = register.UID;
				    	String AccessToken = register.AccessToken;
				    	String HospitalCode = register.HospitalCode;
				    	String WorkerCode = register.WorkerCode;
				    	String WorkerName = register.WorkerName;
				    	String UserId = register.UserId;
				    	
				    	password1 = user_info_password;
				    	// The AES key is the plain password repeated up to 32 characters. For
				    	// "abcdef" (6): count 26, Quotient 4, divisor 2, so three full copies are
				    	// appended, then a fourth copy plus "ab", giving 6+24+2=32. Validation
				    	// already required at least 6 characters, so the division never sees zero.
				    	if(user_info_password.length()<32){//判断密码长度够不够
				    		int count = 32 - user_info_password.length();
				    		int Quotient = count / user_info_password.length();//商
				    		int divisor = count % user_info_password.length();//余数
				    		
				    		for(int i = 0; i < Quotient;i++){
				    			if(i!=Quotient-1){
				    				password1 = password1+user_info_password;
				    			}else{
				    				password1 = password1+user_info_password;
				    				password1 = password1+user_info_password.substring(0,divisor);
				    			}
				    		}
						}
						
				    	/**AES解密*/
				    	try {
							// A failed decryption breaks out of the switch, so nothing is stored
							// and the screen does not change.
							tokenafter = AESUtil.aesDecrypt(AccessToken,password1);
						} catch (Exception e1) {
							e1.printStackTrace();
							ToastUtils.show(getApplicationContext(), "数据加载失败");
							break;
						}
				    	
				    	// UID and the decrypted token are saved first; the codes and names from
				    	// the reply follow under their own keys.
				    	PreferencesUtil.putPreferences("user_uid", UID, getApplicationContext());
				    	PreferencesUtil.putPreferences("permanent_token", tokenafter, getApplicationContext());
				    	//医院code
				    	PreferencesUtil.putPreferences("user_hoscode", HospitalCode, getApplicationContext());
				    	//医生code
				    	PreferencesUtil.putPreferences("DoctorCode", WorkerCode, getApplicationContext());
				    	//医生名字
				    	PreferencesUtil.putPreferences("DoctorName", WorkerName, getApplicationContext());
				    	// The login name is read from the input field, not taken from the reply.
				    	PreferencesUtil.putPreferences("login_name", et_login_username.getText().toString().trim(), getApplicationContext());
				    	
				    	headerImg = register.Image;
				    	HospitalName = register.HospitalName;
				    	positionName = register.DoctorTitle;
				    	DepartmentName = register.DepartmentName;
				    	hospitalCode = register.HospitalCode;
				    	PreferencesUtil.putPreferences("DoctorHeaderImg", headerImg, getApplicationContext());
				    	PreferencesUtil.putPreferences("HospitalName", HospitalName, getApplicationContext());
				    	PreferencesUtil.putPreferences("DoctorPosition", positionName, getApplicationContext());
				    	PreferencesUtil.putPreferences("DepartmentName", DepartmentName, getApplicationContext());
				    
				    	// The user ID and the hospital code are stored under two similar share
				    	// keys that differ only by the s in friends.
				    	PreferencesUtil.putPreferences("share_my_code_to_my_friends_ID", UserId, getApplicationContext());
				    	PreferencesUtil.putPreferences("share_my_code_to_my_friend_ID", hospitalCode, getApplicationContext());
				    	// The push registration id is stored as login_token.
				    	String device_token = UmengRegistrar.getRegistrationId(getApplicationContext());
				    	PreferencesUtil.putPreferences("login_token", device_token, getApplicationContext());
				    	// Both arguments are the WorkerCode from the reply, which shadows the
				    	// field of that name; the chat login name and password are derived from
				    	// it.
				    	getToken(WorkerCode,WorkerCode);
				    	/****************  结束去注册  ********************/
						break;
					case 1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), "数据加载失败");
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
					case -1:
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking pairs this call with the one in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Fetches the server's RSA public key, encrypts the plain password with it and calls getData
	 * only if every field check passes. Network errors and key or encryption exceptions end the
	 * chain silently, while a failed check shows a toast and stops it.
	 */
	public void getPublicKey() {
		initjson();
		// Nonce and Timestamp here are inherited fields set by initjson, not the local values that
		// getData creates.
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		
		Builders.Any.B loader = Ion.with(getApplicationContext()).load("https://api.dental-service.example/1.4.2/api/USER/GetPublicKey");
		loader.setJsonObjectBody(json)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject result) {
		    	if(e== null){
		    		int code = result.get("ErrorCode").getAsInt();
			    	
			    	switch (code) {
					case 0:
						
						Gson gson = new Gson();
						Type type = new TypeToken<PublicKey>(){}.getType();
						
						PublicKey register = gson.fromJson(result, type);
						PublicKey1 = register.PublicKey;
						
						// The regex matches a literal backslash followed by r, so the key arrives
						// with two-character markers where line breaks belong.
						String[] PublicKey2 = PublicKey1.split("\\\\r");
						for(int i = 0;i< PublicKey2.length;i++){
							PublicKeyafter = PublicKeyafter+PublicKey2[i]+"\\r";
							switch (i) {
							case 0:
								first = PublicKey2[i];
								break;
							case 1:
								sencod = PublicKey2[i];
								break;
							case 2:
								third = PublicKey2[i];
								break;
							case 3:
								four = PublicKey2[i];
								break;
							default:
								break;
							}
						}
						// Only the first four segments are rejoined, each followed by a real
						// carriage return, before the key is loaded; any segments past the fourth
						// are left out.
						get = first+"\r"+sencod+"\r"+third+"\r"+four+"\r";
						try {
							java.security.PublicKey publicKey = RSAUtils.loadPublicKey(get);
							// Encrypts the plain password's bytes in the platform default charset.
							byte[] encryptByte = RSAUtils.encryptData(user_info_password.getBytes(), publicKey);
							passwordafter = Base64Utils.encode(encryptByte);
							/************ 正则表达式用来验证***************/
							if(PhoneNumber.isHanzi3(HospitalName)){
								if(HospitalName == null || HospitalName.equals("")){
									ToastUtils.show(getApplicationContext(), "请输入医院/诊所名字");
								}else{
									if(WorkerCode == null || WorkerCode.equals("")){
										ToastUtils.show(getApplicationContext(), "登录名不能为空");
									}else{
										if(PhoneNumber.isMobileNum(WorkerCode)){
											ToastUtils.show(getApplicationContext(), "登录名不能为手机号码");
										}else{
											if(PhoneNumber.isLettersAndDigits(WorkerCode)){
												if(Name.length()<= 20 && Name.length() >= 2){
													if(PhoneNumber.isMobileNum(user_info_phone)){
														if(PhoneNumber.getRegisterPassWord(user_info_password)){
															if(user_info_password.length()>= 6){
																// A null code ends the chain without any message.
																if(user_info_code != null){
																	getData();
																}
															}else{
																ToastUtils.show(getApplicationContext(), "密码长度不能小于6位");
															}
														}else{
															ToastUtils.show(getApplicationContext(), "密码输入不合要求");
														}
													}else{
														ToastUtils.show(getApplicationContext(), "手机号码非法");
													}
												}else{
													ToastUtils.show(getApplicationContext(), "姓名长度只能为2到20");
												}
											}else{
												ToastUtils.show(getApplicationContext(), "登录名只能是4到20位字符");
											}
										}
									}
								}
							}else{
								ToastUtils.show(getApplicationContext(), "诊所名称只能为2到50个汉字");
							}
							
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						
						break;
					case 1:
						// Error codes 1 to 4 and -1 show the server's ErrorMessage; no progress
						// dialog was opened on this path, so none is closed.
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 2:
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 3:
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 4:
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case -1:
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
	 * 登陆环信聊天服务器
	 * @param WorkerCode 登陆名
	 * @param UID 用于生成登陆密码
	 * @param tokenafter 登陆token
	 */
	public void longHuanxin(final String WorkerCode,final String UID,final String tokenafter){
		// The chat login name is d_ plus the login name, and the chat password is the MD5 of the
		// MD5 of UID.
		final String lognname = "d_"+WorkerCode;
		EMChatManager.getInstance().login(lognname, MD5.digest(MD5.digest(UID)), new EMCallBack() {
			
			@Override
			public void onSuccess() {
				closeProgressDialog();
				// Chat data loading and the app-wide credentials run on the UI thread; the stored
				// password adds a third MD5 round over the chat login password.
				runOnUiThread(new Runnable() {
		            public void run() {
		                EMGroupManager.getInstance().loadAllGroups();
		                EMChatManager.getInstance().loadAllConversations();
		                Log.d("main", "登陆聊天服务器成功！");
		                Eggplant.getInstance().setUserName(WorkerCode);
		                Eggplant.getInstance().setPassword(MD5.digest(MD5.digest(MD5.digest(UID))));
		                // user_token is only saved after the chat login succeeds.
		                PreferencesUtil.putPreferences("user_token", tokenafter, getApplicationContext());
		            }
		        });
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// On failure only a log line is written; by this point the user has already been
				// sent to the main screen.
				Log.d("main", "登陆聊天服务器失败！"+lognname);
			}
		});
	}
}
