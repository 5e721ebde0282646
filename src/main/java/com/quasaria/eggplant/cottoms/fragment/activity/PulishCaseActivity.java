/*
 * Collects a medical case draft (title, description, type codes, visibility) and a set of photos,
 * then publishes it. A token check comes first, then a signed JSON create request; on success each
 * prepared image file is uploaded as a multipart request tagged with the returned case Id. Photos
 * arrive from the camera, from multi-select (processed on ImagesThread) or from a crop screen.
 * They are kept in three static lists shared with Pulish_Adapter: imagelist (source paths),
 * imagelistcommit (rotated PNG copies that get uploaded) and bmplist (bitmaps shown). Because
 * these lists and currentimage are static, they outlive each instance until a back path or a
 * finished upload clears them.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.AeeDoctorActivity;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.Pulish_Adapter;
import com.quasaria.eggplant.util.CommonUtils;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ImageUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wq.photo.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PulishCaseActivity extends BaseActivity {
	private NoScrollView grd_pulish_case_imageview; // 显示图片
	private RelativeLayout rl_public_case_type, rl_pulish_case_setting; // 导入的布局
	private TextView tv_pilish_case_setting, tv_pilish_case_type; // 显示布局
	private EditText tv_pulish_case_title, tv_pulish_case_describe; // 病例描述
	/**
	 * Original paths of picked photos; being static, they survive finish(), and initWidget hands
	 * them to the adapter in the next instance.
	 */
	public static List<String> imagelist = new ArrayList<String>();
	// 上传图片数据源
	public static List<String> imagelistcommit = new ArrayList<String>();
	// 显示的图片
	public static List<Bitmap> bmplist = new ArrayList<Bitmap>();

	/**
	 * Path appended to imagelist when a crop returns with BACK_IMG_CUT.
	 */
	public static String fileName1 = null;

	/**
	 * Request codes dispatched in onActivityResult; BACK_IMG_CUT is shared by sendStarCrop and
	 * startPhotoZoom, and BACK_PHOTO_CUT is used by sendStarCrop1.
	 */
	public static final int BACK_CAMERA = 3000; // 返回照相机
	public static final int BACK_IMG = 3001; // 返回未裁剪的图片
	public static final int BACK_IMG_CUT = 3002; // 照片裁剪返回
	public static final int BACK_PHOTO_CUT = 3003; // 照片裁剪返回
	/**
	 * Path of the newest PNG copy under pulish_photo_cut; written both by the camera branch and by
	 * ImagesThread.
	 */
	private String fileName;
	/**
	 * 权限设置与病例类型
	 */
	private String title = "", content = "";
	/**
	 * 调用传递下来的病例类型
	 */
	public static final String PULISH_CASE_FRIST_TITLE = "publish_case_first_title";
	public static final String PULISH_CASE_DESCRIBLE = "publish_case_describle";
	public static final String PULISH_CASE_CONTENT = "publish_case_content";
	public static final String PULISH_CASE_TITLE = "publish_case_title";
	public static final String PULISH_CASE_CODE = "publish_case_code";
	/**
	 * Number used to name the next PNG copy: with currentimage 1 the first copy is 1.png and the
	 * next is 2.png. It is static and no method here resets it.
	 */
	public static int currentimage = 1;

	private TextView tv_view_boy, tv_view_girl, tv_view_close;
	/**
	 * Screen size in pixels: width goes to the adapter, height is the decode target for crop
	 * results.
	 */
	private int width, height;
	private View sex_layout;

	private PopupWindow menu;
	/**
	 * Title and Description hold the case headline and text, unlike lower-case title (visibility
	 * label) and content (type label); OpennessDegree and DiseaseCodeList are set in the publish
	 * click handler.
	 */
	private String Title = "", PatientAge = "", PatientGender = "",
			Description = "", CaseShareContent = "", OpennessDegree = "",
			DiseaseCodeList = "", codelist = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pulish_case);
		// Analytics config refresh and push-agent start run on every creation.
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		// Any of these extras may be absent and leave the field null; the publish handler tests
		// title for null before using it.
		title = getIntent().getStringExtra(PULISH_CASE_TITLE); // 权限设置
		content = getIntent().getStringExtra(PULISH_CASE_CONTENT);
		codelist = getIntent().getStringExtra(PULISH_CASE_CODE);
		Title = getIntent().getStringExtra(PULISH_CASE_FRIST_TITLE); // 第一个标题
		Description = getIntent().getStringExtra(PULISH_CASE_DESCRIBLE); // 描述
		// Order matters: initWidget needs the extras read above, and setWidgetState needs the
		// views that initWidget finds.
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.pulish_case));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the static lists here stops a later instance from showing stale photos.
				imagelist.clear(); // 接收的图片的数据源
				imagelistcommit.clear(); // 提交的源数据
				bmplist.clear(); // 图片数据源
				// File.delete removes a directory only when it is empty, so this succeeds only if
				// no PNG copies remain inside.
				File file2 = new File(Eggplant.getImgDir() + "pulish_photo_cut");
				file2.delete();
				File file1 = new File(Eggplant.getImgDir() + "pulish_photo"); // 删除没剪切照片
				file1.delete();
				finish();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure: title present, at least
				// 4 chars, allowed characters, at most 100 chars, description characters, at most
				// 1000 chars, type code chosen, visibility set.
				Title = tv_pulish_case_title.getText().toString().trim();
				Description = tv_pulish_case_describe.getText().toString().trim();
				// The private-only label gives OpennessDegree 0 and any other non-null label gives
				// 1; a null title leaves the previous value, which starts as empty and so blocks
				// publishing.
				if (title != null) {
					if (title.equals("仅自己可见")) {
						OpennessDegree = "0";
					} else {
						OpennessDegree = "1";
					}
				}

				DiseaseCodeList = codelist; // 病例分类
				if (Title != null && !Title.equals("")) {
					if (Title.length() < 4) {
						ToastUtils.show(getApplicationContext(), "标题长度不能小于4");
					} else {
						boolean flag = PhoneNumber.isPoientNumberHanzi(Title);
						if (!flag) {
							ToastUtils.show(getApplicationContext(), "标题只能输入字母数字和字符");
						} else {
							if (Title.length() > 100) {
								ToastUtils.show(getApplicationContext(), "标题长度不能大于100");
							} else if (Description != null && !Description.equals("")
									&& !PhoneNumber.isAll(Description)) {
								ToastUtils.show(getApplicationContext(), "描述只能输入字符");
							} else if (Description.length() > 1000) {
								ToastUtils.show(getApplicationContext(), "描述长度不能大于1000");
							} else {
								if (DiseaseCodeList == null || DiseaseCodeList.equals("")) {
									ToastUtils.show(getApplicationContext(), "请选择病例类型");
								} else {
									if (OpennessDegree == null || OpennessDegree.equals("")) {
										ToastUtils.show(getApplicationContext(), "请设置权限");
									} else {
										// getData runs only from this listener, after
										// UpdataTokenUtil has checked the token.
										UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
										updataTokenUtil
												.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
													@Override
													public String UpdataToken(String str) {
														getData();
														return str;
													}
												});
										updataTokenUtil.IsTokenEfficacy(PulishCaseActivity.this);
									}
								}
							}
						}
					}
				} else {
					ToastUtils.show(getApplicationContext(), "标题不能为空");
				}
			}
		}, "发布");
	}

	private MyPushCaseBroadCaseReceiver receiver = null;
	/**
	 * Number of the upload reply being awaited; getData resets it to 1 and getImage advances it.
	 */
	private int pagecount = 1;

	@Override
	public void initWidget() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		grd_pulish_case_imageview = (NoScrollView) findViewById(R.id.grd_pulish_case_imageview);
		rl_public_case_type = (RelativeLayout) findViewById(R.id.rl_public_case_type);
		rl_pulish_case_setting = (RelativeLayout) findViewById(R.id.rl_pulish_case_setting);
		tv_pilish_case_setting = (TextView) findViewById(R.id.tv_pilish_case_setting);
		tv_pilish_case_type = (TextView) findViewById(R.id.tv_pilish_case_type);

		tv_pulish_case_title = (EditText) findViewById(R.id.tv_pulish_case_title);
		tv_pulish_case_describe = (EditText) findViewById(R.id.tv_pulish_case_describe);
		// The adapter receives both text fields and the screen width along with the activity.
		pulish_adapter = new Pulish_Adapter(PulishCaseActivity.this,
				tv_pulish_case_title, tv_pulish_case_describe, width);
		grd_pulish_case_imageview.setAdapter(pulish_adapter);
		tv_pulish_case_title.setText(Title); // 设置第一个标题
		tv_pulish_case_describe.setText(Description); // 设置描述
		if (title != null && !title.equals("")) {
			tv_pilish_case_setting.setText(title);
		}
		tv_pilish_case_type.setText(content);
		// Shows any photos already in the static lists, such as those from an earlier instance.
		pulish_adapter.addrest(imagelist, bmplist);
	}

	@Override
	public void setWidgetState() {
		// Both rows use the activity as their listener, so clicks land in onClick below.
		rl_public_case_type.setOnClickListener(this);
		rl_pulish_case_setting.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One handler serves the two rows and the three popup buttons; the popup cases use menu,
		// which sexMenu creates before those buttons can be clicked.
		switch (v.getId()) {
		case R.id.rl_public_case_type: // 发布病例类型
			CaseType();
			break;
		case R.id.rl_pulish_case_setting: // 设置权限
			sexMenu();
			break;
		case R.id.tv_view_boy:
			// The chosen label goes into title, which the publish handler later turns into
			// OpennessDegree.
			title = "公开发布";
			tv_pilish_case_setting.setText(title);
			menu.dismiss();
			break;
		case R.id.tv_view_girl:
			title = "仅自己可见";
			tv_pilish_case_setting.setText(title);
			menu.dismiss();
			break;
		case R.id.tv_view_close:
			menu.dismiss();
			break;
		}

	}

	/*
	 * 病例设置
	 */
	public void sendCase() {
		// Captures the current inputs and defaults visibility to the public label, then hands them
		// to SettingActivity as extras; this activity finishes, so only the extras and the static
		// photo lists carry the draft.
		Title = tv_pulish_case_title.getText().toString().trim();
		Description = tv_pulish_case_describe.getText().toString().trim();
		title = tv_pilish_case_setting.getText().toString().trim(); // 获取第二个标题
		if (title == null || title.equals("")) {
			title = "公开发布";
		}
		Intent i = new Intent(getApplicationContext(), SettingActivity.class);
		i.putExtra("setting_setting_content", content);
		i.putExtra("setting_setting_title", title);
		i.putExtra("setting_setting_code", codelist);
		i.putExtra("setting_setting_first_title", Title);
		i.putExtra("setting_setting_describle", Description);
		startActivity(i);
		finish();
	}

	/*
	 * 跳转病例类型
	 */
	public void CaseType() {
		// Same capture as sendCase, but the extras go to AeeDoctorActivity for choosing the case
		// type before this activity finishes.
		Title = tv_pulish_case_title.getText().toString().trim(); // 最后的第一个标题
		Description = tv_pulish_case_describe.getText().toString().trim(); // 最后的描述
		title = tv_pilish_case_setting.getText().toString().trim(); // 获取第二个标题
		if (title.equals("")) {
			title = "公开发布";
		}
		Intent i = new Intent(getApplicationContext(), AeeDoctorActivity.class);
		i.putExtra("aeedoctor_docttor_title", title);
		i.putExtra("aeedoctor_docttor_frist_title", Title);
		i.putExtra("aeedoctor_docttor_describle", Description);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored in every branch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case BACK_CAMERA: // 照相机
				// The capture path comes from the pilish_case_cammer preference, not from data.
				String filecame = PreferencesUtil.getPreferences(
						"pilish_case_cammer", "",
						getApplicationContext());
				Uri uri1 = Uri.fromFile(new File(filecame));
				String path1 = uri1.getPath();
				// EXIF orientation 90 gives gred 90, so the rotated mBitmap is saved; gred 0 saves
				// bitmaph as is.
				int gred = readPictureDegree(path1);
				Bitmap bitmaph = ImageUtil.convertBitmap(path1, (float) 720);
				Bitmap mBitmap = CommonUtils.adjustPhotoRotation(bitmaph, gred);
				// The grid shows the unrotated bitmap; only the saved PNG copy carries the
				// rotation.
				bmplist.add(bitmaph);
				File file = new File(Eggplant.getImgDir() + "pulish_photo_cut");
				file.mkdirs(); // 创建照片文件夹
				// For example, currentimage 3 gives .../pulish_photo_cut/3.png.
				fileName = file + "/" + currentimage + ".png";
				imagelist.add(filecame);
				imagelistcommit.add(fileName);
				if (gred == 0) {
					SaveSd(bitmaph, new File(fileName));
				} else {
					SaveSd(mBitmap, new File(fileName));
				}

				Log.d("size1", imagelist.get(0) + "==" + imagelist.size());
				currentimage++;
				// The refresh goes through handler with what 1, which gives the adapter
				// imagelistcommit rather than imagelist.
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
				break;
			case BACK_IMG: // 拖出的图片
				// Decoding and PNG writing for multi-select run on ImagesThread; that thread
				// closes this progress dialog after handling its last path.
				ArrayList<String> paths = data
						.getStringArrayListExtra("data");
				showProgressDialog(PulishCaseActivity.this);
				ImagesThread imagesThread = new ImagesThread(paths);
				imagesThread.start();
				break;
			case BACK_IMG_CUT: // 照片剪切返回值
				String path = data.getStringExtra("crop_path");
				// Crop results are decoded against the screen height, while camera and gallery
				// photos use 720.
				Bitmap bitmap = ImageUtil.convertBitmap(path, height);
				bmplist.add(bitmap);
				imagelist.add(fileName1);
				pulish_adapter.addrest(imagelist, bmplist);
				currentimage++;
				break;
			case BACK_PHOTO_CUT: // 照片剪切返回值
				ArrayList<String> paths1 = data
						.getStringArrayListExtra("list1");
				// The adapter is refreshed after each path, so n paths cause n addrest calls.
				for (int i = 0; i < paths1.size(); i++) {
					Bitmap bitmapimg = ImageUtil.convertBitmap(paths1.get(i),
							height);
					bmplist.add(bitmapimg);
					imagelist.add(paths1.get(i));
					currentimage++;
					pulish_adapter.addrest(imagelist, bmplist);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests a 720 by 720 crop from CropImageActivity, written back to filePath itself; the
	 * result returns as BACK_IMG_CUT.
	 */
	public void sendStarCrop(String filePath) {
		Intent i = new Intent(this, CropImageActivity.class);
		i.setData(Uri.fromFile(new File(filePath)));
		i.putExtra("crop_image_w", 720);
		i.putExtra("crop_image_h", 720);
		i.putExtra(MediaStore.EXTRA_OUTPUT, filePath);
		startActivityForResult(i, BACK_IMG_CUT);
	}

	/**
	 * Same crop request, but it also carries arrayList as list and returns as BACK_PHOTO_CUT,
	 * whose branch reads list1 from the result.
	 */
	public void sendStarCrop1(String filePath, ArrayList<String> arrayList) {
		Intent i = new Intent(this, CropImageActivity.class);
		i.setData(Uri.fromFile(new File(filePath)));
		i.putExtra("crop_image_w", 720);
		i.putExtra("crop_image_h", 720);
		i.putStringArrayListExtra("list", arrayList);
		i.putExtra(MediaStore.EXTRA_OUTPUT, filePath);
		startActivityForResult(i, BACK_PHOTO_CUT);
	}

	/**
	 * 裁减
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Uses the platform crop action with a 1:1 aspect, 150 by 150 output and return-data; it
		// shares BACK_IMG_CUT, so its result goes through the crop_path branch.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, BACK_IMG_CUT);
	}

	/*
	 * 读取照片返回的旋转度
	 */
	public int readPictureDegree(String path) {
		// Only the three rotate orientations give a nonzero angle; any other value, or an
		// IOException while reading, returns 0, so the caller saves the bitmap unrotated.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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

	/**
	 * Replaces any file at fileName with a PNG (the quality value has no effect for PNG); if the
	 * stream cannot be opened, nothing is written and the caller is not told.
	 */
	public void SaveSd(Bitmap bitmap, File fileName) {
		FileOutputStream fs = null;
		if (fileName.exists()) {
			fileName.delete();
		}
		Log.d("fileName1", "" + fileName);
		try {
			fs = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The stream is flushed and closed only if it was opened.
		if (fs != null) {
			try {
				fs.flush();
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the draft the same way as the header back button, then the default
		// handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			imagelistcommit.clear(); // 提交的源数据
			imagelist.clear(); // 图片数据源
			bmplist.clear(); // 源数据
			File file1 = new File(Eggplant.getImgDir() + "pulish_photo_cut");
			file1.delete();
			File file2 = new File(Eggplant.getImgDir() + "pulish_photo");
			file2.delete();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Pulish_Adapter pulish_adapter;
	/**
	 * Built as a field, so it is bound to the main thread; ImagesThread and the camera branch post
	 * here to touch the adapter. what 1 shows imagelistcommit and what 2 shows imagelist.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pulish_adapter.addrest(imagelistcommit, bmplist);
				break;
			case 2:
				pulish_adapter.addrest(imagelist, bmplist);
				break;
			}
		}
	};

	/*
	 * 上传接口
	 */
	@SuppressWarnings("deprecation")
	public void getData() {
		showProgressDialog(PulishCaseActivity.this);
		// DiseaseCodeList joins codes with '-'. For example, A1-B2 becomes the JSON array
		// ["A1","B2"] in the body but the joined string A1B2 in the signature map.
		final String[] codelist2 = DiseaseCodeList.split("-");
		Gson gs = new Gson();
		String PatientList = gs.toJson(codelist2);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(PatientList);
		// map and json are filled only after initjson.
		initjson();
		// Gender, age and share content are optional; each goes into both map and json only when
		// non-empty, so the two carry the same fields.
		if (PatientGender != null && !PatientGender.equals("")) {
			map.put("PatientGender", PatientGender);
		}
		if (PatientAge != null && !PatientAge.equals("")) {
			map.put("PatientAge", PatientAge);
		}
		map.put("Title", Title);
		map.put("Description", Description);
		if (CaseShareContent != null && !CaseShareContent.equals("")) {
			map.put("CaseShareContent", CaseShareContent);
		}
		map.put("OpennessDegree", OpennessDegree);
		String t_name = "";
		for (int i = 0; i < codelist2.length; i++) {
			t_name += codelist2[i];
		}
		map.put("DiseaseCodeList", t_name);

		if (PatientGender != null && !PatientGender.equals("")) {
			json.addProperty("PatientGender", PatientGender);
		}
		if (PatientAge != null && !PatientAge.equals("")) {
			json.addProperty("PatientAge", PatientAge);
		}
		json.addProperty("Title", Title);
		json.addProperty("Description", Description);
		if (CaseShareContent != null && !CaseShareContent.equals("")) {
			json.addProperty("CaseShareContent", CaseShareContent);
		}
		json.addProperty("OpennessDegree", OpennessDegree);
		json.add("DiseaseCodeList", jsonElement);
		// The signature is built from map, so map must match the body fields by this point.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Log.d("json1", json.toString());
		Ion.with(getApplicationContext())
				.load("https://api.casehost.example/1.4.2/api/CaseShare/CreateCaseShare")
				.setHeader("Content-Type", "application/json")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							closeProgressDialog();
						} else {
							Log.d("resutl", "" + result);
							// ErrorCode 0 returns the new case Id; codes 1, 3, 4 and -1 show
							// ErrorMessage, and code 2 only closes the dialog.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0: // 成功
								String Id = result.get("Id").getAsString();
								// The uploads below are all started at once without waiting;
								// pagecount then counts their replies, starting from 1.
								pagecount = 1;
								for (int i = 0; i < imagelistcommit.size(); i++) {
									getImage(Id, new File(imagelistcommit.get(i)));
								}
								// With no photos there are no replies to wait for, so the activity
								// closes right away.
								if (imagelistcommit.size() == 0) {
									closeProgressDialog();
									finish();
								}
								break;
							case 3: // 失败
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage").getAsString());
								break;
							case 1: // 失败
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage").getAsString());
								break;
							case 2:
								closeProgressDialog();
								break;
							case -1: // 失败
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage").getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(),
										result.get("ErrorMessage").getAsString());
								break;

							}
						}

					}
				});
	}

	public void getImage(String id, File userheadimg) {
		// Nonce and Timestamp are made once and sent both as raw fields and inside Signature.
		final String Nonce = EncryptUtil.getNonce();
		final String Timestamp = EncryptUtil.getTime();
		String path = "" + userheadimg;
		// The MIME type comes from the extension: .../2.png gives image/png, and x.JPG gives
		// image/jpeg.
		String suffix = path.substring(path.lastIndexOf(".") + 1)
				.trim().toLowerCase();
		if (suffix.equals("jpg")) {
			suffix = "jpeg";
		}
		Ion.with(getApplicationContext())
				.load("https://api.casehost.example/1.4.2/api/CaseShare/UploadImage")
				.setMultipartParameter("Id", id)
				.setMultipartParameter("Description", "")
				.setMultipartParameter("Type", "0")
				.setMultipartParameter("AccessToken",
						PreferencesUtil.getPreferences("user_token", "",
								getApplicationContext())) // AccessToken
				.setMultipartParameter("UID",
						PreferencesUtil.getPreferences("user_uid", "",
								getApplicationContext())) // 用户UID
				.setMultipartParameter("HospitalCode",
						PreferencesUtil.getPreferences("user_hoscode", "",
								getApplicationContext()))
				.setMultipartParameter("WorkerCode",
						PreferencesUtil.getPreferences("DoctorCode", "",
								getApplicationContext()))
				.setMultipartParameter("WorkerName",
						PreferencesUtil.getPreferences("DoctorName", "",
								getApplicationContext()))
				.setMultipartParameter("Signature",
						EncryptUtil.getSign(Nonce, Timestamp))
				.setMultipartParameter("Nonce", Nonce).
				setMultipartParameter("Timestamp", Timestamp)
				.setMultipartParameter("ToKenType", "0")
				.setMultipartFile("Attachment",
						("image/" + suffix), userheadimg).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject jsonObject) {
						if (e == null) {
							Log.d("imagelist.size()2", "" + jsonObject);
							int code = jsonObject.get("ErrorCode").getAsInt();
							switch (code) {
							case 0: // 成功
								// Each reply compares the list size with pagecount. With 3 images,
								// replies one and two raise pagecount to 2 and 3, and the third
								// sees 3 == 3 and ends the upload. Every branch therefore has to
								// advance pagecount when its reply is not the last.
								if (imagelistcommit.size() == pagecount) {
									// Lists are cleared before finish so the next instance starts
									// with no photos.
									imagelistcommit.clear();
									imagelist.clear();
									bmplist.clear();
									closeProgressDialog();
									finish();
									ToastUtils.show(getApplicationContext(), "成功");
									File file2 = new File(Eggplant.getImgDir()
											+ "pulish_photo_cut");
									file2.delete();
									File file1 = new File(Eggplant.getImgDir()
											+ "pulish_photo");
									file1.delete(); // 删除照片
									
									imagelist.clear(); // 接收的图片的数据源
									imagelistcommit.clear(); // 提交的源数据
									bmplist.clear(); // 图片数据源
								} else {
									pagecount++;
								}
								break;
							case 1: // 失败
								// Failures compare against imagelistcommit, like successes, and
								// advance both pagecount and currentimage when they are not the
								// last one.
								if (imagelistcommit.size() == pagecount) {
									ToastUtils
											.show(getApplicationContext(), "失败");
									imagelist.clear();
									bmplist.clear();
									closeProgressDialog();
								} else {
									currentimage++;
									pagecount++;
								}
								break;
							case 2: // 失败
								if (imagelistcommit.size() == pagecount) {
									ToastUtils
											.show(getApplicationContext(), "失败");
									imagelist.clear();
									bmplist.clear();
									closeProgressDialog();
								} else {
									currentimage++;
									pagecount++;
								}
								break;
							case 3: // 失败
								if (imagelistcommit.size() == pagecount) {
									ToastUtils
											.show(getApplicationContext(), "失败");
									imagelist.clear();
									bmplist.clear();
									closeProgressDialog();
								} else {
									currentimage++;
									pagecount++;
								}
								break;
							case 4: // 失败
								if (imagelistcommit.size() == pagecount) {
									ToastUtils
											.show(getApplicationContext(), "失败");
									imagelist.clear();
									bmplist.clear();
									closeProgressDialog();
								} else {
									currentimage++;
									pagecount++;
								}
								break;
							case -1: // 失败
								if (imagelistcommit.size() == pagecount) {
									ToastUtils
											.show(getApplicationContext(), "失败");
									imagelist.clear();
									bmplist.clear();
									closeProgressDialog();
								} else {
									currentimage++;
									pagecount++;
								}
								break;
							}
						} else {
							// A network error is counted like a server failure, so a failed
							// request still advances pagecount.
							if (imagelistcommit.size() == pagecount) {
								ToastUtils.show(getApplicationContext(), "失败");
								imagelist.clear();
								bmplist.clear();
								closeProgressDialog();
							} else {
								currentimage++;
								pagecount++;
							}
						}
					}
				});
	}

	/**
	 * Writes one bitmap to fileName with SaveSd on a separate thread.
	 */
	class ImageThead extends Thread {
		Bitmap bitmap;
		File fileName;
		int type;

		public ImageThead(Bitmap bitmap, File fileName, int type) {
			this.bitmap = bitmap;
			this.fileName = fileName;
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			SaveSd(bitmap, fileName); // 保存图片
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 相册多选 */
	class ImagesThread extends Thread {
		ArrayList<String> arrayList;

		public ImagesThread(ArrayList<String> arrayList) {
			this.arrayList = arrayList;
		}

		/**
		 * For each path it reads the EXIF rotation, decodes at 720 and writes a rotated or plain
		 * PNG copy named by currentimage. After the last path it closes the dialog and posts what
		 * 2 so the grid refreshes on the main thread.
		 */
		@Override
		public void run() {
			super.run();
			// All source paths are added before any copy exists, so imagelist grows at once while
			// imagelistcommit grows one path at a time.
			imagelist.addAll(arrayList); // 源图片
			for (int i = 0; i < arrayList.size(); i++) {
				int gred1 = readPictureDegree(arrayList.get(i));
				Bitmap bitmapimg1 = ImageUtil.convertBitmap(arrayList.get(i),
						(float) 720);
				Bitmap mBitmap1 = CommonUtils.adjustPhotoRotation(bitmapimg1,
						gred1);
				File file1 = new File(Eggplant.getImgDir() + "pulish_photo_cut");
				file1.mkdirs(); // 创建照片文件夹
				fileName = file1 + "/" + currentimage + ".png";
				// A leftover PNG with the same number is removed before the new copy is recorded.
				if (new File(fileName).exists()) {
					new File(fileName).delete();
				}
				imagelistcommit.add(fileName);
				bmplist.add(bitmapimg1);
				if (gred1 == 0) {
					SaveSd(bitmapimg1, new File(fileName));
				} else {
					SaveSd(mBitmap1, new File(fileName));
				}
				currentimage++;
				if (i == (arrayList.size() - 1)) {
					closeProgressDialog();
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a new bottom popup with the public and private options each time it is called; its
	 * buttons are handled in onClick. The window behind stays dimmed to 0.5 until the popup is
	 * dismissed.
	 */
	public void sexMenu() {
		sex_layout = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.view_sex, null);
		tv_view_boy = (TextView) sex_layout.findViewById(R.id.tv_view_boy);
		tv_view_girl = (TextView) sex_layout.findViewById(R.id.tv_view_girl);
		tv_view_close = (TextView) sex_layout.findViewById(R.id.tv_view_close);

		tv_view_boy.setText("公开发布");
		tv_view_girl.setText("仅自己可见");

		tv_view_boy.setOnClickListener(this);
		tv_view_girl.setOnClickListener(this);
		tv_view_close.setOnClickListener(this);

		menu = new PopupWindow(sex_layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT); // 创建实例
		menu.setFocusable(true); // 取得焦点
		menu.setOutsideTouchable(true); // 注意 要是点击外部空白处 弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(LayoutParams.MATCH_PARENT);
		menu.setHeight(LayoutParams.WRAP_CONTENT);

		// This background replaces the BitmapDrawable set just above.
		ColorDrawable dw = new ColorDrawable(0xb0000000); // 设置背景色
		menu.setBackgroundDrawable(dw);
		backgroundAlpha(0.5f); // 设置屏幕透明度
		menu.setOnDismissListener(new poponDismissListener());
		// 显示窗口
		menu.showAtLocation((View) findViewById(R.id.ll_pulish_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在底部显示
	}

	/**
	 * 设置窗口透明度
	 * */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window; sexMenu dims it and the dismiss listener
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Restores full opacity on every dismissal, whether from a button or an outside touch.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * Overwrites the draft fields from a broadcast's extras, using the same keys as onCreate; it
	 * does not update the views on screen.
	 */
	private class MyPushCaseBroadCaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			title = intent.getStringExtra(PULISH_CASE_TITLE);
			content = intent.getStringExtra(PULISH_CASE_CONTENT);
			codelist = intent.getStringExtra(PULISH_CASE_CODE);
			Title = intent.getStringExtra(PULISH_CASE_FRIST_TITLE);
			Description = intent.getStringExtra(PULISH_CASE_DESCRIBLE);
		}
	}
}
