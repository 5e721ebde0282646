/*
 * Shows the add-doctor-friends menu and opens a different screen for each tapped row: search, code
 * scanning, same-hospital doctors, nearby doctors or invitations. The activity is its own click
 * listener, and both the back image and the back key just close it.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 添加医生好友
 * 
 */
public class AddDoctorFriendsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back_before_page;

	private LinearLayout add_doctor_click_turnoff_search;
	/**
	 * add_doctor_title_layout is looked up but gets no click listener, so taps on it never reach
	 * onClick.
	 */
	private RelativeLayout finder_qiezi_code, together_doctor, near_doctor, invite_doctor_friends,
			add_doctor_title_layout;

	/**
	 * Only initWidget is called here; initHeader and setWidgetState are empty, so the listeners
	 * set in initWidget are what make the rows respond.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_doctor_friends_layout);
		// Umeng setup done in onCreate of each activity here: it refreshes the online config and
		// tells the push agent the app started.
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initWidget();
	}

	@Override
	public void initHeader() {
	}

	@Override
	public void initWidget() {

		back_before_page = (ImageView) findViewById(R.id.back_before_page);
		add_doctor_click_turnoff_search = (LinearLayout) findViewById(R.id.add_doctor_click_turnoff_search);
		finder_qiezi_code = (RelativeLayout) findViewById(R.id.finder_qiezi_code);
		together_doctor = (RelativeLayout) findViewById(R.id.together_doctor);
		near_doctor = (RelativeLayout) findViewById(R.id.near_doctor);
		invite_doctor_friends = (RelativeLayout) findViewById(R.id.invite_doctor_friends);
		add_doctor_title_layout = (RelativeLayout) findViewById(R.id.add_doctor_title_layout);
		back_before_page.setOnClickListener(this);
		add_doctor_click_turnoff_search.setOnClickListener(this);
		finder_qiezi_code.setOnClickListener(this);
		together_doctor.setOnClickListener(this);
		near_doctor.setOnClickListener(this);
		invite_doctor_friends.setOnClickListener(this);

	}

	@Override
	public void setWidgetState() {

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

	/**
	 * Dispatches on the tapped view's id. Each row starts its target activity with no extras and
	 * leaves this screen on the back stack, while the back image calls finish().
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_before_page:
			finish();
			break;
		case R.id.add_doctor_click_turnoff_search:
			startActivity(new Intent(AddDoctorFriendsActivity.this,SearchDoctorResultActivity.class));
			break;
		case R.id.finder_qiezi_code:
			Intent intent = new Intent(AddDoctorFriendsActivity.this,
					CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.together_doctor:
			Intent intent_together_doctor = new Intent(
					AddDoctorFriendsActivity.this, EqualHospitalDoctorActivity.class);
			startActivity(intent_together_doctor);
			break;
		case R.id.near_doctor:
			Intent intent_near_doctor = new Intent(AddDoctorFriendsActivity.this,NearlyDoctorActivity.class);
			startActivity(intent_near_doctor);
			break;
		case R.id.invite_doctor_friends:
			Intent intent_inviteDoctorFriends = new Intent(AddDoctorFriendsActivity.this,InviteDoctorFriendsActivity.class);
			startActivity(intent_inviteDoctorFriends);
			break;

		default:
			break;
		}

	}

	/**
	 * On the back key, main() finishes the activity, and the event is still passed to the
	 * superclass, whose result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);

	}

	private void main() {
		finish();
	}

}
