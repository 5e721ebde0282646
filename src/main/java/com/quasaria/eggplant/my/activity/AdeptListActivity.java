/*
 * Lets the user pick their areas of expertise from a list the server provides, and save that
 * choice. onCreate reads the previously saved codes from the intent and builds the header and tag
 * layout. It then runs a token check whose callback fetches the list with getDataList. On success
 * the list is stored in AdeptList, and setData marks entries whose DictDetailCode matches an
 * incoming code before handing them to the tag adapter. The Save button joins the checked codes
 * with full-width commas and sends them through commit, which closes the screen once the server
 * reports success.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.adapter.TagAdapter;
import com.quasaria.eggplant.my.entity.APICommonAdept;
import com.quasaria.eggplant.my.entity.MyInfo;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.FlowLayout;
import com.quasaria.eggplant.view.FlowTagLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdeptListActivity extends BaseActivity {
	/**
	 * 上一个页面传过来的擅长下标的键
	 */
	public static final String ADETE_CODE = "adete_code";
	// 流式布局
	private FlowTagLayout mMobileFlowTagLayout;
	/**
	 * Renders AdeptList as tags; it receives the list only in setData, after the server response
	 * arrives.
	 */
	private TagAdapter<APICommonAdept> mMobileTagAdapter;
	private ArrayList<TextView> list = new ArrayList<TextView>();

	/**
	 * Replaced wholesale by the server response in getDataList; an IsCheck value of "1" marks an
	 * entry as selected, both for the first display and for the Save loop.
	 */
	public List<APICommonAdept> AdeptList = new ArrayList<APICommonAdept>();

	// 记录擅长拼接下标
	private String adete = "";

	// 得到上一个页面传递过来的Adete_code
	private String adete_code = "";

	// 获取选中的下标
	private List<String> num = new ArrayList<String>();

	final List<Integer> dicode = new ArrayList<Integer>();

	private FlowLayout checkBoxLayout;

	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adeptlist);
		// 获取上一个页面传递过来的下标
		adete_code = getIntent().getStringExtra(ADETE_CODE);
		initHeader();
		initWidget();
		setWidgetState();

		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String token) {
				// The list is fetched only from this callback, so nothing loads unless the token
				// check invokes the listener.
				getDataList();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);

	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_Adept));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				main();
			}
		});

		// 保存
		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reset first so repeated taps don't append to an earlier selection; for checked
				// codes 3 and 7 the loop builds "3，7，", whose trailing full-width comma commit
				// strips.
				adete = "";
				for (int i = 0; i < AdeptList.size(); i++) {
					if (AdeptList.get(i).getIsCheck().equals("1")) {
						adete = adete + AdeptList.get(i).DictDetailCode + "，";
					}
				}
				// 判空 保存选中下标
				if (adete != null && !"".equals(adete)) {
					commit(adete);
				} else {
					ToastUtils.show(AdeptListActivity.this, "请选择自己的擅长项");
				}

			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		mMobileFlowTagLayout = (FlowTagLayout) findViewById(R.id.mobile_flow_layout);
		// 构建适配器和绑定
		mMobileTagAdapter = new TagAdapter<APICommonAdept>(this);
		mMobileFlowTagLayout.setAdapter(mMobileTagAdapter);
	}

	@Override
	public void setWidgetState() {

	}

	private void setData() {
		// Several codes arrive joined by full-width commas, e.g. "3，7" splits into 3 and 7 and
		// every matching entry gets IsCheck "1"; a single code with no comma takes the next
		// branch, which also sets each non-matching entry to "0".
		if (adete_code != null && !"".equals(adete_code) && adete_code.contains("，")) {
			String[] code = adete_code.split("，");
			for (int i = 0; i < code.length; i++) {

				num.add(code[i]);
				// 判断新的集合中的下标与传递过来的Adete_Code相等，则赋予标记isCheck为1
				for (int j = 0; j < AdeptList.size(); j++) {
					if (code[i].equals(AdeptList.get(j).DictDetailCode)) {
						AdeptList.get(j).setIsCheck("1");

					}
				}

			}
			mMobileTagAdapter.onlyAddAll(AdeptList);
		} else if (adete_code != null && !"".equals(adete_code)) {
			num.add(adete_code);
			// 判断新的集合中的下标与传递过来的Adete_Code相等，则赋予标记isCheck为1
			for (int j = 0; j < AdeptList.size(); j++) {
				if (adete_code.equals(AdeptList.get(j).DictDetailCode)) {
					AdeptList.get(j).setIsCheck("1");

				} else {
					AdeptList.get(j).setIsCheck("0");
				}
			}
			mMobileTagAdapter.onlyAddAll(AdeptList);
		} else {
			// No incoming codes: the list is shown with the IsCheck values the server returned.
			mMobileTagAdapter.onlyAddAll(AdeptList);
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取服务器擅长项
	 */
	private void getDataList() {

		// The signature is computed from map and added last, once any request fields are in place.
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load("https://doctor-api.example/1.4.2/api/WorkerCenter/GetAdeptList")
				.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {

							// ErrorCode picks the outcome: 0 carries the list, 2 means the account
							// is signed in elsewhere, and -1, 1, 3 and 4 show the server's
							// ErrorMessage; any other code does nothing.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<MyInfo>() {
								}.getType();
								MyInfo myInfo = gson.fromJson(result, type);
								// The parsed list replaces AdeptList before setData runs, so the
								// check marks land on the same objects the adapter and the Save
								// loop use.
								AdeptList = myInfo.AdeptList;
								setData();
								break;
							case 1:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							case 2:
								ToastUtils.show(AdeptListActivity.this, "该账号已在别处登录");
								Intent intent = new Intent(AdeptListActivity.this, LoginActivity.class);
								// Code 2 blanks five stored user preferences, opens the login
								// screen and finishes this one.
								PreferencesUtil.putPreferences("user_uid", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("user_token", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("user_hoscode", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "", AdeptListActivity.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							}

						}
					}

				});
	}

	/**
	 * 提交服务器
	 * 
	 * @param DictDetailCode
	 */
	private void commit(String DictDetailCode) {
		initjson();
		// Drops the trailing comma added by the Save loop, so "3，7，" is sent as "3，7"; the input
		// is never empty because Save checks for that first. The value goes into map before
		// getSign1 so the signature covers it.
		map.put("DictDetailCode", DictDetailCode.substring(0, DictDetailCode.length() - 1));
		json.addProperty("DictDetailCode", DictDetailCode.substring(0, DictDetailCode.length() - 1));
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load("https://doctor-api.example/1.4.2/api/WorkerCenter/SetAdept").setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {

							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							case 0:
								ToastUtils.show(AdeptListActivity.this, "保存成功");
								// Success closes the screen through main.
								main();
								break;
							case 1:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							case 2:
								ToastUtils.show(AdeptListActivity.this, "该账号已在别处登录");
								Intent intent = new Intent(AdeptListActivity.this, LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("user_token", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("user_hoscode", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "", AdeptListActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "", AdeptListActivity.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(AdeptListActivity.this, result.get("ErrorMessage").getAsString());
								break;
							}

						}
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through main, the same way the header's left button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void main() {
		finish();
	}

}
