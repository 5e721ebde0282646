/*
 * Shows the user's medical-record template categories in a list, opens a child screen for a tapped
 * category, and lets the user add a new category through a full-screen popup. The list is loaded
 * with a signed JSON request from onResume, so it runs on first launch and again whenever the
 * screen returns to the front. A successful add dismisses the popup and reloads the list. Both
 * requests handle the server's ErrorCode the same way, and code 2 clears the stored login and
 * sends the user to the login screen.
 */
package com.quasaria.eggplant.patient.model.activity.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quasaria.eggplant.patient.model.activity.adatper.ManagerCategoryAdapter;
import com.quasaria.eggplant.patient.model.activity.entity.CaseLisr;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理病历模版类别
 * 
 */
public class ManagerCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the categories from the last successful load; onItemClick indexes it by row position,
	 * so it must stay in the order last passed to the adapter.
	 */
	private List<PCaseModelTypeList> PCaseModelTypeLists=new ArrayList<PCaseModelTypeList>();

	private ListView lv_manager_category_list;
	private ManagerCategoryAdapter managerCategoryAdapter;

    private Button btn_manager_category_add;

    /**
     * Created anew by each addView call; it stays null until the add button is first pressed.
     */
    private PopupWindow menu;
    private LayoutInflater inflater;
    private View sex_layout;

    /**
     * These three views belong to the popup layout and are reassigned on every addView, so
     * addCategory always reads the field from the latest popup.
     */
    private EditText et_view_category_add;
    private TextView tv_view_category_close;
    private TextView tv_view_category_commit;
  

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_manager_category);
		 MobclickAgent.updateOnlineConfig(getApplicationContext());
		 PushAgent.getInstance(getApplicationContext()).onAppStart();
		// The header, widgets and listeners are set up here, but no data is loaded; onResume runs
		// next and makes the first request.
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();

        setTitle(getString(R.string.manager_category_title));

		 addIMGLeftListener(new android.view.View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });

			addBtnRightTextListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent Editintent = new Intent(ManagerCategoryActivity.this, EditCategoryActivity.class);
                    // The extra is always an empty string here.
                    Editintent.putExtra("category_list", "");
                    startActivity(Editintent);
                }
            }, "编辑");

	}

	@Override
	public void initWidget() {
		lv_manager_category_list=(ListView)findViewById(R.id.lv_manager_category_list);
		
		btn_manager_category_add=(Button)findViewById(R.id.btn_manager_category_add);

		managerCategoryAdapter=new ManagerCategoryAdapter(this);
		lv_manager_category_list.setAdapter(managerCategoryAdapter);
	}

	@Override
	public void setWidgetState() {
		lv_manager_category_list.setOnItemClickListener(this);
		btn_manager_category_add.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The list is reloaded on every resume, so changes made in the edit or child screens show
		// up when the user comes back.
		getCategoryList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The add button, close and commit cases share this handler; the last two ids exist only
		// in the popup inflated by addView, which also assigns menu.
		case R.id.btn_manager_category_add:

			addView();

			break;
			
		case R.id.tv_view_category_close://退出
			
			menu.dismiss();
			
			break;
			
		case R.id.tv_view_category_commit://提交
			
			addCategory();
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		Intent intent=new Intent(ManagerCategoryActivity.this,ChildCategoryActivity.class);
		// The category id and name are taken from the same position in PCaseModelTypeLists and
		// passed to the child screen.
		intent.putExtra("Pid",PCaseModelTypeLists.get(position).CaseModelTypeId);
		intent.putExtra("category_name",PCaseModelTypeLists.get(position).CaseModelTypeName);
        startActivity(intent);
	}

	

	/**
	 * 	获取病例类别
	 */
	private void getCategoryList(){

		showProgressDialog(ManagerCategoryActivity.this);

		// initjson prepares the inherited json and map fields; the Signature is computed from map
		// after that and added to json as one more property.
		initjson();

		json.addProperty("Signature", EncryptUtil.getSign1(map));

		Ion.with(ManagerCategoryActivity.this).load("https://openapi.casebook.example/1.4.2/api/CaseModel/CaseTemplateTypes").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e == null) {
					// ErrorCode is read without a null check, so every response is expected to
					// carry it. Codes not listed only close the dialog.
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
						// For -1, 3 and 4 the server's ErrorMessage text is shown as it is.
						case -1:

							closeProgressDialog();

							ToastUtils.show(ManagerCategoryActivity.this, result.get("ErrorMessage").getAsString());

							break;

						case 0:

							closeProgressDialog();
							
							// Gson maps the whole response object onto CaseLisr, and its
							// PCaseModelTypeList field replaces the activity's list before it is
							// handed to the adapter.
							Gson gson=new Gson();
							java.lang.reflect.Type type=new TypeToken<CaseLisr>(){}.getType();//获取要转换的json类型代表
							
							CaseLisr caseLisr=gson.fromJson(result,type);
							
							PCaseModelTypeLists=caseLisr.PCaseModelTypeList;
							
							managerCategoryAdapter.addrest(PCaseModelTypeLists);
							
							break;
						case 1:

							closeProgressDialog();

							ToastUtils.show(ManagerCategoryActivity.this, "数据加载失败");

							break;

						// Code 2 blanks the five stored login values, opens LoginActivity and
						// finishes this screen, so the user cannot come back to it without logging
						// in again.
						case 2:

							closeProgressDialog();

							ToastUtils.show(ManagerCategoryActivity.this, "该账号已在别处登录");

							Intent intent = new Intent(ManagerCategoryActivity.this, LoginActivity.class);
							/**清除保存在本地的登录信息**/
							PreferencesUtil.putPreferences("user_uid", "", ManagerCategoryActivity.this);
							PreferencesUtil.putPreferences("user_token", "", ManagerCategoryActivity.this);
							PreferencesUtil.putPreferences("user_hoscode", "", ManagerCategoryActivity.this);
							PreferencesUtil.putPreferences("DoctorCode", "", ManagerCategoryActivity.this);
							PreferencesUtil.putPreferences("DoctorName", "", ManagerCategoryActivity.this);
							startActivity(intent);

							finish();

							break;

						case 3:

							closeProgressDialog();

							ToastUtils.show(ManagerCategoryActivity.this, result.get("ErrorMessage").getAsString());

							break;

						case 4:

							closeProgressDialog();

							ToastUtils.show(ManagerCategoryActivity.this, result.get("ErrorMessage").getAsString());

							break;
						default:
							closeProgressDialog();
							break;
					}
				} else {
					closeProgressDialog();
				}
			}
		});
	}

	/**
	 * 	添加类别
	 */
	private void addCategory(){

		// The progress dialog is shown before validation, so the empty-name branch below must also
		// close it.
		showProgressDialog(ManagerCategoryActivity.this);

		// Trimming means a name made only of spaces, such as "   ", becomes "" and is rejected
		// with a toast.
		String category_name=et_view_category_add.getText().toString().trim();

		if (!"".equals(category_name)){

			initjson();

			// The name is put into map before getSign1 is called, so the signature covers it as
			// well as the fields set up by initjson.
			map.put("CaseModelTypeName", category_name);

			json.addProperty("CaseModelTypeName", category_name);

			json.addProperty("Signature", EncryptUtil.getSign1(map));

			Ion.with(ManagerCategoryActivity.this).load("https://openapi.casebook.example/1.4.2/api/CaseModel/AddCaseTemplateTypes").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
				@Override
				public void onCompleted(Exception e, JsonObject result) {
					if (e == null) {
						int code = result.get("ErrorCode").getAsInt();
						switch (code) {
							case -1:

								closeProgressDialog();

								ToastUtils.show(ManagerCategoryActivity.this, result.get("ErrorMessage").getAsString());

								break;

							case 0:

								closeProgressDialog();

								// The popup is closed before the list reloads; getCategoryList
								// then shows its own progress dialog.
								if (menu!=null){
									menu.dismiss();
								}

								getCategoryList();

								ToastUtils.show(ManagerCategoryActivity.this,"添加成功");

								break;
							case 1:

								closeProgressDialog();

								ToastUtils.show(ManagerCategoryActivity.this, "数据加载失败");

								break;

							case 2:

								closeProgressDialog();

								ToastUtils.show(ManagerCategoryActivity.this, "该账号已在别处登录");

								Intent intent = new Intent(ManagerCategoryActivity.this, LoginActivity.class);

								/**清除保存在本地的登录信息**/
								PreferencesUtil.putPreferences("user_uid", "", ManagerCategoryActivity.this);
								PreferencesUtil.putPreferences("user_token", "", ManagerCategoryActivity.this);
								PreferencesUtil.putPreferences("user_hoscode", "", ManagerCategoryActivity.this);
								PreferencesUtil.putPreferences("DoctorCode", "", ManagerCategoryActivity.this);
								PreferencesUtil.putPreferences("DoctorName", "", ManagerCategoryActivity.this);

								startActivity(intent);

								finish();

								break;

							case 3:

								closeProgressDialog();

								ToastUtils.show(ManagerCategoryActivity.this, result.get("ErrorMessage").getAsString());

								break;

							case 4:

								closeProgressDialog();

								ToastUtils.show(ManagerCategoryActivity.this, result.get("ErrorMessage").getAsString());

								break;
							default:
								closeProgressDialog();
								break;
						}
					} else {
						closeProgressDialog();
					}
				}
			});
		}else{
			closeProgressDialog();
			ToastUtils.show(ManagerCategoryActivity.this,"请添加类别");
		}
	}

	/**
	 * 显示添加类别指定
	 */
	private void addView(){
		// Each call inflates a fresh layout and replaces menu, so any earlier popup object is no
		// longer referenced by this activity.
		inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		sex_layout= inflater.inflate(R.layout.view_category,null);

		et_view_category_add=(EditText)sex_layout.findViewById(R.id.et_view_category_add);

		tv_view_category_close=(TextView)sex_layout.findViewById(R.id.tv_view_category_close);
		tv_view_category_commit=(TextView)sex_layout.findViewById(R.id.tv_view_category_commit);

		tv_view_category_commit.setOnClickListener(this);
		tv_view_category_close.setOnClickListener(this);

		// The WRAP_CONTENT size given here is replaced with MATCH_PARENT in popSet.
		menu = new PopupWindow(sex_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popSet();

	}

	private void popSet(){

		// Making the popup focusable lets its EditText take keyboard input, and turning off
		// outside touches keeps the popup open when the area around it is tapped.
		menu.setFocusable(true);
		menu.setOutsideTouchable(false);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		menu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Semi-transparent black (alpha 0xB0 of 0xFF) fills the full-screen popup behind its
		// content, and this call replaces the BitmapDrawable set just above.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		menu.setBackgroundDrawable(dw);
		menu.setOnDismissListener(new poponDismissListener());

		// The window is dimmed to half opacity while the popup is open; the dismiss listener set
		// above restores it to 1.
		backgroundAlpha(0.5f);

		// The popup is anchored to the activity's root view and centred, with no offset.
		menu.showAtLocation((View) findViewById(R.id.manager_category_main), Gravity.CENTER, 0, 0);

	}
	/** * 设置添加屏幕的背景透明度 * @param bgAlpha */
	public void backgroundAlpha(float bgAlpha)
	{ WindowManager.LayoutParams lp = getWindow().getAttributes(); lp.alpha = bgAlpha; //0.0-1.0
	// Writing the changed attributes back with setAttributes applies the new alpha to the whole
	// activity window.
	getWindow().setAttributes(lp); }
	/** * 弹窗关闭时恢复背景透明度 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			// This runs on every dismiss, whether from the close button or after a successful add,
			// so the dimming never outlives the popup.
			backgroundAlpha(1f);
		} }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity first, and the event is then still passed to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
