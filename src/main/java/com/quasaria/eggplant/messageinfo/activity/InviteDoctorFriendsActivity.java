/*
 * Lets a doctor invite others to register, using a link built from the stored DoctorCode and a
 * message that includes the stored DoctorName. The link can be copied to the clipboard, sent
 * through the system SMS app, or shared through ShareSDK's one-key share panel. A local counter
 * tracks SMS taps and is shown in an alert area.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 邀请医生好友
 * 
 */
public class InviteDoctorFriendsActivity extends BaseActivity {
	private ImageView back_before_page;
	private TextView tv_intivity_friends_copy, tv_intivity_friends_friend,
			tv_intivity_friends_share, tv_invitefriends_url,
			invite_seccess_alert_number;
	private LinearLayout invite_seccess_alert_layout;
	/**
	 * Both are read from preferences with an empty-string default: code in initWidget and name at
	 * the end of onCreate. The click handlers read them later.
	 */
	private String name, code;

	/**
	 * Counts SMS invitation taps for this activity instance only; it is not saved and starts at 0
	 * each time the activity is created.
	 */
	private int inviteCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_doctor_friends);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initHeader();
		initWidget();
		setWidgetState();
		name = PreferencesUtil.getPreferences("DoctorName", "",
				getApplicationContext());
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		tv_intivity_friends_copy = (TextView) findViewById(R.id.tv_intivity_friends_copy);
		tv_intivity_friends_friend = (TextView) findViewById(R.id.tv_intivity_friends_friend);
		tv_intivity_friends_share = (TextView) findViewById(R.id.tv_intivity_friends_share);
		invite_seccess_alert_layout = (LinearLayout) findViewById(R.id.invite_seccess_alert_layout);
		tv_invitefriends_url = (TextView) findViewById(R.id.tv_invitefriends_url);
		invite_seccess_alert_number = (TextView) findViewById(R.id.invite_seccess_alert_number);
		back_before_page = (ImageView) findViewById(R.id.back_before_page);

		code = PreferencesUtil.getPreferences("DoctorCode", "",
				getApplicationContext());
		// The link shown here is later read back from this TextView into the copied, SMS and
		// shared text.
		tv_invitefriends_url.setText("http://app.doctorapp.example/home/RegStep1?Code=" + code);
	}

	@Override
	public void setWidgetState() {
		// The activity itself receives these clicks, which are dispatched in onClick.
		tv_intivity_friends_copy.setOnClickListener(this);
		tv_intivity_friends_friend.setOnClickListener(this);
		tv_intivity_friends_share.setOnClickListener(this);
		back_before_page.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_before_page:
			finish();
			break;
		case R.id.tv_intivity_friends_copy:
			ClipboardManager cmb = (ClipboardManager) getApplicationContext()
					.getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
			cmb.setText(name + "邀请您注册茄子医生，" + "快来体验吧。"
					+ tv_invitefriends_url.getText().toString() + " 来自茄子医生");
			ToastUtils.show(getApplicationContext(), "已经复制到剪贴板");
			break;
		case R.id.tv_intivity_friends_friend:
			// The counter goes up when the SMS app is opened, whether or not a message is sent;
			// after two taps the alert shows 2.
			sendSMS(name + "邀请您注册茄子医生，" + "快来体验吧。"
					+ tv_invitefriends_url.getText().toString() + " 来自茄子医生");
			invite_seccess_alert_layout.setVisibility(View.VISIBLE);
			inviteCount += 1;
			invite_seccess_alert_number.setText(inviteCount + "");
			break;
		case R.id.tv_intivity_friends_share:
			// Sharing needs a non-empty code because every share link ends with it; copy and SMS
			// have no such check.
			if (!code.equals("")) {
				Share();
			} else {
				ToastUtils.show(getApplicationContext(), "用户code不能为空");
			}
			break;
		}
	}

	/**
	 * 短信分享
	 * 
	 * @param content
	 *            短信的内容
	 */
	private void sendSMS(String content) {
		// 调用系统短信App
		Uri smsToUri = Uri.parse("smsto:");
		// ACTION_SENDTO with a bare smsto: URI opens the SMS app with no recipient set, and the
		// sms_body extra fills in the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	/**
	 * Builds the share with the registration link as the title, content and site URL and with the
	 * displayed link inside the text, then shows the platform chooser.
	 */
	public void Share() {
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("您的好友" + name + "刚刚在茄子医生送给您一个积分红包");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://app.doctorapp.example/home/RegStep1?Code=" + code);
		// text是分享文本
		oks.setText(name + "送给您一个积分红包，它可用于兑换物品或者抽奖。"
				+ tv_invitefriends_url.getText().toString() + " 点击链接注册吧");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://app.doctorapp.example/Static/Images/ShareLogo.png");
		oks.setUrl("http://app.doctorapp.example/home/RegStep1?Code=" + code);
		// comment是对这条分享的评论
		oks.setComment(getString(R.string.content));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app.doctorapp.example/home/RegStep1?Code=" + code);
		// 启动分享GUI
		oks.show(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
