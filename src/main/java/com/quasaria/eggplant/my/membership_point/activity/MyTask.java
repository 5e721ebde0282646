/*
 * Loads the ways to earn points and shows them in a single list grouped under three headings. As
 * in the address screen, the request is made only from the UpdataTokenUtil listener once the token
 * check calls back. A successful reply is parsed into MyTask1, and its Daily, One_off and Other
 * lists are each labelled with a heading before they are appended to one list for the adapter. Any
 * error is reported as a toast.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.my.membership_point.adapter.Adapter_Task;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.my.membership_point.entity.MyType;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务
 * 
 */
public class MyTask extends BaseActivity {
	private ListView lv_my_tesk;
	Adapter_Task adapter_task;
	/**
	 * Accumulates items across responses without being cleared, so it holds one batch only because
	 * getData is called once from the token listener.
	 */
	List<MyType> alllist = new ArrayList<MyType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		initHeader();
		initWidget();
		setWidgetState();
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String token) {
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(MyTask.this);

	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_trsk));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
		lv_my_tesk = (ListView) findViewById(R.id.lv_my_tesk);
		adapter_task = new Adapter_Task(this);
		lv_my_tesk.setAdapter(adapter_task);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void setWidgetState() {
	}

	@Override
	public void onClick(View v) {
		
	}

	private void getData() {

		showProgressDialog(MyTask.this);
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		// Sends the signed json body, with the Signature derived from map after initjson(), and
		// uses the application context for Ion.
		Ion.with(getApplicationContext())
				.load("https://openapi.sample-clinic.example/1.4.2/api/Point/GetEarnPointTypeList")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							closeProgressDialog();
							// The exception's own text is shown to the user, with an empty string
							// in front so that null is not shown.
							ToastUtils.show(getApplicationContext(), "" + e);
						} else {
							// Every non-zero code shown here, including 2, just closes the dialog
							// and shows the server's ErrorMessage.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case 0:
								closeProgressDialog();
								Gson gson = new Gson();
								Type type = new TypeToken<MyTask1>() {
								}.getType();
								MyTask1 register = gson.fromJson(result, type);
								// Each item's title type is set to its group heading (daily,
								// one-time or other); the lists are appended in that order, so the
								// items keep that order in the list.
								List<MyType> Daily = register.Daily;
								for (int i = 0; i < Daily.size(); i++) {
									Daily.get(i).setTitletype("每日任务");
								}
								alllist.addAll(Daily);
								List<MyType> One_off = register.One_off;
								for (int i = 0; i < One_off.size(); i++) {
									One_off.get(i).setTitletype("一次行任务");
								}
								alllist.addAll(One_off);
								List<MyType> Other = register.Other;
								for (int i = 0; i < Other.size(); i++) {
									Other.get(i).setTitletype("其他获取积分方式");
								}
								alllist.addAll(Other);
								// The adapter receives the combined list only after all three
								// groups have been appended.
								adapter_task.addrest(alllist);

								break;
							case 1:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case 2:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case 3:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;

							}
						}
					}
				});
	}
}
