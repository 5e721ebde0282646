/*
 * Shows the logged-in doctor's profile page. The header is first filled from values saved at
 * login. Then, on every resume and after the token check, it is refreshed from the server along
 * with the case, friend and point counts. The fetched Register is kept in a field that the click
 * handler reads. The reported authentication state is compared with the state last seen on this
 * device to decide whether the result alert shows.
 */
package com.quasaria.eggplant.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.my.activity.CaseListActivity;
import com.quasaria.eggplant.my.activity.CollectListActivity;
import com.quasaria.eggplant.my.activity.DoctorActivity;
import com.quasaria.eggplant.my.activity.MyGoodFriendActivity;
import com.quasaria.eggplant.my.activity.MyInfoActivity;
import com.quasaria.eggplant.my.activity.MySetActivity;
import com.quasaria.eggplant.my.activity.RenZhengStatuActivity;
import com.quasaria.eggplant.my.membership_point.activity.MyPoient;
import com.quasaria.eggplant.my.membership_point.activity.MyTask;
import com.quasaria.eggplant.my.membership_point.activity.PointShopActivity;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.UpdataTokenUtil;

/**
 * 我的
 */
public class My_fragment extends BaseFragment implements View.OnClickListener {
	private ImageView iv_my_head;
	private TextView tv_my_name, tv_my_hospital, tv_my_renzheng_alert;
	private TextView tv_my_cases, tv_my_friends, tv_my_point;
	/**
	 * Stays null until the first successful fetch; onClick has fallbacks for that case.
	 */
	private Register register;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run first, because the header and click setup use its views. This runs
		// before onResume, which reads tv_my_renzheng_alert.
		initWidget();
		initHeader();
		setWidgetState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 认证结果提醒
		tv_my_renzheng_alert.setVisibility("".equals(PreferencesUtil.getPreferences(
				Constant.MY_PAGE_RENZHENG_ALERT, "", getActivity())) ? View.GONE : View.VISIBLE);
		// getData is called only from the token callback, so the profile is fetched once per
		// resume and only after the token check answers.
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());
	}

	@Override
	public void initWidget() {
		iv_my_head = (ImageView) getView().findViewById(R.id.iv_my_head);
		tv_my_name = (TextView) getView().findViewById(R.id.tv_my_name);
		tv_my_hospital = (TextView) getView().findViewById(R.id.tv_my_hospital);
		tv_my_renzheng_alert = (TextView) getView().findViewById(R.id.tv_my_renzheng_alert);
		tv_my_cases = (TextView) getView().findViewById(R.id.tv_my_cases);
		tv_my_friends = (TextView) getView().findViewById(R.id.tv_my_friends);
		tv_my_point = (TextView) getView().findViewById(R.id.tv_my_point);
	}

	/**
	 * 头部先显示登录时保存的信息
	 */
	@Override
	public void initHeader() {
		showHead(PreferencesUtil.getPreferences("DoctorHeaderImg", "", getActivity()));
		tv_my_name.setText(PreferencesUtil.getPreferences("DoctorName", "", getActivity()));
		// If nothing was saved at login, this shows only the two separating spaces.
		tv_my_hospital.setText(PreferencesUtil.getPreferences("HospitalName", "", getActivity()) + " "
				+ PreferencesUtil.getPreferences("DepartmentName", "", getActivity()) + " "
				+ PreferencesUtil.getPreferences("DoctorPosition", "", getActivity()));
	}

	@Override
	public void setWidgetState() {
		// Every id is used without a null check, so each one must exist in fragment_my.
		int[] ids = { R.id.ll_my_header, R.id.tv_my_cases, R.id.tv_my_collect, R.id.tv_my_friends,
				R.id.tv_my_renzheng, R.id.tv_my_point, R.id.tv_my_task, R.id.tv_my_shop, R.id.tv_my_set };
		for (int id : ids) {
			getView().findViewById(id).setOnClickListener(this);
		}
	}

	private void showHead(String url) {
		// A null or empty URL leaves the head image the layout already shows.
		if (url != null && !"".equals(url)) {
			Ion.with(getActivity()).load(url).withBitmap()
					.placeholder(R.mipmap.iv_my_fragment_default_head)
					.error(R.mipmap.iv_my_fragment_default_head).intoImageView(iv_my_head);
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getData() {
		// The token check can answer after the fragment has been detached; then there is no
		// activity to build the request with.
		if (getActivity() == null) {
			return;
		}
		initjson();
		// The signature is computed from map, so a request field would be put in both map and json
		// before this line, as ChatActivity.loadHeads does.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getActivity()).load(Constant.SERVICE_URL + Constant.ServiceConstant.GET_MYINFO)
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a network error or after detaching, the header keeps what initHeader
						// showed.
						if (e != null || getActivity() == null) {
							return;
						}
						int code = result.get("ErrorCode").getAsInt();
						// A non-zero ErrorCode is handed to RrsultCode.Getcode and the page is not
						// updated.
						if (code != 0) {
							RrsultCode.Getcode(code, getActivity(), result);
							return;
						}
						register = new Gson().fromJson(result, Register.class);
						// 认证结果（1 通过，2 未通过）与本机上次所见不同时提醒，结果页清除提醒
						String state = String.valueOf(register.AuthenticationState);
						// Example: state 1 with "" stored saves "1" as the alert and shows it. The
						// next fetch with "1" stored adds nothing. State 0 never alerts, but a
						// later change from "0" to "2" does.
						if ((register.AuthenticationState == 1 || register.AuthenticationState == 2)
								&& !state.equals(PreferencesUtil.getPreferences("renzheng_state", "", getActivity()))) {
							PreferencesUtil.putPreferences(Constant.MY_PAGE_RENZHENG_ALERT, state, getActivity());
							tv_my_renzheng_alert.setVisibility(View.VISIBLE);
						}
						// The state is stored whether or not it alerted, so the same result alerts
						// only once.
						PreferencesUtil.putPreferences("renzheng_state", state, getActivity());
						PreferencesUtil.putPreferences(Constant.USER_NAME_HEAD, register.HeadImageUrl, getActivity());
						showHead(register.HeadImageUrl);
						tv_my_name.setText(register.WorkerName);
						tv_my_hospital.setText(register.HospitalName + " " + register.DepartmentName
								+ " " + register.DoctorTitle);
						tv_my_cases.setText(getString(R.string.my_fragment_cases) + " " + register.CaseShareCount);
						tv_my_friends.setText(getString(R.string.my_fragment_friends) + " " + register.MyFriendCount);
						tv_my_point.setText(getString(R.string.my_fragment_point) + " " + register.PointBlance);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_my_header:
			intent = new Intent(getActivity(), MyInfoActivity.class);
			break;
		case R.id.tv_my_cases:
			intent = new Intent(getActivity(), CaseListActivity.class);
			break;
		case R.id.tv_my_collect:
			intent = new Intent(getActivity(), CollectListActivity.class);
			break;
		case R.id.tv_my_friends:
			intent = new Intent(getActivity(), MyGoodFriendActivity.class);
			break;
		// 有认证结果提醒时看结果，否则进入认证
		case R.id.tv_my_renzheng:
			// The result page opens only while the alert shows and a fetched state of 1 or 2 is
			// known. The status extra is "0" for state 2 and "1" for state 1.
			if (tv_my_renzheng_alert.getVisibility() == View.VISIBLE && register != null
					&& (register.AuthenticationState == 1 || register.AuthenticationState == 2)) {
				intent = new Intent(getActivity(), RenZhengStatuActivity.class);
				intent.putExtra("status", register.AuthenticationState == 2 ? "0" : "1");
			} else {
				intent = new Intent(getActivity(), DoctorActivity.class);
			}
			break;
		case R.id.tv_my_point:
			intent = new Intent(getActivity(), MyPoient.class);
			// Before the first fetch, the points page is given "0".
			intent.putExtra(MyPoient.MY_POINT, register == null ? "0" : register.PointBlance);
			intent.putExtra(MyPoient.MY_POINT_CURRENT, 0);
			break;
		case R.id.tv_my_task:
			intent = new Intent(getActivity(), MyTask.class);
			break;
		case R.id.tv_my_shop:
			intent = new Intent(getActivity(), PointShopActivity.class);
			break;
		case R.id.tv_my_set:
			intent = new Intent(getActivity(), MySetActivity.class);
			break;
		}
		// Each of the nine ids registered in setWidgetState has a case above, so intent is set by
		// here.
		startActivity(intent);
	}
}
