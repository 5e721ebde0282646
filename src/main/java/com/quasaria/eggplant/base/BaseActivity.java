/*
 * Gives screens a shared base for a common title bar, signed request parameters, a progress dialog
 * and network checks. Subclasses implement initWidget, initHeader and setWidgetState.
 * inittHeaderWidget must run after the layout holding the title-bar views is set, because the
 * title methods use the fields it fills and those stay null until then. initjson rebuilds json and
 * map with the same fields before each request: a fresh Nonce and Timestamp plus stored user
 * values. One static progress dialog is shared across instances.
 */
package com.quasaria.eggplant.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NetWorkUtil;
import com.quasaria.eggplant.util.PreferencesUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

/**
 * Because this abstract class declares View.OnClickListener but defines no onClick, each concrete
 * subclass must provide onClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tv_main_title_case;
	private ImageView iv_main_title_case;
	private TextView tv_main_title_left_return;
	private TextView tv_main_title_textview;
	private TextView tv_main_title_setting;
	private ImageView iv_right_view;
	private ImageView iv_left_view;
	private LinearLayout ll_left_layout;
	private RelativeLayout rl_main_title;
	private ImageView iv_right_view_two;

	/**
	 * A Hashtable rejects null keys and values, so put throws NullPointerException if any value
	 * read in initjson is null.
	 */
	public Map<String, String> map = new Hashtable<String, String>();
	/**
	 * Replaced with a new object on every initjson call, so a reference kept from an earlier call
	 * keeps the old fields.
	 */
	public JsonObject json;
	public String Nonce;
	public String Timestamp;
	/**
	 * Static, so it is shared by every instance of every subclass rather than owned by one screen.
	 */
	public static Dialog dialog;
	/**
	 * Layout codes taken by setTitleVisible; read its switch for the views each code makes
	 * visible.
	 */
	public static final int BA_LETT_IMAGE = 0;
	public static final int BA_LEFT_TEXT = 1;
	public static final int BA_RIGHT_IMAGE = 2;
	public static final int BA_RIGHT_TEXT = 3;
	public static final int BA_LETI_IMAGE_RIGHT_IMAGE = 4;
	public static final int BA_LETI_IMAGE_RIGHT_TEXT = 5;
	public static final int BA_LEFT_TEXT_RIGHT_IMAGE = 6;
	public static final int BA_LEFT_TEXT_RIGHT_TEXT = 7;
	public static final int BA_RIGHT_IMAGE_TWO_IMAGE = 8;
	
	/**
	 * Codes taken by setIsVisible to show or hide the whole title bar.
	 */
	public static final int VISIBLE_TITLE = 1;
	public static final int GONE_TITLE = 2;

	/**
	 * 初始化控件
	 */
	public abstract void initWidget();
	
	/**
	 * 用于初始化headler及数据
	 */
	public abstract void initHeader();

	/**
	 * 设置控件及参数
	 */
	public abstract void setWidgetState();

	/**
	 * Empty hook that subclasses may override; nothing in this class calls it.
	 */
	public void setOnclick(int position){
	}
	
	public void initjson() {
		// Clearing map drops any extra keys a subclass added for the previous request, so each
		// request starts from the same base fields.
		json = null;
		json = new JsonObject();
		map.clear();
		Nonce = EncryptUtil.getNonce();
		Timestamp = EncryptUtil.getTime();
		// ToKenType goes into json as the number 0 but into map below as the string "0".
		json.addProperty("ToKenType", 0);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		// Each stored value falls back to the empty string when its preference is missing.
		json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", getApplicationContext()));
		json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getApplicationContext()));
		json.addProperty("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", getApplicationContext()));
		json.addProperty("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", getApplicationContext()));
		map.put("ToKenType", "0");
		// The "" + prefix makes the value a String; a null Nonce would become the text "null"
		// here, while json holds a JSON null.
		map.put("Nonce", "" + Nonce);
		map.put("Timestamp", Timestamp);
		// Preferences are read a second time for map, so json and map each come from their own
		// read of the same keys.
		map.put("UID", PreferencesUtil.getPreferences("user_uid", "", getApplicationContext()));
		map.put("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getApplicationContext()));
		map.put("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", getApplicationContext()));
		map.put("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", getApplicationContext()));
	}

	public void inittHeaderWidget() {
		// findViewById returns null for an id missing from the current layout; the later title
		// methods would then throw on that field.
		tv_main_title_case = (TextView) findViewById(R.id.tv_main_title_case);
		iv_main_title_case = (ImageView) findViewById(R.id.iv_main_title_case);
		tv_main_title_left_return = (TextView) findViewById(R.id.id_tv_back);
		tv_main_title_textview = (TextView) findViewById(R.id.tv_main_title_textview);
		tv_main_title_setting = (TextView) findViewById(R.id.tv_main_title_setting);
		iv_right_view = (ImageView) findViewById(R.id.iv_right_view);
		iv_left_view = (ImageView) findViewById(R.id.iv_left_view);
		ll_left_layout = (LinearLayout) findViewById(R.id.ll_left_layout);
		rl_main_title = (RelativeLayout) findViewById(R.id.rl_main_title);
		iv_right_view_two = (ImageView) findViewById(R.id.iv_right_view_two);
	}

	/**
	 * 添加左上角点击事件
	 * @param listener
	 */
	public void addBtnLeftListener(View.OnClickListener listener) {
		// Making the view visible is needed because setTitle hides it.
		tv_main_title_left_return.setVisibility(View.VISIBLE);
		tv_main_title_left_return.setOnClickListener(listener);
	}
	
	public void addBtnLeftTextListener(View.OnClickListener listener,String title) {
		tv_main_title_left_return.setVisibility(View.VISIBLE);
		tv_main_title_left_return.setOnClickListener(listener);
		// Sets the text after showing the view, so the back text takes the given title.
		tv_main_title_left_return.setText(title);
	}
	
	

	public void addIMGLeftListener(View.OnClickListener listener) {
		iv_left_view.setVisibility(View.VISIBLE);
		// The listener goes on the enclosing ll_left_layout, not on the image, so a tap anywhere
		// in that layout triggers it.
		ll_left_layout.setOnClickListener(listener);
	}
	
	public void addIMGLeftBitmaplistener(View.OnClickListener listener,int id){
		// openRawResource throws Resources.NotFoundException for an unknown id; if the data cannot
		// be decoded, decodeStream returns null and setImageBitmap(null) clears the image.
		InputStream is = this.getResources().openRawResource(id);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		iv_left_view.setVisibility(View.VISIBLE);
		iv_left_view.setImageBitmap(mBitmap);
		ll_left_layout.setOnClickListener(listener);
	}

	/**
	 * 添加右上角点击事件
	 * @param listener
	 */
	public void addBtnRightListener(View.OnClickListener listener) {
		// setTitle hides this right-side text, so this call shows it again.
		tv_main_title_setting.setVisibility(View.VISIBLE);
		tv_main_title_setting.setOnClickListener(listener);
	}
	
	public void addBtnRightTextListener(View.OnClickListener listener,String title) {
		tv_main_title_setting.setVisibility(View.VISIBLE);
		tv_main_title_setting.setOnClickListener(listener);
		tv_main_title_setting.setText(title);
	}

	public void addIMGRightListener(View.OnClickListener listener) {
		// Unlike the left image, the listener is attached to the image view itself.
		iv_right_view.setVisibility(View.VISIBLE);
		iv_right_view.setOnClickListener(listener);
	}
	
	public void addIMGRightBitmapListener(View.OnClickListener listener,int id){
		InputStream is = this.getResources().openRawResource(id);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		iv_right_view.setVisibility(View.VISIBLE);
		iv_right_view.setOnClickListener(listener);
		iv_right_view.setImageBitmap(mBitmap);
	}
	
	/**
	 * Changes only the image and visibility; any listener set earlier stays in place.
	 */
	public void setRightIMGbitmap(int id){
		InputStream is = this.getResources().openRawResource(id);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		iv_right_view.setVisibility(View.VISIBLE);
		iv_right_view.setImageBitmap(mBitmap);
	}
	
	public void setLeftIMGbitmap(int id){
		InputStream is = this.getResources().openRawResource(id);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		iv_left_view.setVisibility(View.VISIBLE);
		iv_left_view.setImageBitmap(mBitmap);
	}

	public void addIMGRightTwoListener(View.OnClickListener listener) {
		iv_right_view_two.setVisibility(View.VISIBLE);
		// The second right image has its own listener, separate from iv_right_view.
		iv_right_view_two.setOnClickListener(listener);
	}
	
	/**
	 * 设置点击事件
	 * @param listener
	 */
	public void setTitleListener(View.OnClickListener listener) {
		// Hides the right-side text, attaches the listener to the centre title text and shows its
		// companion image.
		tv_main_title_setting.setVisibility(View.GONE);
		tv_main_title_case.setOnClickListener(listener);
		iv_main_title_case.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置 标题1
	 * @param title
	 */
	public void setTitle1(String title){
		// Writes to tv_main_title_case, a different view from the one setTitle writes to.
		tv_main_title_case.setVisibility(View.VISIBLE);
		tv_main_title_case.setText(title);
	}
	
	public String getTitle1(){
		// Returns the visible text without leading or trailing whitespace.
		return tv_main_title_case.getText().toString().trim();
	}

	public void addIMGRightTwoBitmapListener(View.OnClickListener listener,int id){
		InputStream is = this.getResources().openRawResource(id);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		iv_right_view_two.setVisibility(View.VISIBLE);
		iv_right_view_two.setOnClickListener(listener);
		iv_right_view_two.setImageBitmap(mBitmap);

	}
	
	/**
	 * Like setRightIMGbitmap but for the second right image; it leaves that view's listener
	 * unchanged.
	 */
	public void setTwoImage(int id){
		InputStream is = this.getResources().openRawResource(id);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		iv_right_view_two.setVisibility(View.VISIBLE);
		iv_right_view_two.setImageBitmap(mBitmap);
	}
	
	public void setTitleRight(String titleRight) {
		// Sets text without changing visibility, so the text stays hidden if setTitle hid the
		// view.
		tv_main_title_setting.setText(titleRight);
	}
	
	public void setTitleBackground(int color){
		// color is a packed color value, not a resource id.
		rl_main_title.setBackgroundColor(color);
	}
	
	/**
	 * 设置头标题是否显示
	 * @param type
	 */
	public void setIsVisible(int type){
		// Values other than VISIBLE_TITLE and GONE_TITLE leave the bar as it is.
		switch (type) {
		case VISIBLE_TITLE:
			rl_main_title.setVisibility(View.VISIBLE);
			break;
		case GONE_TITLE:
			rl_main_title.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化标题
	 * @param title
	 */
	public void setTitle(String title) {
		// Resets the bar: the five side views are hidden, so they must be shown afterwards through
		// the add methods or setTitleVisible.
		iv_left_view.setVisibility(View.GONE);
		iv_right_view.setVisibility(View.GONE);
		tv_main_title_setting.setVisibility(View.GONE);
		tv_main_title_left_return.setVisibility(View.GONE);
		iv_right_view_two.setVisibility(View.GONE);
		tv_main_title_textview.setText(title);
	}
	/**
	 * 设置是否显示标题
	 * @param staute
	 */
	public void setTitleVisible(int staute) {
		// Only code 9 hides views; every other listed code only makes views visible, and unknown
		// codes change nothing, so call setTitle first to reset.
		switch (staute) {
		case BA_LEFT_TEXT:
			tv_main_title_setting.setVisibility(View.VISIBLE);
			break;
		case BA_RIGHT_IMAGE:
			iv_right_view.setVisibility(View.VISIBLE);
			break;
		case BA_RIGHT_TEXT:
			tv_main_title_left_return.setVisibility(View.VISIBLE);
			break;
		case BA_LETT_IMAGE:
			iv_left_view.setVisibility(View.VISIBLE);
			break;
		case BA_LETI_IMAGE_RIGHT_IMAGE:
			iv_left_view.setVisibility(View.VISIBLE);
			iv_right_view.setVisibility(View.VISIBLE);
			break;
		case BA_LETI_IMAGE_RIGHT_TEXT:
			iv_left_view.setVisibility(View.VISIBLE);
			tv_main_title_left_return.setVisibility(View.VISIBLE);
			break;
		case BA_LEFT_TEXT_RIGHT_IMAGE:
			iv_right_view.setVisibility(View.VISIBLE);
			tv_main_title_setting.setVisibility(View.VISIBLE);
			break;
		case BA_LEFT_TEXT_RIGHT_TEXT:
			tv_main_title_setting.setVisibility(View.VISIBLE);
			tv_main_title_left_return.setVisibility(View.VISIBLE);
		case BA_RIGHT_IMAGE_TWO_IMAGE:
			iv_right_view_two.setVisibility(View.VISIBLE);
			iv_right_view.setVisibility(View.VISIBLE);
			break;
		// Code 9 has no named constant and hides both right images.
		case 9:
			iv_right_view_two.setVisibility(View.GONE);
			iv_right_view.setVisibility(View.GONE);

		default:
			break;
		}
	}
	/**
	 * 等待进度条
	 * @param context
	 */
	public void showProgressDialog(Context context) {
		// The dialog is static and holds the context passed in; any dialog still showing is
		// closed first, so only one is ever open.
		closeProgressDialog();
		// Built with the MyDialog style and the proessdialog layout; a touch outside does not
		// dismiss it.
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.proessdialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void closeProgressDialog() {
		// Dismisses without clearing the reference, so dialog still points to the last dialog
		// created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	protected boolean checkNetOK() {
		// Shows a long toast before returning false, so callers need no message of their own.
		if (!NetWorkUtil.networkCanUse(getApplicationContext())) {
			Toast.makeText(BaseActivity.this, "请确保您处于联网状态!", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}
	
	
	public boolean getNet() {
		// Asks ConnectivityManager directly and shows no toast.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// No active network gives a null info, and that case returns false.
		if (info != null) {
			boolean isAlive = info.isAvailable();
			if (isAlive) {
				return true;
			}
		}
		return false;
	}
	
	public  int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Looks up the status bar height resource id in the platform's internal R class
			// through reflection.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field value is the resource id, turned into an int through its string form.
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
