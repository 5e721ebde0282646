/*
 * Shows a friend's shared cases as a paged list with pull-to-refresh and load-more. The first
 * load, a refresh and a load-more each first run UpdataTokenUtil.IsTokenEfficacy, whose callback
 * calls getData. getData posts a signed request for page PageIndex, 20 items per page, and parses
 * the reply into a Register. Page 1 goes to the adapter through addrest and later pages through
 * addrest1. PageIndex is the shared cursor: refresh resets it to 1, load-more raises it, and
 * failed or non-zero replies lower it again.
 */
package com.quasaria.eggplant.messageinfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.adapter.DoctorCaseAdapter;
import com.quasaria.eggplant.messageinfo.entity.APICommonFriendCaseShare;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生基本病例Fragment
 * 
 */
public class MessageDoctorCaseFragment extends BaseFragment implements XListView.IXListViewListener {

	private XListView lv_message_doctor_case;
	private DoctorCaseAdapter doctorCaseAdapter;
	/**
	 * Each successful reply replaces this reference with that page's list. Accumulating across
	 * pages is left to the adapter.
	 */
	public List<APICommonFriendCaseShare> caseShareList = new ArrayList<APICommonFriendCaseShare>();
	private String friendsCode;
	/**
	 * A 1-based page number. It stays at 1 or above because the rollbacks only decrement when it
	 * is above 1.
	 */
	private int PageIndex = 1;
	private ImageView iv_fragment_message_doctor_false;
	private int width,height;
	public static final String FRIENDS_CODE = "friends_code";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_doctor_caselist,null);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The friend whose cases are requested. It is sent as FriendCode on every page request.
		friendsCode = getArguments().getString(FRIENDS_CODE);
		initWidget();
		// getData runs only from the token callback, so the request goes out after the token check
		// calls back.
		UpdataTokenUtil TokenUtil = new UpdataTokenUtil();
		TokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		TokenUtil.IsTokenEfficacy(getActivity());
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		lv_message_doctor_case = (XListView) getView().findViewById(R.id.lv_message_doctor_case);
		iv_fragment_message_doctor_false = (ImageView) getView().findViewById(R.id.iv_fragment_message_doctor_false);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		// The adapter takes the host cast to MessageDoctorActivity, so this fragment must be
		// hosted by that activity.
		doctorCaseAdapter = new DoctorCaseAdapter((MessageDoctorActivity)getActivity(),width,height);
		lv_message_doctor_case.setAdapter(doctorCaseAdapter);
		lv_message_doctor_case.setPullLoadEnable(true);
		lv_message_doctor_case.setPullRefreshEnable(true);
		lv_message_doctor_case.setXListViewListener(this);
	}

	@Override
	public void setWidgetState() {

	}

	@Override
	public void onRefresh() {
		// A refresh empties the list reference and restarts at page 1, so the reply goes through
		// the page-1 path.
		caseShareList.clear();
		PageIndex = 1;
		UpdataTokenUtil TokenUtil = new UpdataTokenUtil();
		TokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		TokenUtil.IsTokenEfficacy(getActivity());
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; a failed load steps the index back, so the next
		// load-more retries that page.
		PageIndex++;
		UpdataTokenUtil TokenUtil = new UpdataTokenUtil();
		TokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		TokenUtil.IsTokenEfficacy(getActivity());
	}

private void getData() {
		
		// 显示圈圈
		showProgressDialog(getActivity());
		initjson();
		
		// The same three values go into map, which getSign1 signs, and into json. If one side
		// changes without the other, the Signature no longer matches the body.
		map.put("PageIndex", PageIndex+"");
		map.put("PageSize", "20");
		map.put("FriendCode", friendsCode);
		
		json.addProperty("PageIndex", PageIndex+"");
		json.addProperty("PageSize", "20");
		json.addProperty("FriendCode", friendsCode);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(MessageDoctorCaseFragment.this).load("https://api.example/1.4.2/api/DoctorFriends/GetFriendCaseShareList")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if(e != null){
							closeProgressDialog();
							// After a failed load-more from page 2 to 3, this step brings
							// PageIndex back to 2, so the next pull asks for 3 again.
							if(PageIndex > 1){
								PageIndex--;
							}
							// The network-failure path and every server reply end with the same
							// setFormat then getFormat calls on the list view.
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",
									getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_11",
									getActivity(), lv_message_doctor_case);
						}else{
							// ErrorCode 0 means success, 2 means the session was taken by another
							// login, and other codes show the server's ErrorMessage. An unknown
							// code only closes the progress dialog.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
								case -1:
									closeProgressDialog();
									ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
									break;
								case 0:
									closeProgressDialog();
									Gson gson = new Gson();
									Type type = new TypeToken<Register>() {
									}.getType();
									// The whole reply is read as a Register. Besides
									// CaseShareList, its Image, DoctorFriendName and HospitalName
									// are passed to the adapter with each page.
									Register cottomType = gson.fromJson(result,type);
									caseShareList = cottomType.CaseShareList;
									// Only page 1 decides the empty state: no cases shows the
									// placeholder image and hides the list. Later pages never
									// change the visibility.
									if(PageIndex == 1){
										if(caseShareList.size() == 0){
											iv_fragment_message_doctor_false.setVisibility(View.VISIBLE);
											lv_message_doctor_case.setVisibility(View.GONE);
										}else{
											iv_fragment_message_doctor_false.setVisibility(View.GONE);
											lv_message_doctor_case.setVisibility(View.VISIBLE);
										}
										doctorCaseAdapter.addrest(caseShareList,cottomType.Image,cottomType.DoctorFriendName,cottomType.HospitalName);
									}else{
										doctorCaseAdapter.addrest1(caseShareList,cottomType.Image,cottomType.DoctorFriendName,cottomType.HospitalName);
									}
									break;
								case 1:
									closeProgressDialog();
									ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
									break;
								case 2:
									closeProgressDialog();
									ToastUtils.show(getActivity(), "该账号已在别处登录");
									// Clears the five stored login preferences, then opens
									// LoginActivity and finishes the host activity.
									Intent intent = new Intent(getActivity(),
											LoginActivity.class);
									PreferencesUtil.putPreferences("user_uid", "",
											getActivity());
									PreferencesUtil.putPreferences("user_token", "",
											getActivity());
									PreferencesUtil.putPreferences("user_hoscode", "",
											getActivity());
									PreferencesUtil.putPreferences("DoctorCode", "",
											getActivity());
									PreferencesUtil.putPreferences("DoctorName", "",
											getActivity());
									startActivity(intent);
									getActivity().finish();
									break;
								case 3:
									closeProgressDialog();
									ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
									break;
								case 4:
									closeProgressDialog();
									ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
									break;
								default:
									closeProgressDialog();
									break;
							}
							// Any reply other than 0 undoes the increment. For example, with
							// PageIndex 3 and code 1, it goes back to 2, while page 1 stays at 1.
							if(code != 0 && PageIndex > 1){
								PageIndex--;
							}
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",
									getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_11",
									getActivity(), lv_message_doctor_case);
						}
							
					}
				});

}
}
