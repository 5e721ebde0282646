/*
 * Shows a paged list of shared cases in a pull-to-refresh, load-more XListView, fetched from a
 * remote endpoint. onResume, onRefresh and onLoadMore each set up an UpdataTokenUtil whose
 * listener calls getData, then start its token check. Without network, onResume shows the list
 * cached under "my_case" instead and sends no request. getData posts paging fields signed with
 * EncryptUtil. Its callback hands page 1 to upatacase and caches it, and hands later pages to
 * upatacase1. PageIndex is the shared paging state: it is reset to 1 on resume or refresh, raised
 * on load more, and lowered again when a later page fails.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.PulishCaseActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.adapter.CaseListAdapter;
import com.quasaria.eggplant.util.Db;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的病例
 */
public class CaseListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private int width;
	private int height;
	private CaseListAdapter caseListAdapter;
	/**
	 * Kept so the anonymous listener and callback classes below can reach the activity, because
	 * `this` inside them is the inner object.
	 */
	private CaseListActivity caseListActivity = this;
	private XListView lv_xlistview_case;
	/**
	 * One-based page number sent as "PageIndex". The rollbacks only run while it is above 1, so it
	 * never drops below 1.
	 */
	private int PageIndex = 1;
	public List<CottomTtile> caseLists = new ArrayList<CottomTtile>();
	/**
	 * Replaced, not extended, by each successful response's caseShareList, so it holds only the
	 * latest page.
	 */
	public List<CottomTtile> caseListsall = new ArrayList<CottomTtile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caselist);
		MobclickAgent.updateOnlineConfig(getApplicationContext());

		PushAgent.getInstance(getApplicationContext()).onAppStart();

		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Offline branch: it reads the list stored by getData for page 1 and leaves PageIndex
		// untouched.
		if (!checkNetOK()) {
			List<CottomTtile> caseLists = (List<CottomTtile>) Db.get("my_case");
			caseListAdapter.upatacase(caseLists);
		} else {
			// Reset before the token check so the getData run by the listener asks for the first
			// page.
			caseListsall.clear();
			PageIndex = 1;
			UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
			updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

				@Override
				public String UpdataToken(String toke) {
					getData();
					return toke;
				}
			});
			// getData runs only when UpdataTokenUtil calls the listener set above, and the token
			// it receives is returned unchanged.
			updataTokenUtil.IsTokenEfficacy(this);
		}

	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_case_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main();
			}
		});
		// The publish button opens PulishCaseActivity and finishes this screen instead of leaving
		// it on the back stack.
		addIMGRightBitmapListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseListActivity.this, PulishCaseActivity.class);
				startActivity(intent);
				finish();
			}
		}, R.mipmap.sendcase);

	}

	@Override
	public void initWidget() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		lv_xlistview_case = (XListView) findViewById(R.id.lv_xlistview_case);
		caseListAdapter = new CaseListAdapter(caseListActivity, width, height);
		lv_xlistview_case.setAdapter(caseListAdapter);
		lv_xlistview_case.setPullLoadEnable(true);
		lv_xlistview_case.setPullRefreshEnable(true);
		lv_xlistview_case.setXListViewListener(this);

	}

	@Override
	public void setWidgetState() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. main() only finishes the activity, and the key is still
		// passed on to super.
		if (keyCode == 4) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void main() {
		finish();
	}

	@Override
	public void onRefresh() {
		// Same sequence as the network branch of onResume: a full reload starting at page 1.
		caseListsall.clear();
		PageIndex = 1;
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String toke) {
				getData();
				return toke;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; a failed load-more rolls this back, so the next attempt
		// asks for the same page again.
		PageIndex++;
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String toke) {
				getData();
				return toke;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The same five fields are written to map and to json. The signature is computed from map, so
	 * the two sets of keys and values must stay identical. Page size is fixed at 20.
	 */
	public void getData() {
		initjson();
		map.put("PageIndex", PageIndex + "");
		map.put("PageSize", 20 + "");
		map.put("SearchKeyword", "");
		map.put("PrivateOrPublic", 0 + "");
		map.put("DiseaseCode", "");
		json.addProperty("PageIndex", PageIndex + "");
		json.addProperty("PageSize", 20 + "");
		json.addProperty("SearchKeyword", "");
		json.addProperty("PrivateOrPublic", 0 + "");
		json.addProperty("DiseaseCode", "");
		// Added last so that Signature covers the other fields and is not part of the signed map
		// itself.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load("https://openapidoctor.example/1.4.2/api/CaseShare/GetCaseShareList").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception exception, JsonObject itemsJson) {
				if (exception != null) {
					closeProgressDialog();
					// Transport failure on a later page. For example, a load more that moved
					// PageIndex from 2 to 3 and failed sets it back to 2, so the next pull asks
					// for page 3 again.
					if (PageIndex > 1) {
						PageIndex--;
					}
					SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", CaseListActivity.this.caseListActivity);
					SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", CaseListActivity.this.caseListActivity, lv_xlistview_case);
				} else {
					// Codes -1, 1, 3 and 4 show the server's ErrorMessage. 0 delivers data and 2
					// forces a logout. Any other code closes no dialog and shows nothing.
					int ErrorCode = itemsJson.get("ErrorCode").getAsInt();
					switch (ErrorCode) {
					case -1:
						closeProgressDialog();
						ToastUtils.show(caseListActivity, itemsJson.get("ErrorMessage").getAsString());
						break;
					case 0:
						closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<CottomType>() {
						}.getType();
						CottomType ct = gson.fromJson(itemsJson, type);
						caseListsall = ct.caseShareList;
						// Only the first page is cached, which is what onResume shows when the
						// network is down.
						if(PageIndex==1){
							Db.put("my_case", caseListsall);
							caseListAdapter.upatacase(caseListsall);
						}else{
							caseListAdapter.upatacase1(caseListsall);
						}
						break;
					case 1:
						closeProgressDialog();
						ToastUtils.show(caseListActivity, itemsJson.get("ErrorMessage").getAsString());
						break;
					// Account used elsewhere: blanks the stored uid, token, hospital and doctor
					// values, then opens the login screen and closes this list.
					case 2:
						closeProgressDialog();
						ToastUtils.show(caseListActivity, "该账号已在别处登录");
						Intent intent = new Intent(caseListActivity, LoginActivity.class);
						PreferencesUtil.putPreferences("user_uid", "", caseListActivity);
						PreferencesUtil.putPreferences("user_token", "", caseListActivity);
						PreferencesUtil.putPreferences("user_hoscode", "", caseListActivity);
						PreferencesUtil.putPreferences("DoctorCode", "", caseListActivity);
						PreferencesUtil.putPreferences("DoctorName", "", caseListActivity);
						startActivity(intent);
						caseListActivity.finish();
						break;
					case 3:
						closeProgressDialog();
						ToastUtils.show(caseListActivity, itemsJson.get("ErrorMessage").getAsString());
						break;
					case 4:
						closeProgressDialog();
						ToastUtils.show(caseListActivity, itemsJson.get("ErrorMessage").getAsString());
						break;
					}
					// Any non-zero code undoes the load-more increment, just as a transport error
					// does.
					if (ErrorCode != 0 && PageIndex > 1) {
						PageIndex--;
					}
					// This runs after every server response, whether it succeeded or failed.
					SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", caseListActivity);
					SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", caseListActivity, lv_xlistview_case);
				}
			}
		});
	}
}
