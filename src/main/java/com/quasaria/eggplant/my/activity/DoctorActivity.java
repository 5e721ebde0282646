/*
 * Shows and edits a doctor's certification record (name, title and certificate images) and posts
 * it to a remote service. onCreate clears the shared static image lists and binds the widgets.
 * After a token check it calls getData, whose certification state either locks the form or adds a
 * "保存" header button that runs commint and then submitData. Title choice goes through a bottom
 * popup wheel that writes mCurrentCityName, which the confirm button copies into the title field.
 * Camera and gallery results come back to onActivityResult, which appends to imagelist, bmplist
 * and imagelistcommit and refreshes the adapter.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.adapter.RenZhengAddPhotoAdapter;
import com.quasaria.eggplant.my.entity.Doctor;
import com.quasaria.eggplant.util.CommonUtils;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.HeadPhotoUtils;
import com.quasaria.eggplant.util.ImageUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SDCardFileUtils;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.fang_ios.OnWheelChangedListener;
import com.quasaria.eggplant.view.fang_ios.WheelView;
import com.quasaria.eggplant.view.fang_ios.adapter.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DoctorActivity extends BaseActivity {
	// 拍照获取照片
	public static final int BACK_DOCTOR_CAMERA = 1000;
	// 选取一张照片
	public static final int BACK_DOCTOR_IMG = 1001;
	// 选取一张照片剪切
	public static final int BACK_DOCTOR_IMG_CUT = 1002;
	// 选照片的时候剪切
	public static final int BACK_DOCTOR_PHOTO_CUT = 1003;
	/**
	 * Holds the inflated layout of the most recently built popup; sexMenu, rankMenu and officeMenu
	 * all overwrite it.
	 */
	private View sex_layout;
	private TextView tv_view_boy, tv_view_girl, tv_office_close;
	private TextView tv_view_close, tv_office_ok, tv_rank_ok, tv_photograph, tv_picture,
			tv_cancle;
	private LayoutInflater inflater;
	private View phototlayout;
	/**
	 * The one popup in use. Each menu builder replaces it, so the dismiss calls in onClick act on
	 * whichever popup was built last.
	 */
	private PopupWindow menu;
	/**
	 * Screen size in pixels, captured in initWidget; height is passed to ImageUtil.convertBitmap
	 * in the two crop branches of onActivityResult.
	 */
	private int width, height;
	private RelativeLayout rl_doctor_age, rl_doctor_offices, rl_doctor_sex,
			rl_doctor_rank, rl_doctor_authentication_photos;
	/**
	 * Filled by getOffice from the server's DictDetailNameList when that request returns code 0.
	 */
	private String[] officeList;
	// 滚动选择
	private WheelView wheelView_office_name;
	/**
	 * Text of the wheel's current item. rankMenu sets it when the popup opens and on every wheel
	 * change; tv_rank_ok copies it into tv_doctor_rank.
	 */
	protected String mCurrentCityName;
	// 职称
	private TextView  tv_doctor_title,tv_Doctor_remind,
			tv_doctor_rank;
	/**
	 * The five titles fed to rankMenu; a wheel index maps straight into this array.
	 */
	private String[] ranksList = { "医师", "主治医师", "副主任医师", "主任医师", "其他" };
	// 医生姓名
	private EditText et_doctor_name;
	// 认证图片
	private ImageView tv_Doctor_authentication_photos;
	/**
	 * Path of the most recent compressed copy under pulish_photo_cut, rebuilt from currentimage on
	 * each new image.
	 */
	private String fileName;
	/**
	 * Static; the BACK_DOCTOR_IMG_CUT branch adds it to imagelist unchanged.
	 */
	public static String fileName1 = null;
	// 照片路径集合
	public static List<String> imagelist = new ArrayList<String>();
	// 提交图片数集合
	public static List<String> imagelistcommit = new ArrayList<String>();
	// 压缩图片集合，主要传个Adapter用
	public static List<Bitmap> bmplist = new ArrayList<Bitmap>();
	// 记录当前照片笔数
	public static int currentimage = 1;
	public static final String CASEITEM = "case_item";

	private String picturePath;
	// 相册选取
	private static final int PHOTO_REQUEST_GALLERY = 1;
	// 拍照用的文件
	private static final File tempFile = new File(
			SDCardFileUtils.getSDCardPath() + "DCIM/Camera/",
			HeadPhotoUtils.getPhotoFileName());

	// 拍照
	private static final int PHOTO_REQUEST_TAKEPHOTO = 0;
	// 图片裁剪
	private static final int PHOTO_REQUEST_CUT = 7;
	private File cutfile = new File(Eggplant.getImgDir()
			+ "pulish_photo_cut" + new Date().getTime() + ".jpeg");
	private int pagecount = 1;
	/**
	 * List view for the certificate images, filled through addImgAdapter.
	 */
	private NoScrollView add_delete_renzheng_photo;
	public static final int BACK_ADD_IMG = 2098;
	/**
	 * Receives imagelist and bmplist through addrest: with "1" after the server record loads, and
	 * with "0" after each local addition.
	 */
	private  RenZhengAddPhotoAdapter addImgAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 键盘弹出时调整布局大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_doctor);
		// Analytics and push agents are started before the widgets are bound.
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		// 清空照相集合
		imagelist.clear();
		// These lists are static, so they outlive the activity instance. Clearing all three here
		// keeps images from an earlier visit from being shown or submitted again.
		imagelistcommit.clear();
		bmplist.clear();
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initHeader();
		initWidget();
		setWidgetState();
		// getData is not called directly. It runs when UpdataTokenUtil invokes this listener from
		// IsTokenEfficacy, and the listener returns the token unchanged.
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil
				.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

					@Override
					public String UpdataToken(String token) {
						getData();
						return token;
					}
				});
		updataTokenUtil.IsTokenEfficacy(this);

	}

	@Override
	public void initHeader() {
		// The header's left arrow ends the screen through main, the same exit the back key uses.
		inittHeaderWidget();
		setTitle(getString(R.string.my_doctor_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main();

			}
		});
	}

	@Override
	public void initWidget() {
		// 获取屏幕宽度
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		// Screen metrics are read before any view is bound, so height is ready for image decoding
		// later.
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		width = displaysMetrics.widthPixels;
		height = displaysMetrics.heightPixels;
		rl_doctor_authentication_photos = (RelativeLayout) findViewById(R.id.rl_doctor_authentication_photos);
		rl_doctor_rank = (RelativeLayout) findViewById(R.id.rl_doctor_rank);
		// 审核提示
		tv_Doctor_remind = (TextView) findViewById(R.id.tv_Doctor_remind);
		// 医生名字
		et_doctor_name = (EditText) findViewById(R.id.et_doctor_name);
		// 医生职称
		tv_doctor_rank = (TextView) findViewById(R.id.tv_doctor_rank);
		// 认证图片
		tv_Doctor_authentication_photos = (ImageView) findViewById(R.id.tv_Doctor_authentication_photos);
		// 提示内容
		tv_doctor_title = (TextView) findViewById(R.id.tv_doctor_title);
		add_delete_renzheng_photo = (NoScrollView)findViewById(R.id.add_delete_renzheng_photo);
		// The adapter is attached empty; it only gets data when getData or onActivityResult calls
		// addrest.
		addImgAdapter = new RenZhengAddPhotoAdapter(this);
		
		add_delete_renzheng_photo
				.setAdapter(addImgAdapter);
	}

	@Override
	public void setWidgetState() {
		// Only the title row is registered with this activity's onClick here. The popup buttons
		// are registered when each popup is built.
		rl_doctor_rank.setOnClickListener(this);
	}

	// 控制不让点击
	private void invibile() {
		rl_doctor_authentication_photos.setClickable(false);
		rl_doctor_rank.setClickable(false);
		et_doctor_name.setFocusable(false);
		et_doctor_name.setFocusableInTouchMode(false);
	}

	@Override
	public void onClick(View v) {
		// A single handler serves the form rows and every popup button, because each popup builder
		// registers its buttons with this activity. The IDs from all popup layouts therefore meet
		// in this switch.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.rl_doctor_rank:
			// The keyboard is hidden first, since the window resizes for it
			// (SOFT_INPUT_ADJUST_RESIZE) and the bottom popup would otherwise sit above it.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			rankMenu(v, ranksList);
			break;
		case R.id.rl_doctor_authentication_photos:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			initMenu(v);
			break;
		// 拍照
		case R.id.tv_photograph:
			Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With no mounted external storage, it shows a toast and returns before any directory,
			// file or intent is created.
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				ToastUtils.show(this, "请插入SD卡");
				return;
			} else {
				File file = new File(Eggplant.getImgDir()
						+ "pulish_photo");
				file.mkdirs();
				// Builds <imgDir>pulish_photo/<millis>.jpeg. The path is stored in preferences
				// under pilish_case_cammer, because the camera branch of onActivityResult reads
				// the path back from there rather than from the result intent.
				String fileName = file + "/" + new Date().getTime() + ".jpeg";
				PreferencesUtil.putPreferences("pilish_case_cammer", fileName,
						this);
				// A leftover file with the same name is removed, so the camera writes a fresh
				// file.
				if(new File(fileName).exists()){
					new File(fileName).delete();
				}
				photo.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(fileName)));
				// The result returns to onActivityResult with request code
				// PHOTO_REQUEST_TAKEPHOTO.
				startActivityForResult(photo, PHOTO_REQUEST_TAKEPHOTO);
			}
			break;
		// 图片
		case R.id.tv_picture:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.tv_cancle:
			// Dismissing triggers poponDismissListener, which restores the window opacity that
			// popSet lowered.
			menu.dismiss();
			break;
		// 关闭
		case R.id.tv_office_close:
			menu.dismiss();
			break;
		// 职称选择
		case R.id.tv_rank_ok:
			// Copies whatever the wheel last reported. Because rankMenu seeds mCurrentCityName,
			// confirming without scrolling keeps the item the wheel opened on.
			tv_doctor_rank.setText(mCurrentCityName);
			menu.dismiss();
			break;
		// 关闭性别
		case R.id.tv_view_close:
			menu.dismiss();
			break;
		default:
			break;
		}
	}

	// 压缩图片
	private static Bitmap big(Bitmap bitmap) {
		// Scales both axes by 0.8 with filtering into a new bitmap; for example, 1000x800 becomes
		// 800x640.
		Matrix matrix = new Matrix();
		matrix.postScale(0.8f, 0.8f); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	// 初始化弹出窗
	private void initMenu(View view) {
		// Builds a fresh camera / gallery / cancel popup on each call and hands it to popSet to
		// show.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		phototlayout = inflater.inflate(R.layout.user_photoedit, null);
		tv_photograph = (TextView) phototlayout.findViewById(R.id.tv_photograph);
		tv_picture = (TextView) phototlayout.findViewById(R.id.tv_picture);
		tv_cancle = (TextView) phototlayout.findViewById(R.id.tv_cancle);
		tv_photograph.setOnClickListener(this);
		tv_picture.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		menu = new PopupWindow(phototlayout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popSet();
	}

	// 选择性别
	private void sexMenu(View v) {
		// Same pattern as initMenu, using the view_sex layout; it overwrites sex_layout and menu.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sex_layout = inflater.inflate(R.layout.view_sex, null);
		tv_view_boy = (TextView) sex_layout.findViewById(R.id.tv_view_boy);
		tv_view_girl = (TextView) sex_layout.findViewById(R.id.tv_view_girl);
		tv_view_close = (TextView) sex_layout.findViewById(R.id.tv_view_close);
		tv_view_boy.setOnClickListener(this);
		tv_view_girl.setOnClickListener(this);
		tv_view_close.setOnClickListener(this);
		menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popSet();
	}

	// 职称弹出窗
	private void rankMenu(View v, final String[] data) {
		// data is final so the wheel listener below can index into it after this method returns.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sex_layout = inflater.inflate(R.layout.view_office_layout, null);
		// 关闭
		tv_office_close = (TextView) sex_layout
				.findViewById(R.id.tv_office_close);
		// 确定
		tv_rank_ok = (TextView) sex_layout.findViewById(R.id.tv_rank_ok);
		// rankMenu and officeMenu share this layout. Which confirm button is made visible decides
		// which onClick case a confirm tap reaches.
		tv_rank_ok.setVisibility(View.VISIBLE);
		// 滚动控件
		wheelView_office_name = (WheelView) sex_layout
				.findViewById(R.id.wheelView_office_name);
		tv_rank_ok.setOnClickListener(this);
		tv_office_close.setOnClickListener(this);
		// 设置适配器
		wheelView_office_name
				.setViewAdapter(new ArrayWheelAdapter<String>(this, data));
		// 设置可见条目数量
		wheelView_office_name.setVisibleItems(5);
		// Seeds the value from the wheel's starting index. If the wheel starts at 0, this is "医师".
		mCurrentCityName = data[wheelView_office_name.getCurrentItem()];
		// mCurrentCityName starts at the shown item and changes as the wheel moves.
		wheelView_office_name
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// The loop selects data[pCurrent]; for example, index 2 gives "副主任医师". An
						// index outside the array leaves the previous value in place.
						int pCurrent = wheelView_office_name.getCurrentItem();
						for (int i = 0; i < data.length; i++) {
							if (i == pCurrent) {
								mCurrentCityName = data[i];
							}
						}
					}
				});
		menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popSet();
	}

	// 科室
	private void officeMenu(View v, final String[] data) {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Unlike rankMenu, this does not seed mCurrentCityName, so the value stays as it was until
		// the wheel first moves.
		sex_layout = inflater.inflate(R.layout.view_office_layout, null);
		// 关闭
		tv_office_close = (TextView) sex_layout
				.findViewById(R.id.tv_office_close);
		// 确定
		tv_office_ok = (TextView) sex_layout.findViewById(R.id.tv_office_ok);
		tv_office_ok.setVisibility(View.VISIBLE);
		// 滚动控件
		wheelView_office_name = (WheelView) sex_layout
				.findViewById(R.id.wheelView_office_name);
		tv_office_ok.setOnClickListener(this);
		tv_office_close.setOnClickListener(this);
		// 设置适配器
		wheelView_office_name
				.setViewAdapter(new ArrayWheelAdapter<String>(this, data));
		// 设置可见条目数量
		wheelView_office_name.setVisibleItems(5);
		wheelView_office_name
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						int pCurrent = wheelView_office_name.getCurrentItem();
						for (int i = 0; i < data.length; i++) {
							if (i == pCurrent) {
								mCurrentCityName = data[i];
							}
						}
					}
				});
		menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popSet();
	}

	private void popSet() {
		// Being focusable and outside-touchable lets a tap outside the popup dismiss it.
		// PopupWindow relies on a background drawable for that behavior, so one is always set.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		// 指定空的背景
		menu.setBackgroundDrawable(new BitmapDrawable());
		// 菜单宽度和屏幕宽度相等
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.WRAP_CONTENT);
		// This ColorDrawable replaces the empty BitmapDrawable set just above as the popup's
		// background.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		menu.setBackgroundDrawable(dw);
		// Dims the whole window to half opacity while the popup is open; the dismiss listener sets
		// it back to 1.
		backgroundAlpha(0.5f);
		// 弹窗消失监听事件
		menu.setOnDismissListener(new poponDismissListener());
		// 设置显示的位置
		menu.showAtLocation((View) findViewById(R.id.doctor),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 获取医生所在科室
	private void getOffice() {
		// initjson and the json/map pair come from BaseActivity. The signature is computed from
		// map and added to json before the request is sent.
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://api.clinic-service.example/1.4.2/api/WorkerCenter/GetDictDetailNameList")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A network or parse failure closes the progress dialog and returns
						// without any message to the user.
						if (e != null) {
							DialogUtil.closeProgressDialog();
							return;
						} else {
							// Codes -1, 1, 3 and 4 show the server's ErrorMessage, 0 is success,
							// and 2 forces a new login. Any other code does nothing.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 0:

								Gson gson = new Gson();
								Type type = new TypeToken<Doctor>() {
								}.getType();
								Doctor register = gson.fromJson(result, type);

								// toArray fills the pre-sized array; three names give a String[3].
								String[] array = new String[register.DictDetailNameList
										.size()];
								officeList = register.DictDetailNameList
										.toArray(array);

								break;
							case 1:
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 2:
								ToastUtils.show(DoctorActivity.this,
										"该账号已在别处登录");
								// The five stored session values are set to empty strings before
								// LoginActivity opens, and finish removes this screen from the
								// back stack.
								Intent intent = new Intent(DoctorActivity.this,
										LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "",
										DoctorActivity.this);
								PreferencesUtil.putPreferences("user_token",
										"", DoctorActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", DoctorActivity.this);
								PreferencesUtil.putPreferences("DoctorCode",
										"", DoctorActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "",
										DoctorActivity.this);
								startActivity(intent);
								DoctorActivity.this.finish();
								break;
							case 3:
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							}
						}
					}
				});

	}

	// 获取医生数据
	private void getData() {
		// 提示框
		DialogUtil.showProgressDialog(this);
		// The progress dialog opened above is closed in every branch of the callback, including
		// the failure branch.
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://api.clinic-service.example/1.4.2/api/WorkerCenter/GetDoctorAuthentication")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
							return;
						} else {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 0:
								DialogUtil.closeProgressDialog();
								Gson gson = new Gson();
								Type type = new TypeToken<Doctor>() {
								}.getType();
								// Gson maps the whole response object onto Doctor; fields missing
								// from the response stay null, which the checks below handle.
								Doctor hospital = gson.fromJson(result, type);
								if (hospital.DoctorName == null) {
									et_doctor_name.setText("");
								} else {
									et_doctor_name.setText(hospital.DoctorName);
									// Puts the caret after the last character; a three-character
									// name gives selection 3.
									et_doctor_name.setSelection(hospital.DoctorName
											.length());
								}

								if (hospital.DoctorTitle == null) {
									tv_doctor_rank.setText("");
								} else {
									tv_doctor_rank.setText(hospital.DoctorTitle);
								}
								// 判断状态
								if (hospital.AuthenticationState == 0) {
									// State 0 (under review) and state 1 (passed) lock the form.
									// State 2 and any other value keep it editable and add a save
									// button.
									invibile();
									tv_Doctor_remind.setText("认证中");
									tv_doctor_title.setText("认证中，茄子医生会在24小时内处理您的认证申请！");
									tv_Doctor_remind.setTextColor(getResources()
											.getColor(R.color.send_code_color));
								} else if (hospital.AuthenticationState == 1) {
									invibile();
									tv_doctor_title
											.setText("已认证，修改请拨打 010-00000000！");
									tv_Doctor_remind.setText("认证通过");
									tv_Doctor_remind.setTextColor(getResources()
											.getColor(R.color.send_code_color));
								} else if (hospital.AuthenticationState == 2) {
									// For state 2 (failed), the save button re-runs the token
									// check and calls commint only from its callback. The server's
									// Message, if present, is put in front of the retry prompt.
									addBtnRightTextListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
													updataTokenUtil
															.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

																@Override
																public String UpdataToken(
																		String token) {
																	commint();
																	return token;
																}
															});
													updataTokenUtil
															.IsTokenEfficacy(DoctorActivity.this);

												}
											}, "保存");
									tv_Doctor_remind.setText("认证失败");
									if (hospital.Message == null) {
										tv_doctor_title.setText("请重新完善!");
									} else {
										tv_doctor_title.setText(hospital.Message
												+ "，请重新完善!");
									}
									tv_Doctor_remind.setTextColor(getResources()
											.getColor(R.color.text_color_after));
								} else {
									
									
									
									// Any other state is shown as not yet certified and gets the
									// same token-checked save button as state 2.
									tv_Doctor_remind.setText("未认证");
									tv_doctor_title.setText("请填写认证信息！");
									tv_Doctor_remind.setTextColor(getResources()
											.getColor(R.color.send_code_color));
									addBtnRightTextListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
													updataTokenUtil
															.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

																@Override
																public String UpdataToken(
																		String token) {
																	commint();
																	return token;
																}
															});
													updataTokenUtil
															.IsTokenEfficacy(DoctorActivity.this);

												}
											},"保存");
				  
								}
								// CertificateImage is a comma-separated list. For null or empty,
								// nothing is added; "a,b" adds a and b; a value with no comma is
								// added as one entry.
								if (hospital.CertificateImage == null
										|| "".equals(hospital.CertificateImage)) {
									
								}
								else{
								// 判断图片
								 if(hospital.CertificateImage.contains(",")){
									 
									 String LicenseImage[] = hospital.CertificateImage .split(",");
									 imagelist.addAll(Arrays.asList(LicenseImage));
								 }
								 else {
									 imagelist.add(hospital.CertificateImage);
								}
								
								
								}
								
								// The adapter is refreshed with mode "1" even when no image was
								// added, so the form still renders its image area.
								addImgAdapter.addrest(imagelist, bmplist, "1");
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(DoctorActivity.this,
										"该账号已在别处登录");
								Intent intent = new Intent(DoctorActivity.this,
										LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "",
										DoctorActivity.this);
								PreferencesUtil.putPreferences("user_token",
										"", DoctorActivity.this);
								PreferencesUtil.putPreferences("user_hoscode",
										"", DoctorActivity.this);
								PreferencesUtil.putPreferences("DoctorCode",
										"", DoctorActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "",
										DoctorActivity.this);
								startActivity(intent);
								DoctorActivity.this.finish();
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(DoctorActivity.this, result
										.get("ErrorMessage").getAsString());

								break;
							}
						}
					}
				});

	}

	// 提交信息
	private void commint() {
		String picturePath = this.picturePath;
		String doctorname = et_doctor_name.getText().toString().trim();
		String ranks = tv_doctor_rank.getText().toString().trim();
		// Validates the trimmed name length: "张" (1 character) is rejected, "张三" (2) passes, and
		// more than 20 is rejected.
		if (doctorname.length() < 2 || doctorname.length() > 20) {
			ToastUtils.show(this, "医生姓名2-20字符长度");
		} else if (ranks == null || "".equals(ranks)) {
			ToastUtils.show(this, "职称不能为空");
		} else {
			// Submission needs at least one entry in imagelist, so submitData can always read
			// index 0.
			if(imagelist  != null && imagelist.size()>0){
				submitData(doctorname, ranks);
			}
			else {
			ToastUtils.show(this, "请上传医生让认证图片");
			}
		}

	}

	// 提交信息
	private void submitData(String doctorname, String ranks
			) {
		// Picks at most the first three entries of imagelist, each an original camera or gallery
		// path or a server entry, not an imagelistcommit copy. One entry sets only path1; three or
		// more set all three paths, and anything past the third is not sent.
		String path1;
		String path2="";
		String path3="";
		if(imagelist.size() == 1){
			path1 = imagelist.get(0);
		}
		else if(imagelist.size() == 2){
			 path1 = imagelist.get(0);
			 path2 = imagelist.get(1);
		}
		else{
			 path1 = imagelist.get(0);
			 path2 = imagelist.get(1);
			 path3 = imagelist.get(2);
		}

		showProgressDialog(this);
		// One Nonce and Timestamp pair is made per submission and sent next to the Signature that
		// getSign builds from the same pair.
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		// An empty path2 means one image and an empty path3 means two. Each branch sends the same
		// fields to the same endpoint, with one to three CertificateImageN file parts.
		if("".equals(path2)){
			Ion.with(this)
			.load("https://api.clinic-service.example/1.4.2/api/WorkerCenter/SetDoctorAuthentication_1_41")
			.setMultipartParameter("DoctorTitle", ranks)
			.setMultipartParameter("DoctorName", doctorname)
			.setMultipartParameter("WorkerCode",
					PreferencesUtil.getPreferences("DoctorCode", "", this))
			.setMultipartParameter("WorkerName",
					PreferencesUtil.getPreferences("DoctorName", "", this))

			.setMultipartParameter("AccessToken",
					PreferencesUtil.getPreferences("user_token", "", this))
			.setMultipartParameter("UID",
					PreferencesUtil.getPreferences("user_uid", "", this))
			.setMultipartParameter("HospitalCode",
					PreferencesUtil.getPreferences("user_hoscode", "", this))
			.setMultipartParameter("Signature",
					EncryptUtil.getSign(Nonce, Timestamp))
			.setMultipartParameter("Timestamp", Timestamp)
			
			.setMultipartParameter("Nonce", Nonce)
			.setMultipartParameter("ToKenType", "0")
			
			.setMultipartFile("CertificateImage1", "image/jpeg", new File(path1))
			
			.asJsonObject()

			.setCallback(new FutureCallback<JsonObject>() {
				// Code 0 shows "提交成功" and leaves through main. Every other listed code, 2
				// included, only shows the server's message and keeps the form open.
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					if (e != null) {
						closeProgressDialog();
						return;
					} else {
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {
						case -1:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 0:
							closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									"提交成功");
							main();
							break;
						case 1:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 2:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 3:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 4:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;

						}
					}
				}
			});
		}
		else if ("".equals(path3)) {
			// Two-image variant: identical fields, plus CertificateImage1 and CertificateImage2.
			Ion.with(this)
			.load("https://api.clinic-service.example/1.4.2/api/WorkerCenter/SetDoctorAuthentication_1_41")
			.setMultipartParameter("DoctorTitle", ranks)
			.setMultipartParameter("DoctorName", doctorname)
			.setMultipartParameter("WorkerCode",
					PreferencesUtil.getPreferences("DoctorCode", "", this))
			.setMultipartParameter("WorkerName",
					PreferencesUtil.getPreferences("DoctorName", "", this))

			.setMultipartParameter("AccessToken",
					PreferencesUtil.getPreferences("user_token", "", this))
			.setMultipartParameter("UID",
					PreferencesUtil.getPreferences("user_uid", "", this))
			.setMultipartParameter("HospitalCode",
					PreferencesUtil.getPreferences("user_hoscode", "", this))
			.setMultipartParameter("Signature",
					EncryptUtil.getSign(Nonce, Timestamp))
			.setMultipartParameter("Timestamp", Timestamp)
			
			.setMultipartParameter("Nonce", Nonce)
			.setMultipartParameter("ToKenType", "0")
			
			.setMultipartFile("CertificateImage1", "image/jpeg", new File(path1))
			.setMultipartFile("CertificateImage2", "image/jpeg", new File(path2))
			.asJsonObject()

			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					if (e != null) {
						closeProgressDialog();
						return;
					} else {
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {
						case -1:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 0:
							closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									"提交成功");
							main();
							break;
						case 1:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 2:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 3:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 4:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;

						}
					}
				}
			});
		}
		else{
			// Three-image variant: identical fields, plus CertificateImage1 through
			// CertificateImage3.
			Ion.with(this)
			.load("https://api.clinic-service.example/1.4.2/api/WorkerCenter/SetDoctorAuthentication_1_41")
			.setMultipartParameter("DoctorTitle", ranks)
			.setMultipartParameter("DoctorName", doctorname)
			.setMultipartParameter("WorkerCode",
					PreferencesUtil.getPreferences("DoctorCode", "", this))
			.setMultipartParameter("WorkerName",
					PreferencesUtil.getPreferences("DoctorName", "", this))

			.setMultipartParameter("AccessToken",
					PreferencesUtil.getPreferences("user_token", "", this))
			.setMultipartParameter("UID",
					PreferencesUtil.getPreferences("user_uid", "", this))
			.setMultipartParameter("HospitalCode",
					PreferencesUtil.getPreferences("user_hoscode", "", this))
			.setMultipartParameter("Signature",
					EncryptUtil.getSign(Nonce, Timestamp))
			.setMultipartParameter("Timestamp", Timestamp)
			
			.setMultipartParameter("Nonce", Nonce)
			.setMultipartParameter("ToKenType", "0")
			
			.setMultipartFile("CertificateImage1", "image/jpeg", new File(path1))
			.setMultipartFile("CertificateImage2", "image/jpeg", new File(path2))
			.setMultipartFile("CertificateImage3", "image/jpeg", new File(path3))
			.asJsonObject()

			.setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					if (e != null) {
						closeProgressDialog();
						return;
					} else {
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {
						case -1:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 0:
							closeProgressDialog();
							ToastUtils.show(getApplicationContext(),
									"提交成功");
							main();
							break;
						case 1:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 2:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 3:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;
						case 4:
							closeProgressDialog();
							ToastUtils.show(
									getApplicationContext(),
									result.get("ErrorMessage")
											.getAsString());
							break;

						}
					}
				}
			});
		
		}

	}

	/** 监听返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes through main, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The single exit used by the header arrow, the back key and a successful submission.
	 */
	private void main() {
		this.finish();
	}

	/**
	 * Undoes the dimming from popSet whenever any popup closes, whether by a button or by an
	 * outside tap.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f); // 透明度
		}
	}

	// 透明度
	public void backgroundAlpha(float bg) {
		// Writes the window-wide alpha: 0.5f for half opacity while a popup shows, 1f for fully
		// opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bg;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("requestCode", requestCode + "==" + resultCode + "==" + data);
		// Only RESULT_OK is handled, so a cancelled camera or picker leaves all lists unchanged.
		// Four request codes are recognized.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照回来
			case BACK_DOCTOR_CAMERA:
				// 获取保存本地图片Uri
				String filecame = PreferencesUtil.getPreferences(
						"pilish_case_cammer", "", getApplicationContext());
				// The path comes from the pilish_case_cammer preference written before the camera
				// launched.
				Uri uri = Uri.fromFile(new File(filecame));
				// The EXIF rotation is read from the original file, and the image is decoded with
				// 1080f passed to ImageUtil.convertBitmap.
				int gred = readPictureDegree(uri.getPath());
				Bitmap bitmaph = ImageUtil
						.convertBitmap(uri.getPath(), 1080f);
				// The rotated bitmap is what the adapter displays.
				Bitmap mBitmap = CommonUtils.adjustPhotoRotation(bitmaph,
						gred);
				bmplist.add(mBitmap);
				File file = new File(Eggplant.getImgDir()
						+ "pulish_photo_cut");
				file.mkdirs();
				// The copy is numbered by currentimage: 1.jpeg, then 2.jpeg, and so on.
				// currentimage is static and onCreate does not reset it, so numbering continues
				// across visits, and SaveSd replaces any file already at that name.
				fileName = file + "/" + currentimage + ".jpeg";
				Log.d("imagelist", imagelist.size()+"");
				// imagelist gets the original camera path (the one later uploaded), while
				// imagelistcommit gets the compressed copy path.
				imagelist.add(filecame);
				imagelistcommit.add(fileName);
				// With no rotation the unrotated decode is saved, otherwise the rotated one. This
				// branch writes on the UI thread; the gallery branch uses ImageThead.
				if (gred == 0) {
					SaveSd(bitmaph, new File(fileName));
				} else {
					SaveSd(mBitmap, new File(fileName));
				}
				addImgAdapter.addrest(imagelist,bmplist,"0");
				// 简单点就是此时currentimage自加
				currentimage++;

				break;
			// 单选图片回来,多选图片回来
			case BACK_DOCTOR_IMG:
				// Expects a "data" string-list extra. Each path goes through the same
				// rotate-and-copy steps, and the adapter is refreshed after each image.
				ArrayList<String> paths = data.getStringArrayListExtra("data");
				for (int i = 0; i < paths.size(); i++) {

					int gred1 = readPictureDegree(paths.get(i));
					Bitmap bitmapimg = ImageUtil.convertBitmap(paths.get(i),
							1080f);
					Bitmap mBitmap1 = CommonUtils.adjustPhotoRotation(bitmapimg,
							gred1);
					File file1 = new File(Eggplant.getImgDir()
							+ "pulish_photo_cut");
					file1.mkdirs();
					fileName = file1 + "/" + currentimage + ".jpeg";
					imagelist.add(paths.get(i));
					imagelistcommit.add(fileName);
					bmplist.add(mBitmap1);
					 if(gred1 == 0){
					 ImageThead imageThead1= new ImageThead(bitmapimg, new
					 File(fileName));
					 imageThead1.start();
					 }
					 else{
					 ImageThead imageThead1= new ImageThead(mBitmap1, new
					 File(fileName));
					 imageThead1.start();
					 }
					// 简单点就是此时currentimage自加
					currentimage++;
					addImgAdapter.addrest(imagelist,bmplist,"0");
				}
				break;
			// 选取到图片并且剪切
			case BACK_DOCTOR_IMG_CUT:
				// The cropped file is decoded with the screen height, but imagelist receives the
				// static fileName1 rather than crop_path, and no imagelistcommit entry is made.
				String crop_path = data.getStringExtra("crop_path");
				Bitmap bitmap = ImageUtil.convertBitmap(crop_path, height);
				bmplist.add(bitmap);
				imagelist.add(fileName1);
				addImgAdapter.addrest(imagelist,bmplist,"0");
				currentimage++;
				break;

			case BACK_DOCTOR_PHOTO_CUT:
				// Paths from "list1" are decoded and added directly, with no EXIF rotation and no
				// compressed copy.
				ArrayList<String> paths1 = data.getStringArrayListExtra("list1");
				for (int i = 0; i < paths1.size(); i++) {
					Bitmap bitmapimg = ImageUtil.convertBitmap(paths1.get(i),
							height);
					bmplist.add(bitmapimg);
					imagelist.add(paths1.get(i));
					currentimage++;
					addImgAdapter.addrest(imagelist,bmplist,"0");
				}
				
				break;

			}

		}
	}

	// 图片旋转角度
	public int readPictureDegree(String path) {
		// Maps EXIF orientation to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180, ROTATE_270
		// gives 270. Any other orientation, or an unreadable file, leaves 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 在新开的线程里压缩图片
	class ImageThead extends Thread {
		/**
		 * The bitmap may be the same object placed in bmplist, so the adapter and this thread read
		 * it at the same time.
		 */
		Bitmap bitmap;
		File fileName;

		public ImageThead(Bitmap bitmap, File fileName) {
			this.bitmap = bitmap;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			super.run();
			// Runs SaveSd off the UI thread. Nothing waits for it, so the copy may still be in
			// progress after onActivityResult returns.
			SaveSd(bitmap, fileName);
		}
	}

	public void SaveSd(Bitmap bitmap, File fileName) {
		FileOutputStream outputStream = null;
		// Deletes any existing file first, so each call writes a fresh file.
		if (fileName.exists()) {
			fileName.delete();
		}
		try {
			outputStream = new FileOutputStream(fileName);
			// Writes the bitmap as JPEG at quality 100; the boolean that compress returns is not
			// checked.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the stream could not be opened, the error has already been printed and there is
		// nothing to flush or close.
		if (outputStream == null) {
			return;
		}
		try {
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired, so the agent measures the time this
		// screen spends in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	

}
