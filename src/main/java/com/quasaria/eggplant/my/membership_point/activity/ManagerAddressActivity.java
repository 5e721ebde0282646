/*
 * Shows the user's saved delivery addresses in a list and lets them add a new one. The list is not
 * requested directly from onCreate. A token check runs first, and its listener calls getAddress,
 * which posts a signed JSON request with Ion and passes the parsed addresses to the adapter.
 * ErrorCode 2 in the reply logs the user out and opens the login screen. Both the header back icon
 * and the hardware back key go to ChooseAddressActivity rather than simply closing, and both
 * add-address controls open the edit screen with an empty address id.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.quasaria.eggplant.my.membership_point.adapter.ManagerAddressAdapter;
import com.quasaria.eggplant.my.membership_point.entity.AddressModel;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 管理地址
 * 
 */
public class ManagerAddressActivity extends BaseActivity {
	/**
	 * Replaced wholesale by each successful response; the adapter gets the same list through
	 * UpdateData.
	 */
	private List<AddressModel> addressModelList = new ArrayList<>();
	private ListView lv_choose_address;
	private RelativeLayout ll_choose_new_address;
	private Button bt_add_address;
	private ManagerAddressAdapter chooseAddressAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_address);
		initHeader();
		initWidget();
		setWidgetState();
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			
			@Override
			public String UpdataToken(String token) {
				getAddress();
				return token;
			}
		});
		// The address request starts only when UpdataTokenUtil invokes the listener above; the
		// listener hands the token back unchanged.
		updataTokenUtil.IsTokenEfficacy(this);
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_point_manager_address_title));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main();
			}
		});
	}

	

	@Override
	public void initWidget() {
		lv_choose_address = (ListView) findViewById(R.id.lv_choose_address);
		ll_choose_new_address = (RelativeLayout) findViewById(R.id.ll_choose_new_address);
		bt_add_address = (Button) findViewById(R.id.bt_add_address);
		// The adapter is attached while still empty and is filled later by the asynchronous
		// response.
		chooseAddressAdapter=new ManagerAddressAdapter(this);
		lv_choose_address.setAdapter(chooseAddressAdapter);
		
	}

	@Override
	public void setWidgetState() {
		ll_choose_new_address.setOnClickListener(this);
		bt_add_address.setOnClickListener(this);
	
	}
	


	//获取地址列表
	private void getAddress(){
		
		DialogUtil.showProgressDialog(ManagerAddressActivity.this);
		// initjson() runs first, then the Signature property is computed from map and added to
		// json, so the body is complete before Ion sends it.
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		
		Ion.with(ManagerAddressActivity.this).load(URLH5Utile.getUrl("https://vip.sample-clinic.example/api/OpenApi_Address/GetAddressList"))
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a transport or parse failure the progress dialog is closed and no
						// message is shown.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							int code = result.get("ErrorCode").getAsInt();
							// ErrorCode -1, 1, 3 and 4 each show the server's ErrorMessage; 0
							// means success; 2 means the session was taken over elsewhere.
							switch (code) {
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ManagerAddressActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 0:
								DialogUtil.closeProgressDialog();
								Gson gson = new Gson();
								// The whole response object is mapped onto MyTask1, and only its
								// addressModelList field is used here.
								Type type = new TypeToken<MyTask1>() {
								}.getType();
								MyTask1 mt = gson.fromJson(result,
										type);
							addressModelList = mt.addressModelList;
							 chooseAddressAdapter.UpdateData(addressModelList);
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ManagerAddressActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils
										.show(ManagerAddressActivity.this, "该账号已在别处登录");
								// Clears the uid, token, hospital code, doctor code and doctor
								// name preferences, opens login, and closes this screen.
								Intent intentlogin = new Intent(ManagerAddressActivity.this,LoginActivity.class);
								PreferencesUtil.putPreferences("user_uid","",ManagerAddressActivity.this);
								PreferencesUtil.putPreferences("user_token","",ManagerAddressActivity.this);
								PreferencesUtil.putPreferences("user_hoscode","",ManagerAddressActivity.this);
								PreferencesUtil.putPreferences("DoctorCode","",ManagerAddressActivity.this);
								PreferencesUtil.putPreferences("DoctorName","",ManagerAddressActivity.this);
								startActivity(intentlogin);
								finish();
								
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ManagerAddressActivity.this,
										result.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(ManagerAddressActivity.this,
										result.get("ErrorMessage").getAsString());
								break;

							}
						}
					}
				});
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choose_new_address:
		case R.id.bt_add_address:
			Intent intent = new Intent(this,EditGainsAddressActivity.class);
			// An empty Address_id is passed to the edit screen on both controls; this screen
			// finishes, and main() will send the user back to the chooser later.
			intent.putExtra("Address_id", "");
			startActivity(intent);
			this.finish();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// main() finishes this activity before super handles the back key.
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back navigation always goes to ChooseAddressActivity and finishes this screen, whether it
	 * starts from the header icon or the back key.
	 */
	private void main() {
		Intent intent = new Intent(this, ChooseAddressActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
