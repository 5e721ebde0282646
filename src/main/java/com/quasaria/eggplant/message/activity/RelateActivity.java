/*
 * Shows a paged list of patients fetched from a signed JSON endpoint and lets the user link one of
 * them to the chat user whose id arrives in the launching intent. onCreate reads that id, builds
 * the header and list, then requests page 1 through getData. Pull-to-refresh resets PageIndex to 1
 * and pull-up increments it before calling getData again. Each successful page is added to
 * listall, and that accumulated list is what the adapter receives. Tapping a row opens a
 * confirmation dialog; confirming sends that row's PatientCode to getDataRelate, which on success
 * broadcasts to chat screens and updates the matching local Chater records.
 */
package com.quasaria.eggplant.message.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.base.Patient_NewSearch;
import com.quasaria.eggplant.message.adapter.Adapter_New_Relate;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RelateActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener,
		View.OnClickListener {
	/**
	 * Intent extra key for the user id; getDataRelate calls substring(2, length) on this value, so
	 * it needs at least two characters.
	 */
	public static final String RELATE_USERNAME = "relate_username";
	Adapter_New_Relate adapter_new_appoint;
	/**
	 * Holds only the page from the most recent successful response; it is replaced each time.
	 */
	List<CommonPatient> list = new ArrayList<CommonPatient>();
	/**
	 * Accumulated rows across pages; it is cleared on refresh and whenever a page-1 response
	 * arrives, and it is what row positions index into.
	 */
	List<CommonPatient> listall = new ArrayList<CommonPatient>();
	private RelativeLayout edt_message_search;
	XListView lv_fragment_detail;
	String username;
	/**
	 * 长按Dialog*
	 */
	private Dialog dialog;
	private TextView tv_dialog_long_delete_canle;
	private TextView tv_dialog_long_delete_sure;
	private LinearLayout ll_dialog_long_delete;
	private List<Chater> chaters = new ArrayList<Chater>();
	
	/**
	 * SearchType sent with every list request; this class never changes it from "1".
	 */
	private String detail_fragment_current = "1";
	/**
	 * One-based page counter sent as PageIndex; it starts at 1 for the first load.
	 */
	private int PageIndex = 1;
	/**
	 * Search text slot, cleared by onRefresh and onLoadMore and set by mTextWatcher.
	 */
	private String SearchComon = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate);
		// Read before initWidget because the adapter is constructed with this id.
		username = getIntent().getStringExtra(RELATE_USERNAME);
		Log.d("username", username);
		initHeader();
		initWidget();
		setWidgetState();
		// Runs last because its callback writes into adapter_new_appoint and lv_fragment_detail,
		// which initWidget creates.
		getData();
	}

	/**
	 * 标题*
	 */
	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle("关联患者");
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件*
	 */
	@Override
	public void initWidget() {

		lv_fragment_detail = (XListView) findViewById(R.id.lv_fragment_relate);
		edt_message_search = (RelativeLayout) findViewById(R.id.edt_relate_search);
		adapter_new_appoint = new Adapter_New_Relate(RelateActivity.this,username);
		lv_fragment_detail.setAdapter(adapter_new_appoint);
		lv_fragment_detail.setOnItemClickListener(this);
		// Both pull directions are enabled, and registering this activity as listener routes them
		// to onRefresh and onLoadMore.
		lv_fragment_detail.setPullLoadEnable(true);
		lv_fragment_detail.setPullRefreshEnable(true);
		lv_fragment_detail.setXListViewListener(this);
	}

	/**
	 * 组件状态*
	 */
	@Override
	public void setWidgetState() {
		edt_message_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_relate_search:
			// The search screen receives type "2" and this user id as openId, and this activity
			// finishes so it does not remain behind it.
			Intent intent = new Intent(this, Patient_NewSearch.class);
			intent.putExtra("type", "2");
			intent.putExtra("openId", username);
			startActivity(intent);
            finish();
			break;
		default:
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Refresh starts again from page 1 with an empty listall, so the response replaces every
		// row shown.
		SearchComon = "";
		PageIndex = 1;
		listall.clear();
		getData();
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// listall is kept here, so the next page is appended. For example, after pages 1 and 2 of
		// 20 rows each, listall holds 40 rows and this pull requests PageIndex 3.
		SearchComon = "";
		++PageIndex;
		getData();
	}

	/**
	 * 列表事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SetDialog(position);
	}

	/**
	 * Stores the latest text in onTextChanged, then afterTextChanged copies it into SearchComon
	 * and requests data. Android calls onTextChanged before afterTextChanged for the same edit, so
	 * temp is set by then.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 当前输入的文本
		private int editStart;// 变化开始位置
		private int editEnd;
		String str;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			temp = s;
			editStart = start;
			editEnd = before;
		}

		@Override
		public void afterTextChanged(Editable s) {
			str = temp.toString();
			SearchComon = str;
			getData();
		}

	};
	/**
	 * 获取患者列表
	 */
	public void getData() {
		// map and json are inherited from BaseActivity; initjson is called before any field is
		// added to them.
		initjson();
		/**
		 * 必传*
		 */
		map.put("SearchType", detail_fragment_current);
		map.put("PageIndex", PageIndex + "");
		map.put("PageSize", "20");
		map.put("SearchComon", "");

		json.addProperty("SearchType", detail_fragment_current);
		json.addProperty("PageIndex", PageIndex + "");
		json.addProperty("PageSize", 20);
		json.addProperty("SearchComon", "");
		// Computed only after every map entry above is added, so the Signature covers all of them.
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(getApplicationContext())
				.load("https://openapidoctor.example/1.4.2/api/Patient/GetPatientList_1_1")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, final JsonObject result) {
						// On a transport failure the progress dialog is closed and
						// SimpleDataExample receives the same path and list view as after a server
						// reply.
						if (e != null) {
							DialogUtil.closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_10",
                                    getApplicationContext());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_10",
                                    getApplicationContext(),lv_fragment_detail);
						} else {
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<Patient>(){}.getType();
                                    Patient register = gson.fromJson(result, type);
                                    // Takes the page's rows from the Patient object that Gson
                                    // builds from the whole response body.
                                    list = register.patientList;

                                    // A page-1 response replaces rather than extends the list,
                                    // including the first load from onCreate. For example, 20 rows
                                    // already shown plus a new page 1 of 20 rows leaves 20 rows,
                                    // not 40.
                                    if (PageIndex == 1 && listall.size() > 0) {
                                        listall.clear();
                                    }
                                    listall.addAll(list);
                                    // The adapter receives the whole accumulated list, not only
                                    // the new page.
                                    adapter_new_appoint.addrest(listall);
                                    break;
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                break;

                                // Code 2 shows a fixed message that the account is logged in
                                // elsewhere; codes -1, 1, 3 and 4 show the server's ErrorMessage,
                                // and any other code shows nothing and leaves the progress dialog
                                // open.
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),
                                            "此账号已在别处登录");
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                    break;

                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                    break;
                            }
                            // Runs after the switch for every ErrorCode, whether or not a case
                            // matched.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_10",
                                    getApplicationContext());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_10",
                                    getApplicationContext(),lv_fragment_detail);

						}

					}
				});

	}
	/**
	 * 关联操作
	 */
	public void getDataRelate(final String username,String PatientCode,final int position) {
		// Prepared and signed the same way as getData, covering only the user id and PatientCode.
		initjson();
		/**
		 * 必传*
		 */
		map.put("WXPatientUserOpenId", username);
		map.put("PatientCode", PatientCode);
		

		json.addProperty("WXPatientUserOpenId", username);
		json.addProperty("PatientCode", PatientCode);
		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(getApplicationContext())
				.load("https://openapidoctor.example/1.4.2/api/WXPatientUser/WXPatientCorrelation")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, final JsonObject result) {
						if (e == null) {
							Log.d("resultnn", "" + result);
							
							int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    // A broadcast with action chat_receiver_action and chat_type 5
                                    // tells listening chat screens that a link was made.
                                    Intent intent = new Intent();
                                    intent.putExtra("chat_type", 5);
                                    intent.setAction("chat_receiver_action");
                                    sendBroadcast(intent);
                                    ToastUtils.show(getApplicationContext(),"关联成功");

                                    // Loads the Chater rows with statue 333. Each one whose user
                                    // name equals username without its first two characters is set
                                    // to 111, given this PatientCode, saved, and the code is
                                    // stored in preferences under that name. For example, "ab123"
                                    // matches the user name "123".
                                    chaters = Eggplant.db.findAllByWhere(
                                            Chater.class, "statue=333");
                                    for (int i = 0; i < chaters.size(); i++) {
                                        if (chaters.get(i).getUserName()
                                                .equals(username.substring(2,username.length()))) {
                                            chaters.get(i).setStatue(111);
                                            chaters.get(i).setPatientCode(PatientCode);
                                            Eggplant.db.update(chaters.get(i));
                                            PreferencesUtil.putPreferences(username.substring(2,username.length()), PatientCode, getApplicationContext());
                                            // finish only schedules the activity to close, so the
                                            // loop still checks the remaining rows.
                                            finish();
                                        }
                                    }
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<Patient>(){}.getType();
                                    Patient register = gson.fromJson(result, type);
                                    List<CommonPatient> patientList = register.patientList;


                                    break;
                                // Codes -1, 1, 3 and 4 show the server's ErrorMessage; other codes
                                // and transport failures show nothing.
                                case -1:
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                    break;

                                case 1:
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                    break;
                                case 3:
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                    break;

                                case 4:
                                    ToastUtils.show(getApplicationContext(),
                                            result.get("ErrorMessage").getAsString());
                                    break;
                            }

						}

					}
				});

	}
	/**
	 * 点击条目后的关联确认Dialog
	 */
	public void SetDialog(final int position) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Only the width is used; the dialog's content is set to three quarters of it. Integer
		// division runs first, so 1080 pixels gives 270 * 3 = 810, and 1081 also gives 810.
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int heightPixels = metric.heightPixels; // 屏幕高度（像素）
		// A new Dialog is built on each tap and replaces the one held in the field, so the
		// listeners below close the newest one.
		dialog = new Dialog(RelateActivity.this, R.style.MyDialog);
		View dialogview = LayoutInflater.from(RelateActivity.this).inflate(
				R.layout.activity_dialog_long_delete, null);
		dialog.setContentView(dialogview);
		tv_dialog_long_delete_canle = (TextView) dialogview
				.findViewById(R.id.tv_dialog_long_delete_canle);
		tv_dialog_long_delete_sure = (TextView) dialogview
				.findViewById(R.id.tv_dialog_long_delete_sure);
		ll_dialog_long_delete = (LinearLayout) dialogview
				.findViewById(R.id.ll_dialog_long_delete);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_dialog_long_delete
				.getLayoutParams();
		params.width = (width / 4) * 3;
		ll_dialog_long_delete.setLayoutParams(params);
		
		
		tv_dialog_long_delete_canle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel closes only the dialog, not the whole activity.
				dialog.dismiss();
			}
		});

		// Sends the link request and dismisses the dialog at once, without waiting for the reply;
		// the reply's toast and finish happen later in getDataRelate's callback.
		tv_dialog_long_delete_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 列表第一行是下拉刷新头部，所以减一
						getDataRelate(username,listall.get(position-1).PatientCode,position);
						dialog.dismiss();
					}
				});
		// The dialog is shown only after both button listeners and the width are set.
		dialog.show();
	}
}
