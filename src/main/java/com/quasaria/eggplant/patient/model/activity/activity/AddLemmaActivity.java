/*
 * Shows a form for creating or editing one lemma (a text entry under a four-level category) and
 * submits it to a remote API. The category names and ids, and any existing lemma id and text, come
 * in as intent extras and are copied into fields in onCreate. A non-empty lemma id selects edit
 * mode, which changes the title, hides the add indicator and turns off the category picker. The
 * header's save button checks the fields and then calls addLemma, which signs the request, posts
 * it, and acts on the server's ErrorCode.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class AddLemmaActivity extends BaseActivity {
	/**
	 * Intent extra keys that callers use to fill the fields below; a non-empty LEMMA_ID value
	 * switches the screen to edit mode.
	 */
	public static final String LEMMA_ID = "lemma_id";
	public static final String ONE_NAME = "one_name";
	public static final String TWO_NAME = "two_name";
	public static final String THREE_NAME = "three_name";
	public static final String FOUR_NAME = "four_name";
	public static final String ONE_ID = "one_id";
	public static final String TWO_ID = "two_id";
	public static final String GROUP_ID = "group_id";
	public static final String LEMMA_CONTENT = "lemma_content";

	/**
	 * Copied once from the intent in onCreate; any of these can be null when the caller left the
	 * extra out.
	 */
	private String one_name;
	private String two_name;
	private String three_name;
	private String four_name;
	private String group_id;
	private String lemma_id;
	private String lemma_content;
	private String one_id;
	private String two_id;

	private TextView tv_add_lemma_category;
	private EditText et_add_lemma_content;
	private RelativeLayout rl_add_lemma_click;
	private ImageView iv_is_add_lemma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lemma);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		// The extras must be read before initHeader and initWidget, because both of them branch on
		// these fields.
		one_name = getIntent().getStringExtra(ONE_NAME);
		two_name = getIntent().getStringExtra(TWO_NAME);
		three_name = getIntent().getStringExtra(THREE_NAME);
		four_name = getIntent().getStringExtra(FOUR_NAME);
		group_id = getIntent().getStringExtra(GROUP_ID);
		one_id = getIntent().getStringExtra(ONE_ID);
		two_id = getIntent().getStringExtra(TWO_ID);
		lemma_id = getIntent().getStringExtra(LEMMA_ID);
		lemma_content = getIntent().getStringExtra(LEMMA_CONTENT);
		// initHeader registers a save listener that reads et_add_lemma_content, which initWidget
		// assigns; this works because the listener only runs on a click, after both calls have
		// finished.
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();

		if (lemma_id != null && !"".equals(lemma_id)) {
			setTitle(getString(R.string.update_lemma_title));
		} else {
			setTitle(getString(R.string.add_lemma_title));
		}

		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes content that is only whitespace count as empty in the check
				// below.
				String content = et_add_lemma_content.getText().toString()
						.trim();
				// The checks run in order; the first one that fails shows a toast and returns, so
				// no request is sent.
				if (one_name == null || "".equals(one_name)) {
					ToastUtils.show(AddLemmaActivity.this, "主类别不能为空");
					return;
				}
				if (two_name == null || "".equals(two_name)) {
					ToastUtils.show(AddLemmaActivity.this, "二级类别不能为空");
					return;
				}
				if (three_name == null || "".equals(three_name)) {
					ToastUtils.show(AddLemmaActivity.this, "三级类别不能为空");
					return;
				}
				if (four_name == null || "".equals(four_name)) {
					ToastUtils.show(AddLemmaActivity.this, "四级类别不能为空");
					return;
				}
				if (group_id == null || "".equals(group_id)) {
					ToastUtils.show(AddLemmaActivity.this, "四级类别不能为空");
					return;
				}
				if (content == null || "".equals(content)) {
					ToastUtils.show(AddLemmaActivity.this, "词条内容不能为空");
					return;
				}
				// In edit mode only Id and Lemma reach the request body, so the first two
				// arguments do not matter there; in add mode the category ids are sent as
				// MainTypeId and SubTypeId.
				if (lemma_id != null && !"".equals(lemma_id)) {
					addLemma(one_name, two_name, three_name, group_id, content,
							lemma_id, "/CaseModel/EditLemma");
				} else {
					addLemma(one_id, two_id, three_name, group_id, content,
							lemma_id, "/CaseModel/AddLemma");
				}

			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		tv_add_lemma_category = (TextView) findViewById(R.id.tv_add_lemma_category);
		rl_add_lemma_click = (RelativeLayout) findViewById(R.id.rl_add_lemma_click);
		et_add_lemma_content = (EditText) findViewById(R.id.et_add_lemma_content);
		iv_is_add_lemma = (ImageView) findViewById(R.id.iv_is_add_lemma);
		// The indicator is shown only when adding, matching the click handler, which opens the
		// picker only in add mode.
		if (lemma_id != null && !"".equals(lemma_id)) {
			iv_is_add_lemma.setVisibility(View.GONE);
		} else {
			iv_is_add_lemma.setVisibility(View.VISIBLE);
		}
		if (lemma_content != null && !"".equals(lemma_content)) {
			et_add_lemma_content.setText(lemma_content);
		}
		// Shows the category path joined with "<", for example names A, B, C, D display as
		// "A<B<C<D".
		if (one_name != null || !"".equals(one_name)) {
			tv_add_lemma_category.setText(one_name + "<" + two_name + "<"
					+ three_name + "<" + four_name);
		}

	}

	@Override
	public void setWidgetState() {
		rl_add_lemma_click.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_lemma_click:
			// In edit mode the category row ignores clicks; in add mode it opens
			// ChooseCategoryActivity and closes this screen.
			if (lemma_id == null || "".equals(lemma_id)) {
				Intent intent = new Intent(AddLemmaActivity.this,
						ChooseCategoryActivity.class);
				startActivity(intent);
				finish();
			}

			break;

		}
	}

	/**
	 * Builds the request body and posts it to the base URL with subutl appended as the endpoint
	 * path. The progress dialog shown here is closed in the callback.
	 */
	private void addLemma(String one_id, String two_id, String three_name,
			String group_id, String content, String lemma_id, String subutl) {
		showProgressDialog(this);
		// Map the third-level category name to the server's group type
		String GroupType;
		// The caller has already rejected a null or empty three_name, so equals is never called on
		// null. Three names map to "1", single names map to "2" through "5", and any other name
		// falls back to "6".
		if (three_name.equals("主诉") || three_name.equals("现病史")
				|| three_name.equals("既往史")) {
			GroupType = "1";
		} else if (three_name.equals("检查")) {
			GroupType = "2";
		} else if (three_name.equals("x光检查")) {
			GroupType = "3";
		} else if (three_name.equals("诊断")) {
			GroupType = "4";

		} else if (three_name.equals("治疗计划")) {
			GroupType = "5";
		} else {
			GroupType = "6";
		}
		initjson();
		// Every key put into json is also put into map with the same value, because the signature
		// is computed from map alone.
		if (lemma_id != null && !"".equals(lemma_id)) {
			map.put("Id", lemma_id);
			map.put("Lemma", content);
			json.addProperty("Id", lemma_id);
			json.addProperty("Lemma", content);
		} else {
			map.put("GroupType", GroupType);
			map.put("GroupId", group_id);
			map.put("MainTypeId", one_id);
			map.put("SubTypeId", two_id);
			map.put("Lemma", content);
			json.addProperty("GroupType", GroupType);
			json.addProperty("GroupId", group_id);
			json.addProperty("MainTypeId", one_id);
			json.addProperty("SubTypeId", two_id);
			json.addProperty("Lemma", content);
		}

		// Signature is added only to json and only after signing, so it is not part of its own
		// signed input.
		String Sign = EncryptUtil.getSign1(map);
		json.addProperty("Signature", Sign);
		Ion.with(this).load("https://openapidoctor.example/1.4.2/api" + subutl).setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// The dialog is closed on every completion, including a network failure (e
						// != null), which shows no message.
						closeProgressDialog();
						if (e == null) {
							// Codes -1, 3 and 4 show the server's ErrorMessage, 1 shows a fixed
							// message, 0 confirms and closes the screen, and any other code does
							// nothing.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								ToastUtils.show(AddLemmaActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 0:
								ToastUtils.show(AddLemmaActivity.this, "成功");
								finish();
								break;
							case 1:
								ToastUtils.show(AddLemmaActivity.this, "数据加载失败");
								break;
							case 2:
								ToastUtils.show(AddLemmaActivity.this,
										"该账号已在别处登录");
								Intent intent = new Intent(
										AddLemmaActivity.this, LoginActivity.class);
								// Blanks the stored session and doctor values before opening the
								// login screen, then finishes this screen.
								PreferencesUtil.putPreferences(
										"user_uid", "", AddLemmaActivity.this);
								PreferencesUtil.putPreferences(
										"user_token", "", AddLemmaActivity.this);
								PreferencesUtil.putPreferences(
										"user_hoscode", "", AddLemmaActivity.this);
								PreferencesUtil.putPreferences(
										"DoctorCode", "", AddLemmaActivity.this);
								PreferencesUtil.putPreferences("DoctorName",
										"", AddLemmaActivity.this);
								startActivity(intent);
								finish();
								break;
							case 3:
								ToastUtils.show(AddLemmaActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(AddLemmaActivity.this, result
										.get("ErrorMessage").getAsString());
								break;
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics agent can track how long this screen
		// is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
