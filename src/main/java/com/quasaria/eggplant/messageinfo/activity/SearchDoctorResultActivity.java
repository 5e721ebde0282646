/*
 * Runs a doctor search screen: the user types a query, and the text is posted as JSON to a
 * doctor-search endpoint in pages of 20, with the results shown in a pull-to-refresh list. A tap
 * on a result opens MessageDoctorActivity for that doctor. Each new query is also added to a
 * search history of at most 7 entries, kept as one string in SharedPreferences and served to a
 * popup list through PopUpWindowAdapter. PageIndex and searchDoctorList are shared between the
 * refresh and load-more handlers and the asynchronous network callback, which appends each page
 * and steps the page back on failure.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.adapter.SearchResultAdapter;
import com.quasaria.eggplant.messageinfo.entity.APICommonHospitalDoctors;
import com.quasaria.eggplant.messageinfo.entity.SearchResultEntity;
import com.quasaria.eggplant.messageinfo.erweimautil.SharedpreferenceUtil;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Row taps arrive through onItemClick, and pull gestures through onRefresh and onLoadMore; button
 * clicks reach the onClick override because each view registers this activity as its listener.
 */
public class SearchDoctorResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private EditText edt_acivity_search_search_ed;
	private XListView acivity_search_doctor_result;
	public static final String SEARCH_CONTENT = "search_content";
	private String search_content = "";
	/**
	 * One-based page number sent as PageIndex. onRefresh resets it to 1, onLoadMore raises it, and
	 * the callback lowers it again after a failed page, never below 1.
	 */
	private int PageIndex = 1;
	private SearchResultAdapter adapter;
	/**
	 * This same list object is handed to the adapter. A refresh clears it and each successful
	 * response appends one page to it.
	 */
	public List<APICommonHospitalDoctors> searchDoctorList = new ArrayList<APICommonHospitalDoctors>();
	private ImageView back_before_page;
	private ImageView iv_search;
	private ImageView iv_activity_search_close;
	private TextView add_doctor_result_enter_search;
	private String url;
	String str;
	/**
	 * Oldest query first and newest last. PopUpWindowAdapter holds this same reference, so changes
	 * here show in the popup after notifyDataSetChanged.
	 */
	private List<String> historyList;
	private PopUpWindowAdapter popAdapter;
	private PopupWindow popupWindow;
	private SharedPreferences preferences;
	private String isAgreePushResult;
	private RelativeLayout search_edittext_parent_group;
	private GoogleApiClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_doctor_result);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		// initWidget must run before the adapter is built, because it binds the list view that
		// setAdapter uses and loads the history the popup adapter needs.
		initWidget();
		adapter = new SearchResultAdapter(this, searchDoctorList,
				isAgreePushResult,
				PreferencesUtil.getPreferences("DoctorCode", "", this));
		acivity_search_doctor_result.setAdapter(adapter);
		setWidgetState();
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		edt_acivity_search_search_ed = (EditText) findViewById(R.id.edt_acivity_search_search_ed);
		acivity_search_doctor_result = (XListView) findViewById(R.id.acivity_search_doctor_result);
		back_before_page = (ImageView) findViewById(R.id.back_before_page);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_activity_search_close = (ImageView) findViewById(R.id.iv_activity_search_close);
		add_doctor_result_enter_search = (TextView) findViewById(R.id.add_doctor_result_enter_search);
		search_edittext_parent_group = (RelativeLayout) findViewById(R.id.search_edittext_parent_group);
		edt_acivity_search_search_ed.setFocusableInTouchMode(true);
		// The search_content field is still "" at this point, so the field starts empty.
		edt_acivity_search_search_ed.setText(search_content);
		acivity_search_doctor_result.setPullLoadEnable(true);
		acivity_search_doctor_result.setPullRefreshEnable(true);
		acivity_search_doctor_result.setXListViewListener(this);
		add_doctor_result_enter_search.setOnClickListener(this);
		// Mode 0 is a private preferences file. The history is stored as one string under
		// "search_history" and turned back into a list by SharedpreferenceUtil; if decoding fails,
		// the exception is only printed.
		preferences = getSharedPreferences("add_doctor_search_history", 0);
		String liststr = preferences.getString("search_history", "");
		try {
			if (liststr != null && !"".equals(liststr)) {
				historyList = SharedpreferenceUtil.StringToList(liststr);
			} else {
				historyList = new ArrayList<String>();
			}
			Log.d("321321321", "" + historyList.size());
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		popAdapter = new PopUpWindowAdapter(historyList);
	}

	@Override
	public void setWidgetState() {
		edt_acivity_search_search_ed.addTextChangedListener(mTextWatcher);
		iv_activity_search_close.setOnClickListener(this);
		acivity_search_doctor_result.setOnItemClickListener(this);
		back_before_page.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		// The keyboard is raised on a short delay, 200 ms, so the edit text is attached and able
		// to take focus first. The task runs on the Timer's thread and posts the work to the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				edt_acivity_search_search_ed.post(new Runnable() {
					public void run() {
						edt_acivity_search_search_ed.setFocusable(true);
						edt_acivity_search_search_ed.setFocusableInTouchMode(true);
						InputMethodManager inputManager = (InputMethodManager) edt_acivity_search_search_ed
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(edt_acivity_search_search_ed, 0);
					}
				});
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_before_page:
			finish();
			break;
		case R.id.edt_acivity_search_search_ed:
			edt_acivity_search_search_ed.setFocusable(true);
			edt_acivity_search_search_ed.setFocusableInTouchMode(true);
			InputMethodManager inputManager = (InputMethodManager) edt_acivity_search_search_ed
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(edt_acivity_search_search_ed, 0);
			break;
		case R.id.iv_activity_search_close:
			// setText fires the text watcher, whose beforeTextChanged hides iv_search. The icon is
			// made visible after clearing so that it stays shown.
			edt_acivity_search_search_ed.setText("");
			iv_search.setVisibility(View.VISIBLE);
			break;
		case R.id.add_doctor_result_enter_search:
			// The progress dialog is shown before the empty check, so an empty query closes it
			// again below. Otherwise only the network callback closes it.
			DialogUtil.showProgressDialog(this);
			// This local shadows the search_content field, which keeps its initial value.
			String search_content = edt_acivity_search_search_ed.getText()
					.toString().trim();
			if (search_content != null && !"".equals(search_content)) {
				// onRefresh reads the edit text itself rather than this local, resets the page to
				// 1 and starts the request.
				onRefresh();
				// Only queries not already stored are added, and the oldest one is dropped once
				// the list goes past 7. For example, an eighth new query makes size 8, so index 0
				// is removed and 7 remain.
				if (!historyList.contains(search_content)) {
					historyList.add(search_content);
					if (historyList.size() > 7) {
						historyList.remove(0);
					}
					SharedPreferences.Editor edit = preferences.edit();
					try {
						String liststr = SharedpreferenceUtil
								.ListToString(historyList);
						edit.putString("search_history", liststr);
						// commit writes the preferences synchronously on the UI thread.
						edit.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
					popAdapter.notifyDataSetChanged();
				}
			} else {
				DialogUtil.closeProgressDialog();
				ToastUtils.show(this, "内容不能为空");
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of the data indexes, so position 1 maps to searchDoctorList
		// index 0.
		APICommonHospitalDoctors aPICommonHospitalDoctors = searchDoctorList
				.get(position - 1);
		// The doctor's friend code is passed on under the "workcode" extra.
		String workerCode = aPICommonHospitalDoctors.DoctorFriendCode;
		Intent intent = new Intent(getApplicationContext(),
				MessageDoctorActivity.class);
		intent.putExtra("workcode", workerCode);
		startActivity(intent);
	}

	// 弹出框
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_window_search_history, null);
		ListView listView = (ListView) contentView
				.findViewById(R.id.search_history_listview);
		listView.setAdapter(popAdapter);
		Window window = getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());
		// The popup takes the width of the search field's parent so it lines up under the field.
		// The last argument makes it focusable.
		popupWindow = new PopupWindow(contentView,
				search_edittext_parent_group.getWidth(),
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		// Returning false leaves each touch to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;

			}
		});
		// Giving the popup a background drawable lets outside touches and the back key dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		popupWindow.showAsDropDown(view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Filling the field fires the text watcher, which hides the search icon, and then
				// the popup closes.
				edt_acivity_search_search_ed.setText(historyList.get(position));
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 实时监听文本状态，这里只监听了text
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// temp holds the text from onTextChanged for use in afterTextChanged. editEnd holds the
		// before count, not an end index.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
			editStart = start;
			editEnd = before;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Any edit, including a programmatic setText, hides the search icon.
			iv_search.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// url is set only for non-empty text, so clearing the field leaves the previous value
			// in place.
			str = temp.toString();
			if (!str.equals("")) {
				url = "/HomePage/MultipleSearch";
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // The analytics session is tracked by pairing onResume here with onPause below.
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }

	@Override
	public void onRefresh() {
		// A refresh always restarts at the first page and drops the rows already loaded.
		PageIndex = 1;
		searchDoctorList.clear();
		getSearchResultData(edt_acivity_search_search_ed.getText().toString()
				.trim());
		// The request is asynchronous, so this call shows the cleared list. The rows of the new
		// first page appear when the callback appends them.
		adapter.upadateData(this, searchDoctorList);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, so the request asks for the next page. A
		// failed request steps PageIndex back in the callback.
		PageIndex += 1;
		getSearchResultData(edt_acivity_search_search_ed.getText().toString()
				.trim());
		// The rows of the new page are not there yet at this point; the callback adds them and
		// refreshes the adapter.
		adapter.upadateData(this, searchDoctorList);
	}

	private void getSearchResultData(final String search_content) {
		// map and json are filled below after initjson, which has to run first for each request.
		initjson();
		/**
		 * POST向网络通过Koush - Ion
		 */
		map.put("PageIndex", "" + PageIndex);
		map.put("PageSize", "20");
		map.put("SearchComon", search_content);
		json.addProperty("PageIndex", PageIndex);
		json.addProperty("PageSize", 20);
		json.addProperty("SearchComon", search_content);
		// The signature is computed over the string values in map, so map and json must carry the
		// same three fields.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Future<JsonObject> futureJsonObject = Ion
				.with(this)
				.load("https://api.example/1.4.2/api/DoctorFriends/SearchDoctorList")
				.setJsonObjectBody(json).asJsonObject();
		// Ion calls back once, with either an exception or the parsed JSON response.
		futureJsonObject.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
					closeProgressDialog();
					// Undoing the load-more step lets the next pull ask for the same page again.
					if (PageIndex > 1) PageIndex -= 1;
					// 本地加载数据
					SimpleDataExample.setFormat(
							"/Patient/GetPatientList_1_1",
							SearchDoctorResultActivity.this);
					SimpleDataExample
							.getFormat("/Patient/GetPatientList_1_1",
									SearchDoctorResultActivity.this,
									acivity_search_doctor_result);
					return;
				} else {
					Log.d("111", "" + result);
					// ErrorCode selects the branch. Codes 0, 2, 4, 3, 1 and -1 each close the
					// progress dialog; any other code leaves it open.
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case 0:
						closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<SearchResultEntity>() {
						}.getType();
						SearchResultEntity searchResultEntity = gson.fromJson(
								result, type);
						// After a refresh the list was cleared first, so this page becomes the
						// whole list. After a load-more it is added to the end.
						searchDoctorList.addAll(searchResultEntity.SearchDoctorList);
						adapter.upadateData(SearchDoctorResultActivity.this, searchDoctorList);
						DialogUtil.closeProgressDialog();
						break;
					case 2:
						closeProgressDialog();
						ToastUtils.show(SearchDoctorResultActivity.this, "该账号已在别处登录");
						Intent intent = new Intent(
								SearchDoctorResultActivity.this,
								LoginActivity.class);
						// Code 2 blanks the stored session and doctor keys, opens the login screen
						// and finishes this activity.
						PreferencesUtil.putPreferences("user_uid", "",
								SearchDoctorResultActivity.this);
						PreferencesUtil.putPreferences("user_token", "",
								SearchDoctorResultActivity.this);
						PreferencesUtil.putPreferences("user_hoscode", "",
								SearchDoctorResultActivity.this);
						PreferencesUtil.putPreferences("DoctorCode", "",
								SearchDoctorResultActivity.this);
						PreferencesUtil.putPreferences("DoctorName", "",
								SearchDoctorResultActivity.this);
						startActivity(intent);
						finish();
						break;
					case 4:
						closeProgressDialog();
						ToastUtils.show(SearchDoctorResultActivity.this, result
								.get("ErrorMessage").getAsString());
						break;
					case 3:
						closeProgressDialog();
						ToastUtils.show(SearchDoctorResultActivity.this, result
								.get("ErrorMessage").getAsString());
						break;
					case 1:
						closeProgressDialog();
						ToastUtils.show(SearchDoctorResultActivity.this, result
								.get("ErrorMessage").getAsString());
						break;
					case -1:
						closeProgressDialog();
						ToastUtils.show(SearchDoctorResultActivity.this, result
								.get("ErrorMessage").getAsString());
						break;
					}
					// Example: a load-more raises PageIndex from 2 to 3, and the server answers
					// with code 4. PageIndex goes back to 2, so the next pull asks for page 3
					// again.
					if (code != 0 && PageIndex > 1) PageIndex -= 1;
					// The SimpleDataExample pair runs after every response, whatever the code, and
					// also in the exception path above.
					SimpleDataExample.setFormat("/Patient/GetPatientList_1_1",
							SearchDoctorResultActivity.this);
					SimpleDataExample.getFormat("/Patient/GetPatientList_1_1",
							SearchDoctorResultActivity.this,
							acivity_search_doctor_result);
					return;
				}

			}
		});
	}

	// 自定义适配器
	class PopUpWindowAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this empty list with the activity's history list.
		 */
		List<String> list = new ArrayList<String>();

		public PopUpWindowAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and sets its text to the history entry at that
			// position.
			View view = LayoutInflater.from(SearchDoctorResultActivity.this)
					.inflate(R.layout.pop_search_history_item, null);
			TextView text = (TextView) view.findViewById(R.id.pop_text_item);
			text.setText(list.get(position));
			return view;
		}
	}
}
