/*
 * Shows the sub-categories under one parent category, whose id and title arrive as intent extras,
 * and lets the user add a new sub-category through a full-screen popup. The list is fetched from
 * the server in onResume and again after each successful add, and the result replaces lemmaTypes
 * and is handed to the adapter. Each request fills the inherited map and json with the same
 * fields, signs the map, and posts the json. Tapping a row opens another instance of this activity
 * for that row's id, so the hierarchy is walked one level per screen.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.model.activity.adatper.ChildCategoryAdapter;
import com.quasaria.eggplant.patient.model.activity.entity.CaseLisr;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChildCategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Extra key for the parent category id; its value is read into Pid and sent as the "Pid" field
	 * of both requests.
	 */
	public static final String CATEGORY_ID = "Pid";
	public static final String CATEGORY_NAME = "category_name";
	private ListView lv_child_category_list;
	private ChildCategoryAdapter childCategoryAdapter;
	private String Pid;
	/**
	 * Holds the latest list from the server, so onItemClick's positions index into what the
	 * adapter was last given.
	 */
	private List<PCaseModelTypeList> lemmaTypes = new ArrayList<PCaseModelTypeList>();
	private PopupWindow menu;
	private Button btn_child_category_add;
	private LayoutInflater inflater;
	private View sex_layout;
	private TextView tv_view_category_close;
	private TextView tv_view_category_commit;
	private EditText et_view_category_add;
	private String category_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_category);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		Intent intent = getIntent();
		// Pid and category_name may be null if the starter omitted the extras; they are used as-is
		// in the title and request bodies.
		Pid = intent.getStringExtra(CATEGORY_ID);
		category_name = intent.getStringExtra(CATEGORY_NAME);
		initHeader();
		initWidget();
		setWidgetState();

	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(category_name);
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right header button passes this parent id to the edit screen under the key
		// "category_list".
		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Editintent = new Intent(ChildCategoryActivity.this,
						EditCategoryActivity.class);
				Editintent.putExtra("category_list", Pid);
				startActivity(Editintent);
			}
		}, "编辑");
	}

	@Override
	public void initWidget() {
		lv_child_category_list = (ListView) findViewById(R.id.lv_child_category_list);
		btn_child_category_add = (Button) findViewById(R.id.btn_child_category_add);
		childCategoryAdapter = new ChildCategoryAdapter(this);
		lv_child_category_list.setAdapter(childCategoryAdapter);
	}

	@Override
	public void setWidgetState() {
		lv_child_category_list.setOnItemClickListener(this);
		// The activity itself is the click listener; onClick tells the add button and the popup's
		// two text views apart by view id.
		btn_child_category_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_child_category_add:
			addView();
			break;
		case R.id.tv_view_category_close:
			menu.dismiss();
			break;
		case R.id.tv_view_category_commit:
			addTwoCategory();
			break;
		}

	}

	/**
	 * Inflates a fresh popup layout on every tap, replacing the previous field references and
	 * menu, so onClick and addTwoCategory always act on the popup shown most recently.
	 */
	private void addView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sex_layout = inflater.inflate(R.layout.view_category, null);
		et_view_category_add = (EditText) sex_layout
				.findViewById(R.id.et_view_category_add);
		tv_view_category_close = (TextView) sex_layout
				.findViewById(R.id.tv_view_category_close);
		tv_view_category_commit = (TextView) sex_layout
				.findViewById(R.id.tv_view_category_commit);
		tv_view_category_commit.setOnClickListener(this);
		tv_view_category_close.setOnClickListener(this);
		menu = new PopupWindow(sex_layout, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popSet();
	}

	/**
	 * Trimming first means input of only spaces counts as empty and gets the "add a category"
	 * toast instead of a request.
	 */
	private void addTwoCategory() {
		String category_name = et_view_category_add.getText().toString().trim();
		if (!"".equals(category_name)) {
			// initjson() runs before any field is added; the map entries must be complete before
			// getSign1 is called, because the signature is computed from the map only and then
			// added to the json body alone.
			initjson();
			map.put("Pid", Pid);
			json.addProperty("Pid", Pid);
			map.put("CaseModelTypeName", category_name);
			json.addProperty("CaseModelTypeName", category_name);
			String Sign = EncryptUtil.getSign1(map);
			json.addProperty("Signature", Sign);
			Ion.with(this).load("https://openapidoctor.example/1.4.2/api/CaseModel/AddCaseTemplateTypes")
					.setJsonObjectBody(json).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {
						@Override
						public void onCompleted(Exception e, JsonObject result) {
							// Only a completed request is examined; codes -1, 3 and 4 show the
							// server's ErrorMessage, 1 shows a fixed load-failure text, and 0 is
							// success.
							if (e == null) {
								int code = result.get("ErrorCode").getAsInt();
								switch (code) {
								case -1:
									ToastUtils.show(
											ChildCategoryActivity.this,
											result.get("ErrorMessage")
													.getAsString());
									break;
								case 0:
									// On success the popup is closed before the list is reloaded,
									// and closing it also restores the window alpha through
									// poponDismissListener.
									if (null != menu) {
										menu.dismiss();
									}
									getData();
									ToastUtils.show(ChildCategoryActivity.this,
											"添加成功");
									break;
								case 1:
									ToastUtils.show(ChildCategoryActivity.this,
											"数据加载失败");
									break;
								// Code 2 means the account is signed in elsewhere: the stored user
								// id, token, hospital code and doctor fields are overwritten with
								// empty strings before the login screen starts and this screen
								// finishes.
								case 2:
									ToastUtils.show(ChildCategoryActivity.this,
											"该账号已在别处登录");
									Intent intent = new Intent(
											ChildCategoryActivity.this,
											LoginActivity.class);
									PreferencesUtil
											.putPreferences("user_uid", "",
													ChildCategoryActivity.this);
									PreferencesUtil.putPreferences("user_token",
											"", ChildCategoryActivity.this);
									PreferencesUtil.putPreferences("user_hoscode",
											"", ChildCategoryActivity.this);
									PreferencesUtil.putPreferences("DoctorCode", "",
											ChildCategoryActivity.this);
									PreferencesUtil.putPreferences("DoctorName", "",
											ChildCategoryActivity.this);
									startActivity(intent);
									finish();
									break;
								case 3:
									ToastUtils.show(
											ChildCategoryActivity.this,
											result.get("ErrorMessage")
													.getAsString());
									break;

								case 4:
									ToastUtils.show(
											ChildCategoryActivity.this,
											result.get("ErrorMessage")
													.getAsString());
									break;
								}
							}
						}
					});
		} else {
			ToastUtils.show(this, "请添加类别");
		}
	}

	/**
	 * Loads the children of Pid with a signed request built the same way as in addTwoCategory, but
	 * with only Pid in the map before signing.
	 */
	private void getData() {
		initjson();
		map.put("Pid", Pid);
		json.addProperty("Pid", Pid);
		String Sign = EncryptUtil.getSign1(map);
		json.addProperty("Signature", Sign);
		Ion.with(this).load("https://openapidoctor.example/1.4.2/api/CaseModel/GetSubTemplateTypeList")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e == null) {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(
										ChildCategoryActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<CaseLisr>() {
								}.getType();
								// The whole response object is mapped to CaseLisr, and its
								// SubTemplateTypeList becomes both the local list and the
								// adapter's data, keeping row positions and lemmaTypes in step.
								CaseLisr caseLisr = gson.fromJson(result, type);
								lemmaTypes = caseLisr.SubTemplateTypeList;
								childCategoryAdapter.addrest(lemmaTypes);
								break;
							case 1:
								ToastUtils.show(ChildCategoryActivity.this,
										"数据加载失败");
								break;
							case 2:
								ToastUtils.show(ChildCategoryActivity.this,
										"该账号已在别处登录");
								Intent intent = new Intent(
										ChildCategoryActivity.this,
										LoginActivity.class);
								PreferencesUtil
										.putPreferences("user_uid", "",
												ChildCategoryActivity.this);
								PreferencesUtil.putPreferences("user_token", "",
										ChildCategoryActivity.this);
								PreferencesUtil.putPreferences("user_hoscode", "",
										ChildCategoryActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "",
										ChildCategoryActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "",
										ChildCategoryActivity.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								ToastUtils.show(
										ChildCategoryActivity.this,
										result.get("ErrorMessage").getAsString());
								break;

							case 4:
								ToastUtils.show(
										ChildCategoryActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							}
						}
					}
				});
	}

	/**
	 * Called only from addView after menu is created; focusable lets the popup's EditText receive
	 * input, and outside touches do not dismiss it.
	 */
	private void popSet() {
		menu.setFocusable(true);
		menu.setOutsideTouchable(false);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		menu.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// The translucent black drawable (alpha byte 0xb0, 176 of 255) replaces the BitmapDrawable
		// set above, so only the later background is in effect.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		menu.setBackgroundDrawable(dw);
		menu.setOnDismissListener(new poponDismissListener());
		// The activity window is dimmed to half opacity while the popup is open;
		// poponDismissListener sets it back to 1 on any dismissal.
		backgroundAlpha(0.5f);
		// The popup is anchored on the root view with id child_category_main and centered, with no
		// offset.
		menu.showAtLocation(
				(View) findViewById(R.id.child_category_main),
				Gravity.CENTER, 0, 0);
	}

	public void backgroundAlpha(float bg) {
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.alpha = bg;
		getWindow().setAttributes(wlp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Pushes a new instance of this activity for the tapped child, passing its id as the next
	 * parent and its name as the title.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChildCategoryActivity.class);
		intent.putExtra(CATEGORY_ID, lemmaTypes.get(position).CaseModelTypeId);
		intent.putExtra(CATEGORY_NAME, lemmaTypes.get(position).CaseModelTypeName);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading here refreshes the list on first display and whenever the user returns, for
		// example from the edit screen or a deeper level.
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
