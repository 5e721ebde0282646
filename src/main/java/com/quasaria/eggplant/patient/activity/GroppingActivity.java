/*
 * Shows the doctor's patient groups in a list, loads them from the RelationList service, and sends
 * taps to the screens that create or edit a group. Loading starts from onResume through a token
 * check, so the list is fetched again each time the screen comes back to the foreground. Each
 * response's list replaces groppings and is passed to the adapter. A tapped row is looked up in
 * groppings by its position, so both must keep the same order. The header back icon and the
 * hardware back key both leave through main(), which reopens MainActivity and finishes this
 * screen.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.adapter.Adapter_Gropping;
import com.quasaria.eggplant.patient.entity.GroupingAll;
import com.quasaria.eggplant.patient.entity.doctorPatientRelationList;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:分组管理
 */
public class GroppingActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private RelativeLayout rl_groppingName;		//新建分组
	private ListView lv_gropping;
	private Adapter_Gropping adapter_gropping;
	/**
	 * Holds the last loaded groups. onItemClick indexes it by row position, so each response
	 * replaces it as a whole rather than merging into it.
	 */
	private List<doctorPatientRelationList> groppings = new ArrayList<doctorPatientRelationList>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gropping);
		//友盟更新
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		//友盟推消息统计
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initHeader();
		initWidget();
		setWidgetState();
	}
	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.patient_gropping_title));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main();
			}
		});
	}

	@Override
	public void initWidget() {
		rl_groppingName = (RelativeLayout) findViewById(R.id.rl_groppingName);
		lv_gropping = (ListView) findViewById(R.id.lv_gropping);
		adapter_gropping = new Adapter_Gropping(this);
		lv_gropping.setAdapter(adapter_gropping);
	}

	@Override
	public void setWidgetState() {
		rl_groppingName.setOnClickListener(this);
		lv_gropping.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_groppingName:
			// 新建分组
			Intent intent = new Intent(this,NewGroppingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取网络数据
	 */
	private void getData(){
		initjson();
		// json and map are prepared by initjson in the base class. The signature is computed from
		// map, so this must run after initjson.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load("https://api.example/1.4.2/api/Patient/RelationList").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception ex, JsonObject result) {
				// On a network failure only the progress dialog is closed, and the list keeps its
				// previous contents.
				if (ex != null) {
					DialogUtil.closeProgressDialog();
				} else {
					// ErrorCode picks the outcome: 0 fills the list, 1 shows a fixed message, 2
					// logs the user out, and 3, 4 and -1 show the server's ErrorMessage. Any other
					// code is ignored.
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case 0:
						Gson gson = new Gson();
						Type type = new TypeToken<GroupingAll>() {}.getType();
						GroupingAll grouppingAll = gson.fromJson(result, type);
						groppings = grouppingAll.doctorPatientRelationList;
						adapter_gropping.updataGrouping(groppings);
						break;
					case 1:
						ToastUtils.show(GroppingActivity.this, "数据加载失败");
						break;
					case 2:
						ToastUtils.show(GroppingActivity.this, "该账号已在别处登录");
						Intent intent = new Intent(GroppingActivity.this,LoginActivity.class);
						// The stored uid, token, hospital code and doctor fields are blanked
						// before LoginActivity opens, so the next screen starts without the old
						// session.
						PreferencesUtil.putPreferences("user_uid", "", GroppingActivity.this);
						PreferencesUtil.putPreferences("user_token", "", GroppingActivity.this);
						PreferencesUtil.putPreferences("user_hoscode", "",GroppingActivity.this);
						PreferencesUtil.putPreferences("DoctorCode", "", GroppingActivity.this);
						PreferencesUtil.putPreferences("DoctorName", "", GroppingActivity.this);
						startActivity(intent);
						finish();
						break;
					case 3:
						ToastUtils.show(GroppingActivity.this, result.get("ErrorMessage").getAsString());
						break;
					case 4:
						ToastUtils.show(GroppingActivity.this, result.get("ErrorMessage").getAsString());
						break;
					case -1:
						ToastUtils.show(GroppingActivity.this, result.get("ErrorMessage").getAsString());
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. After main() has started MainActivity, the call still falls
		// through to the base handler.
		if (keyCode ==4) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 返回主界面
	 */
	private void main(){
		Intent intent1 = new Intent(GroppingActivity.this,MainActivity.class);
		intent1.putExtra("main_current","1");
		startActivity(intent1);
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tapped group's RelationCode and RelationName go to EditGroupingActivity, and this
		// screen finishes. A new instance loads its list again through onResume.
		if (this.groppings!=null) {
		Intent intent = new Intent(this,EditGroupingActivity.class);
			intent.putExtra("groupping_id", this.groppings.get(position).RelationCode);
			intent.putExtra("groupping_name", this.groppings.get(position).RelationName);
			startActivity(intent);
			finish();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

			@Override
			public String UpdataToken(String token) {
				// getData runs only from the token listener's callback, so no request is sent
				// until IsTokenEfficacy calls back.
				getData();
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
