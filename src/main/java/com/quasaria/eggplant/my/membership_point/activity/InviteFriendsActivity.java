/*
 * Builds an invitation link from the stored doctor code and offers three ways to send it: copy a
 * message to the clipboard, prefill an SMS, or open the ShareSDK share panel. onCreate sets up the
 * header, views and listeners, then reads the stored doctor name. The click handlers need both the
 * name and the code, and both are set before the screen can take a tap. The copy and SMS messages
 * read the link back from the on-screen text view rather than rebuilding it. Umeng page statistics
 * are reported in onPause and onResume.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请好友
 * 
 */
public class InviteFriendsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_intivity_friends_copy;
	private TextView tv_intivity_friends_friend;
	private TextView tv_intivity_friends_share;
	private TextView tv_invitefriends_url;
	/**
	 * Stored "DoctorCode" preference, or an empty string when none is saved; it is appended as the
	 * Code query parameter of every invitation link.
	 */
	private String code;
	/**
	 * Stored "DoctorName", read at the end of onCreate and placed at the start of each invitation
	 * message.
	 */
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		initHeader();
		initWidget();
		setWidgetState();
		name = PreferencesUtil.getPreferences("DoctorName", "",
				getApplicationContext());
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.invite_friends));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
		tv_intivity_friends_copy = (TextView) findViewById(R.id.tv_intivity_friends_copy);
		tv_intivity_friends_friend = (TextView) findViewById(R.id.tv_intivity_friends_friend);
		tv_intivity_friends_share = (TextView) findViewById(R.id.tv_intivity_friends_share);
		tv_invitefriends_url = (TextView) findViewById(R.id.tv_invitefriends_url);
		code = PreferencesUtil.getPreferences("DoctorCode", "",
				getApplicationContext());
		// The link is built only here; the copy and SMS handlers read it back from this view, so a
		// change to the format here changes their text as well.
		tv_invitefriends_url.setText("http://app.sample-clinic.example/home/RegStep1?Code="+code);
	}

	@Override
	public void setWidgetState() {
		tv_intivity_friends_copy.setOnClickListener(this);
		tv_intivity_friends_friend.setOnClickListener(this);
		tv_intivity_friends_share.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_intivity_friends_copy:
			// This is the older android.text ClipboardManager, which is why onClick suppresses
			// deprecation warnings.
			ClipboardManager cmb = (ClipboardManager) getApplicationContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本中的url复制到剪贴板中
			cmb.setText(name
					+ "邀请您注册茄子医生，快来体验吧。"
					+ tv_invitefriends_url.getText().toString()+ " 来自茄子医生");
			ToastUtils.show(getApplicationContext(), "已经复制到剪贴板");
			break;
		case R.id.tv_intivity_friends_friend:
			sendSMS(name
					+ "邀请您注册茄子医生，快来体验吧。"
					+ tv_invitefriends_url.getText().toString()+ " 来自茄子医生");
			break;
		case R.id.tv_intivity_friends_share:
			// Only the share path checks for an empty code; the copy and SMS paths use the
			// displayed link as it is.
			if (!code.equals("")) {
				Share();
			}else{
				ToastUtils.show(getApplicationContext(), "用户code不能为空");
			}
			break;

		}
	}
	

	// 通过短信
	private void sendSMS(String smsBody) {
		// An smsto: URI with no number opens a messaging app and leaves the recipient for the user
		// to pick; the sms_body extra fills in the message text.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		sendIntent.putExtra("sms_body", smsBody);
		startActivity(sendIntent);
	}

	/**
	 * 分享
	 */
	public void Share() {
		// ShareSDK is initialised on every share, just before the share panel is configured and
		// shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("您的好友"+name +"刚刚在茄子医生送给您一个积分红包");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://app.sample-clinic.example/home/RegStep1?Code="+code);
		// text是分享文本
		oks.setText(name+"送给您一个积分红包，它可用于兑换物品或者抽奖。"
		+tv_invitefriends_url.getText().toString()+" 点击链接注册吧");
		 oks.setImageUrl("http://app.sample-clinic.example/Static/Images/ShareLogo.png");
		// url是分享链接
		oks.setUrl("http://app.sample-clinic.example/home/RegStep1?Code="+code);
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.content));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app.sample-clinic.example/home/RegStep1?Code="+code);
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session statistics are reported in pairs: onPause here and onResume below, each
		// after the super call.
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
}
