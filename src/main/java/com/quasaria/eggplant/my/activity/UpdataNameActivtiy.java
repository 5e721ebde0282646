/*
 * Edits the user's name and saves it to a server. initWidget fills the EditText from the Register
 * passed as the "my_info" extra, with the cursor at the end. Tapping the right header text rejects
 * an empty name, otherwise posts the name as signed JSON with Ion and branches on ErrorCode.
 * Success, the left image and the back key all call myinfo, which starts MyInfoActivity and
 * finishes this screen.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 修改名称
 */
public class UpdataNameActivtiy extends BaseActivity {
	/**
	 * Holds the editable name; it is prefilled in initWidget and read on save.
	 */
	private EditText tv_updataname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updataname);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		PushAgent.getInstance(getApplicationContext()).onAppStart();

		// The header's save listener reads tv_updataname only on click, so it may be set before
		// initWidget finds it.
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.myinfo_updataname_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myinfo();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name shows a toast; whitespace such as " " is sent as the new name.
				String my_name = tv_updataname.getText().toString();
				if (my_name == null || "".equals(my_name)) {
					ToastUtils.show(UpdataNameActivtiy.this, "姓名不能为空");
				} else {
					getData(my_name);
				}
			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		tv_updataname = (EditText) findViewById(R.id.tv_updataname);
		Intent intent = getIntent();
		// The extra must hold a Register with a non-null WorkerName, because both lines below
		// dereference it.
		Register register = (Register) intent.getSerializableExtra("my_info");
		tv_updataname.setText(register.WorkerName);

		// Puts the cursor after the last character, e.g. position 3 for a three-letter name.
		tv_updataname.setSelection(register.WorkerName.length());
	}

	@Override
	public void setWidgetState() {

	}

	/**
	 * 修改姓名
	 */
	private void getData(final String m_name) {
		// The dialog is closed in the callback on an exception and on codes -1 through 4.
		DialogUtil.showProgressDialog(this);
		initjson();
		// The signature is computed over the map, so Name must be put in both map and json with
		// the same value.
		map.put("Name", m_name);

		json.addProperty("Name", m_name);
		// 签名
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		// The post runs asynchronously; onCompleted handles the reply.
		Ion.with(getApplicationContext()).load("https://api.doctorapp.example/1.4.2/api/WorkerCenter/SetMe_1_2").setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {

						// On a transport error the dialog closes with no message to the user.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// Codes -1 and 1 to 4 show the server's ErrorMessage and keep the
							// screen open for another try.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							// 请求错误
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage")
										.getAsString());
								break;
							// 返回成功
							case 0:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), "修改姓名成功");
								// Returns to the info screen only after the server accepts the
								// name.
								myinfo();
								break;
							// 返回失败
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage")
										.getAsString());
								break;
							// token或uid过期
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage")
										.getAsString());
								break;
							// appKey错误
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage")
										.getAsString());
								break;
							// 签名错误
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage")
										.getAsString());
								break;
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 监听到返回按钮点击事件
			myinfo();
		}
		// After myinfo has started the info screen and finished this one, the key still reaches
		// the base class.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回个人信息界面
	 */
	private void myinfo() {
		// A plain intent is used, so MyInfoActivity is started afresh before this screen finishes.
		Intent intent = new Intent(UpdataNameActivtiy.this,
				MyInfoActivity.class);
		startActivity(intent);
		UpdataNameActivtiy.this.finish();
	}

	protected void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
