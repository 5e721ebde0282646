/*
 * Shows one patient's page and the actions on it. initWidget reads the patient's details from the
 * launching Intent, loads the avatar asynchronously, and draws a QR code for a connect link, which
 * it writes as a PNG named after workcode. setWidgetState must run after it and shows the linked
 * or unlinked sections according to the IsCorrelation extra. Clicks finish the page, share through
 * OnekeyShare with the written PNG, open a chat, or confirm and post a signed request that ends
 * the link and updates local Chater rows. fileName and my_card_url tie the written PNG to the
 * share step.
 */
package com.quasaria.eggplant.patient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.JsonObject;
import com.google.zxing.WriterException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.message.activity.ChatActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.messageinfo.erweimautil.encoding.EncodingHandler;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class RelationPatientPageActivity extends BaseActivity {

	private static final int WXSceneSession = 0;

	private static final int WXSceneTimeline = 1;

	private LinearLayout already_relation_patient, none_relation_patient, relation_oraption_button, share_my_qiezi_card;

	private RoundedImageView patient_header_photo_img; // 患者头像

	private TextView my_name, my_gender, my_age, // 名字
			share_my_card_to_friendster, // 分享给新朋友
			share_my_card_to_weixinfriends, // 分享给微信朋友
			save_erweima_to_mobile, // 保存二维码图片
			cancle_share_my_card; // 取消分享

	private Button send_message, cancel_relation; // 发消息，取消关联

	private ImageView my_erweima_card, // 二维码
			back_before_page; // 返回

	/**
	 * Filled from the launching Intent in initWidget; IsCorrelation is compared against the exact
	 * string "true".
	 */
	private String patientName = "", // 患者姓名
			headUrl = "", // 图片地址
			patientId = "", // 用户Id
			IsCorrelation = "", // 是否已经关联 ---
								// true--已经关联，false--未关联
			workcode = ""; // 患者代码

	public String PatientName = "";

	private String my_card_url = ""; // 用户名片的url

	/**
	 * Relative name "/" + workcode + ".png": with workcode "A12" it is "/A12.png", and with a
	 * missing workcode string concatenation gives "/null.png".
	 */
	private String fileName = null; // 二维码路径

	/**
	 * The bottom share dialog and its inflated layout; every button in it cancels the dialog and
	 * clears view.
	 */
	private AlertDialog dialog = null;

	private View view = null;

	private Dialog shareDialog = null;

	/**
	 * Set by GenerateTwoCode and cleared by saveTwoCodeBitmapToMobile once the PNG is written, so
	 * a non-null value means the image is not yet saved.
	 */
	Bitmap qrCodeBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation_patient_layout);
		// initWidget must come first, because setWidgetState reads IsCorrelation, which initWidget
		// fills in.
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {

		already_relation_patient = (LinearLayout) findViewById(R.id.already_relation_patient); // 已关联患者
		none_relation_patient = (LinearLayout) findViewById(R.id.none_relation_patient); // 未关联患者
		relation_oraption_button = (LinearLayout) findViewById(R.id.relation_oraption_button); // 关联操作按钮
		share_my_qiezi_card = (LinearLayout) findViewById(R.id.share_my_qiezi_card); // 分享名片

		patient_header_photo_img = (RoundedImageView) findViewById(R.id.patient_header_photo_img); // 患者头像
		my_name = (TextView) findViewById(R.id.my_name); // 名字
		my_gender = (TextView) findViewById(R.id.my_gender); // 性别
		my_age = (TextView) findViewById(R.id.my_age); // 年龄
		my_erweima_card = (ImageView) findViewById(R.id.my_erweima_card); // 二维码

		send_message = (Button) findViewById(R.id.send_message); // 发消息

		cancel_relation = (Button) findViewById(R.id.cancel_relation); // 取消关联

		back_before_page = (ImageView) findViewById(R.id.back_before_page); // 返回

		// 监听事件
		send_message.setOnClickListener(this); // 发消息
		cancel_relation.setOnClickListener(this); // 取消关联
		share_my_qiezi_card.setOnClickListener(this); // 分享名片
		back_before_page.setOnClickListener(this); // 返回按钮

		// 获取相应的数据
		patientName = getIntent().getStringExtra("name"); // 患者名字
		headUrl = getIntent().getStringExtra("headImg"); // 头像url
		patientId = getIntent().getStringExtra("userId"); // 用户Id
		Log.d("patientId", patientId + "");
		IsCorrelation = getIntent().getStringExtra("IsCorrelation"); // 是否关联
		workcode = getIntent().getStringExtra("patientCode");
		PatientName = getIntent().getStringExtra("PatientName");

		// 二维码存储的名字
		fileName = "/" + workcode + ".png";
		// Same file that saveTwoCodeBitmapToMobile writes: new File(dir, "/A12.png") resolves
		// under dir, so share() can pass this path as the image.
		my_card_url = Eggplant.getImgDir().getAbsolutePath() + fileName;

		// 赋值
		my_name.setText(patientName);
		// The avatar loads asynchronously; on failure the callback gets a null bitmap and the
		// image view keeps what it had.
		Ion.with(this).load(headUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {

			@Override
			public void onCompleted(Exception exception, Bitmap bitmap) {
				if (bitmap != null) {
					patient_header_photo_img.setImageBitmap(bitmap);
				}
			}
		});

		// 显示二维码
		String hospitalCode = PreferencesUtil.getPreferences("share_my_code_to_my_friend_ID", "", RelationPatientPageActivity.this);
		// The hospital code from preferences becomes the first label of the host, and patientId
		// becomes the query value.
		String twoCodeContent = "http://" + hospitalCode + ".m.clinic-app.example/Connect/?patientId=" + patientId;
		GenerateTwoCode(twoCodeContent);
	}

	@Override
	public void setWidgetState() {

		// The IsCorrelation extra must be present; any value other than exactly "true", such as
		// "True" or "false", shows the unlinked layout.
		if (IsCorrelation.equals("true")) {// 如果已经关联
			share_my_qiezi_card.setVisibility(View.GONE);
			already_relation_patient.setVisibility(View.VISIBLE);
			none_relation_patient.setVisibility(View.GONE);
			relation_oraption_button.setVisibility(View.VISIBLE);
		} else {// 如果未关联
			share_my_qiezi_card.setVisibility(View.VISIBLE);
			already_relation_patient.setVisibility(View.GONE);
			none_relation_patient.setVisibility(View.VISIBLE);
			relation_oraption_button.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_before_page: // 返回
			finish();
			break;
		case R.id.share_my_qiezi_card: // 分享
			// The title and the appended path segment both come from the PatientName extra;
			// share() cuts any text longer than 100 characters.
			share(PatientName, "http://app.clinic-app.example/Share/" + PatientName, "我正在使用茄子医生，扫一扫下面的二维码就能加我为好友，和我交流了。", getString(R.string.app_name));
			break;
		case R.id.send_message:// 发消息
			Intent intent = new Intent(RelationPatientPageActivity.this, ChatActivity.class);
			// The chat target id is "d_" plus workcode, e.g. "d_A12"; finish() closes this page so
			// leaving the chat does not return here.
			intent.putExtra("userId", "d_" + workcode);
			intent.putExtra("chat_talk_head_image", 1);
			intent.putExtra("chat_true_name", PatientName);
			startActivity(intent);
			finish();
			break;
		case R.id.cancel_relation: // 取消关联
			cancleRelationDialog();
			break;
		}
	}

	/**
	 * 显示分享框 ---分享到微信朋友，朋友圈
	 */

	private void shareToWeiXin() {

		showShareDialog();

	}

	/**
	 * 分享名片
	 */

	private void showShareDialog() {

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		view = LayoutInflater.from(this).inflate(R.layout.qiezidoctor_share_click_downdialog, null);
		Window window = dialog.getWindow();
		window.setContentView(view);
		// 设置弹出框大小
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

		/** 按钮，文本控件 */

		// 分享给新朋友
		share_my_card_to_friendster = (TextView) view.findViewById(R.id.share_my_card_to_friendster);
		// 分享给微信朋友
		share_my_card_to_weixinfriends = (TextView) view.findViewById(R.id.share_my_card_to_weixinfriends);
		// 保存二维码
		save_erweima_to_mobile = (TextView) view.findViewById(R.id.save_erweima_to_mobile);
		// 取消分享
		cancle_share_my_card = (TextView) view.findViewById(R.id.cancle_share_my_card);

		// The save entry is hidden; GenerateTwoCode already writes the PNG when the page opens,
		// and the listener below runs only if this view is shown again.
		save_erweima_to_mobile.setVisibility(View.GONE);
		// 监听事件
		share_my_card_to_friendster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				view = null;
			}
		});

		share_my_card_to_weixinfriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				view = null;
				String descriptionText = null;
				String imgUrl = null;
				String commentText = null;

				showShareContentDialog(descriptionText, imgUrl, commentText);
			}
		});

		save_erweima_to_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				view = null;
				try {
					// A null bitmap means the PNG was already written, because saving clears the
					// field; the toast is shown instead of a second write.
					if (qrCodeBitmap != null) {
						saveTwoCodeBitmapToMobile(qrCodeBitmap);
					} else {
						ToastUtils.show(RelationPatientPageActivity.this, "您的名片已经存在");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		cancle_share_my_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				view = null;
			}
		});

	}

	private void showShareContentDialog(String descriptionText, String imgUrl, String commentText) {
	}

	/**
	 * 取消关联提示框
	 */
	private void cancleRelationDialog() {
		// The theme is switched before the builder is made, since the builder takes its dialog
		// theme from this context.
		setTheme(R.style.app_dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定要取消与该患者的关联吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AlertDialog closes itself after a button click; the button text is greyed, then
				// the request starts.
				cancel_relation.setTextColor(getResources().getColor(R.color.color_grey));
				cancleRelationPatient();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 生成二维码 ****** */
	private Bitmap GenerateTwoCode(String TwoCodeContent) {

		try {
			if (!"".equals(TwoCodeContent)) {
				qrCodeBitmap = EncodingHandler.createQRCode(TwoCodeContent, 350);
				my_erweima_card.setImageBitmap(qrCodeBitmap);
				// 生成二维码的时候，就保存二维码
				saveTwoCodeBitmapToMobile(qrCodeBitmap);
			} else {
				qrCodeBitmap = null;
				ToastUtils.show(this, "您的内容不不在！");
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a successful write this returns null, because saveTwoCodeBitmapToMobile clears
		// qrCodeBitmap; the bitmap comes back only when storage is not mounted or the write threw.
		return qrCodeBitmap;
	}

	/**
	 * 存储二维码
	 * @throws IOException
	 */
	private boolean saveTwoCodeBitmapToMobile(Bitmap twoCodeBitmap) throws IOException {

		// Writes only when external storage is mounted; otherwise it returns false and leaves
		// qrCodeBitmap set.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File foder = Eggplant.getImgDir();

			File myCaptureFile = new File(foder, fileName);

			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}

			// FileOutputStream truncates an existing file, so regenerating for the same workcode
			// overwrites the earlier PNG.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

			if (!"".equals(bos) && bos != null) {
			}

			// PNG is lossless, so Bitmap.compress ignores the quality value 80.
			twoCodeBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);

			bos.flush();
			bos.close();

			// The save-dialog branch and GenerateTwoCode's return value both depend on this field
			// being cleared here.
			qrCodeBitmap = null;
			return true;
		}
		return false;
	}

	public void share(String Title, String titleurl, String Description, String app_names) {
		// The share sheet offers only the platforms not hidden below; six are hidden.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 去掉分享到
		oks.addHiddenPlatform(QQ.NAME);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(WechatMoments.NAME);
		oks.addHiddenPlatform(ShortMessage.NAME);

		// title标题
		oks.setTitle(Title);
		// 标题的超链接
		oks.setTitleUrl(titleurl);
		// text是分享文本
		if (Description != null && Description.length() > 100) {
			oks.setText(Description.substring(0, 100));
		} else if (Description != null && Description.length() <= 100) {
			oks.setText(Description);
		}

		// 分享文件路径
		oks.setImagePath(my_card_url); // 新浪微博

		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(titleurl);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(Description);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(app_names);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(titleurl);

		// 启动分享GUI
		oks.show(this);

		// Errors show a toast and log the platform, action code and throwable; completion shows a
		// toast; cancel does nothing.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {

				ToastUtils.show(RelationPatientPageActivity.this, "失败");
				Log.d("platform", platform + "==" + i + "==" + throwable);
			}

			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

				ToastUtils.show(RelationPatientPageActivity.this, "成功");

			}

			@Override // 取消
			public void onCancel(Platform platform, int i) {
			}
		});
	}

	/**
	 * 取消关联
	 */
	public void cancleRelationPatient() {
		DialogUtil.showProgressDialog(this);
		// map and json come from BaseActivity and are prepared by initjson(); map carries the same
		// three fields as json and is what getSign1 signs, while only json gets the Signature and
		// is posted.
		initjson();
		map.put("flag", "false");
		map.put("WXPatientUserOpenId", ""); // OPENID
		map.put("PatientCode", workcode); // 关联码

		json.addProperty("flag", "false"); // true为关联,false为取消关联
		json.addProperty("WXPatientUserOpenId", ""); // OPENID
		json.addProperty("PatientCode", workcode); // 关联码
		// 签名
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(this).load("https://openapi.clinic-app.example/1.4.2/api/WXPatientUser/WXPatientCorrelation").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// On a network or parse failure only the progress dialog is closed; no message is
				// shown and the button stays grey.
				if (e != null) {
					DialogUtil.closeProgressDialog();
					return;
				}
				Log.d("result12", result + "");
				// ErrorCode is required in the reply, or this throws; codes not listed below only
				// close the progress dialog.
				int ErrorCode = result.get("ErrorCode").getAsInt();
				switch (ErrorCode) {
				case 0:
					// 成功手动更改状态
					DialogUtil.closeProgressDialog();
					ToastUtils.show(RelationPatientPageActivity.this, "关联取消成功");
					// Only rows with statue 111 and the same patient code are moved to 333; with
					// workcode "A12", a row for "B7" is left as it is.
					List<Chater> list = Eggplant.db.findAllByWhere(Chater.class, "statue=111");
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getPatientCode().equals(workcode)) {
							list.get(i).setStatue(333);
							Eggplant.db.update(list.get(i));
						}
					}
					break;
				// Codes 1 to 4 and -1 need an ErrorMessage string in the reply and show it as the
				// toast.
				case 1:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(RelationPatientPageActivity.this, result.get("ErrorMessage").getAsString());
					break;
				case 2:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(RelationPatientPageActivity.this, result.get("ErrorMessage").getAsString());
					break;
				case 3:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(RelationPatientPageActivity.this, result.get("ErrorMessage").getAsString());
					break;
				case 4:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(RelationPatientPageActivity.this, result.get("ErrorMessage").getAsString());
					break;
				case -1:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(RelationPatientPageActivity.this, result.get("ErrorMessage").getAsString());
					break;
				default:
					DialogUtil.closeProgressDialog();
					break;
				}

			}
		});
	}
}
