/*
 * Lets the user pick a patient for an appointment: the screen hosts a DetailFragment in its frame
 * layout, a header button opens NewPatientActivity, and a search icon opens a full-screen search
 * dialog. Pressing search in the dialog posts a signed JSON request through Ion, and on success
 * the returned patient list replaces listpa and fills the dialog's adapter. Tapping a result opens
 * Add_New_Appoint with that patient's details. The dialog's views are stored in fields only when
 * ShowSearchDialog runs, so the search and return click cases depend on the dialog having been
 * shown first.
 */
package com.quasaria.eggplant.appointment.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.adapter.Adapter_Show_Dialog;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.appointment.fragment.DetailFragment;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选定患者
 */
public class SelectePatient extends BaseActivity {

	private TextView tv_activity_show_search;
	private EditText edt_activity_show_search_ed;
	private ListView lv_show_dialog_search;
	private ImageView iv_dialog_return;
	DetailFragment detailFragment;
	/**
	 * Screen size in pixels, read in initWidget and later used to stretch the search dialog across
	 * the whole display.
	 */
	private int width;
	private int height;
	private Dialog dialog;
	private Adapter_Show_Dialog adapter_dialog;
	/**
	 * Search mode; getData sends current - 1, so with the value 2 the request carries SearchType
	 * "1" and the adapter gets 1 as well.
	 */
	private int current = 2;
	/**
	 * Holds the latest search result; PatientDetail indexes it by list position, so it must be the
	 * same list that was handed to adapter_dialog.
	 */
	List<CommonPatient> listpa = new ArrayList<CommonPatient>();
	private ImageView tv_new_appoint_selete_serch;
	private FrameLayout fl_selete_layout;
	protected FragmentManager fragmentmanager;
	protected FragmentTransaction fragmenttransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selete);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		com.umeng.message.PushAgent.getInstance(getApplicationContext()).onAppStart();
		initHeader();
		initWidget();
		setWidgetState();
		initFragment();

	}

	@Override
	public void initHeader() {

		inittHeaderWidget();
		setTitle("选定患者");
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right header icon opens patient creation, passing is_appoint_new as "0".
		addIMGRightBitmapListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i_add_patient = new Intent(SelectePatient.this,
						NewPatientActivity.class);
				i_add_patient.putExtra("is_appoint_new", "0");
				startActivity(i_add_patient);
			}
		}, R.mipmap.patient_icon_add);
	}

	@Override
	public void initWidget() {
		// Must run before ShowSearchDialog, because width and height stay 0 until this method
		// fills them.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;

		tv_new_appoint_selete_serch = (ImageView) findViewById(R.id.tv_new_appoint_selete_serch);
		fl_selete_layout = (FrameLayout) findViewById(R.id.fl_selete_layout);

	}

	@Override
	public void setWidgetState() {
		// The activity itself handles the click, routing it to the tv_new_appoint_selete_serch
		// case in onClick.
		tv_new_appoint_selete_serch.setOnClickListener(this);
	}

	public void initFragment() {
		fragmentmanager = getSupportFragmentManager();
		// After the activity is recreated, the fragment manager may already hold the fragment
		// tagged "first"; returning early keeps a second copy from being added on top of it.
		detailFragment = (DetailFragment) fragmentmanager.findFragmentByTag("first");
		if (detailFragment != null) {
			return;
		}
		detailFragment = new DetailFragment();
		fragmenttransaction = fragmentmanager.beginTransaction();
		Bundle bundle = new Bundle();
		// Both arguments are passed as strings with the value "2".
		bundle.putString("detail_fragment_current", "2");
		bundle.putString("detail_fragment_type", "2");
		detailFragment.setArguments(bundle);
		fragmenttransaction.add(R.id.fl_selete_layout, detailFragment, "first");
		fragmenttransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_show_search:
			// The search text is trimmed, so input made only of spaces counts as empty and shows a
			// toast instead of sending a request.
			String queue_num_search_key = edt_activity_show_search_ed.getText().toString().trim();
			if (queue_num_search_key == null || ("").equals(queue_num_search_key)) {
				ToastUtils.show(getApplicationContext(), "请输入内容");
			} else {
				getData();
			}

			break;
		case R.id.tv_new_appoint_selete_serch:
			ShowSearchDialog();
			break;
		case R.id.iv_dialog_return:
			// The dialog field points to the most recently built dialog, so this closes the one
			// currently open.
			dialog.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 搜索dialog
	 */
	public void ShowSearchDialog() {

		// A new dialog and a new adapter are built on every call, so earlier results are not
		// carried over.
		dialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.show_serch_dialog, null);
		tv_activity_show_search = (TextView) view.findViewById(R.id.tv_activity_show_search);
		edt_activity_show_search_ed = (EditText) view.findViewById(R.id.edt_activity_show_search_ed);
		lv_show_dialog_search = (ListView) view.findViewById(R.id.lv_show_dialog_search);
		iv_dialog_return = (ImageView) view.findViewById(R.id.iv_dialog_return);

		adapter_dialog = new Adapter_Show_Dialog(getApplicationContext());
		lv_show_dialog_search.setAdapter(adapter_dialog);

		// Gravity LEFT|TOP with x = 0 and y = 0 pins the window to the top-left corner. Setting
		// its size to the full screen width and height makes it cover the display.
		Window dialogWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = width; // 宽度
		lp.height = height; // 高度
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view, new LinearLayout.LayoutParams(width, height));
		dialog.show();
		edt_activity_show_search_ed.setFocusable(true);
		edt_activity_show_search_ed.setFocusableInTouchMode(true);
		edt_activity_show_search_ed.setTextColor(getResources().getColor(R.color.black));
		// A tap first opens the appointment screen for the chosen row, then closes the dialog.
		lv_show_dialog_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PatientDetail(position);
				dialog.dismiss();
			}
		});
		ImageView iv_newpatient_showserch_clean = (ImageView) view.findViewById(R.id.iv_newpatient_showserch_clean);
		iv_newpatient_showserch_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_activity_show_search_ed.setText("");
			}
		});
		tv_activity_show_search.setOnClickListener(this);
		iv_dialog_return.setOnClickListener(this);
		// TimerTask runs on a background thread, so the keyboard call is posted back to the view's
		// UI thread. The 200 ms delay gives the just-shown dialog time to attach the field before
		// it asks for focus.
		Timer timer = new Timer();
		// 通过timer控制
		timer.schedule(new TimerTask() {
			public void run() {
				edt_activity_show_search_ed.post(new Runnable() {
					public void run() {
						showKeyboard(edt_activity_show_search_ed);
					}
				});
			}
		}, 200);

	}

	/**
	 * Does nothing when editText is null. Otherwise it makes the field focusable, focuses it and
	 * asks the input method to show the soft keyboard.
	 */
	public void showKeyboard(EditText editText) {
		if (editText != null) {
			// 设置可获得焦点
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			// 请求获得焦点
			editText.requestFocus();
			// 调用系统输入法
			InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editText, 0);
		}
	}

	/**
	 * 搜索点击实际点击事件
	 */
	public void PatientDetail(int position) {
		// Copies name, Tel, PatientCode and Image from the tapped entry of listpa. add_docotor_id
		// is sent empty and add_new_appoint_first is sent as "1".
		Intent intent = new Intent(getApplicationContext(), Add_New_Appoint.class);
		intent.putExtra("add_new_appoint_first", "1");
		intent.putExtra("add_new_appoint_name", listpa.get(position).PatientName);
		intent.putExtra("add_new_appoint_number", listpa.get(position).Tel);
		intent.putExtra("add_new_appoint_code", listpa.get(position).PatientCode);
		intent.putExtra("add_docotor_id", "");

		intent.putExtra("add_new_appoint_header_img", listpa.get(position).Image);
		startActivity(intent);
	}

	/**
	 * 获取 数据
	 */
	public void getData() {
		// The progress dialog shown here is closed by the callback on a network error and on error
		// codes -1 through 4.
		DialogUtil.showProgressDialog(this);
		initjson();
		// The same three values go into map and json, because the Signature added below is
		// computed from map alone.
		map.put("SearchType", "" + (current - 1));
		map.put("PageIndex", "1");
		map.put("SearchComon", edt_activity_show_search_ed.getText().toString().trim());
		json.addProperty("SearchType", "" + (current - 1));
		json.addProperty("PageIndex", "1");
		json.addProperty("SearchComon", edt_activity_show_search_ed.getText().toString().trim());
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Builders.Any.B any = Ion.with(getApplicationContext()).load("https://api.example/1.4.2/api/Patient/GetPatientList_1_1");
		Builders.Any.F future = (Builders.Any.F) any.setJsonObjectBody(json);
		future.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// On a request failure the progress dialog is closed and nothing else happens, so
				// the list keeps its previous contents.
				if (e != null) {
					DialogUtil.closeProgressDialog();
					return;
				}
				// ErrorCode selects the outcome: 0 means success, and codes -1 through 4 each show
				// the server's ErrorMessage as a toast.
				int code = result.get("ErrorCode").getAsInt();
				Log.d("resutlselect", result + "");
				switch (code) {
				case 0:
					DialogUtil.closeProgressDialog();
					Gson gson = new Gson();
					Type type = new TypeToken<Patient>() {
					}.getType();
					// The whole response is parsed as a Patient, and its patientList becomes
					// listpa. For example, with current = 2 the adapter receives the list together
					// with mode 1.
					Patient register = gson.fromJson(result, type);
					listpa = register.patientList;
					adapter_dialog.addrest(listpa, current - 1);
					break;
				case -1:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
					break;
				case 1:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
					break;
				case 2:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
					break;
				case 3:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
					break;
				case 4:
					DialogUtil.closeProgressDialog();
					ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
					break;

				default:
					break;
				}

			}
		});
	}
	/**
	 * Both lifecycle hooks report this screen to the analytics agent.
	 */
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
