/*
 * Shows a patient screen with three tabs, each backed by a DetailFragment page in a ViewPager,
 * plus a full-screen search dialog and a link to a grouping screen. The selected index
 * selece_current is shared state: tab clicks, page swipes and onResume all pass through
 * setTextBackground so the tab colors match the pager. The same index is sent as SearchType when
 * searching. The search dialog collects text and checks the token through UpdataTokenUtil, and
 * getData then posts a signed JSON request with Ion. Results fill listpa and the dialog's adapter,
 * and tapping a row opens PatientInfoActivity with that patient's fields.
 */
package com.quasaria.eggplant.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.adapter.Adapter_Show_Dialog;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.appointment.fragment.DetailFragment;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.activity.GroppingActivity;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Patient_fragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ImageView iv_fragment_patient_false;
	private TextView tv_new_appoint_receent, tv_new_appoint_receent_background,
			tv_new_appoint_receent_new,tv_new_appoint_receent_background_new, tv_new_appoint_name, tv_new_appoint_name_background;

	private ViewPager vp_new_appoint_notice_advertis_photo;
	TabPageIndicatorAdapter pageradapter;
	/**
	 * Holds the most recent fragment built by the pager adapter's getItem.
	 */
	DetailFragment bufferFragment;
	public final static String NEW_APP_CURRENT = "new_app_current";
	/**
	 * Passed unchanged to every page as its detail_fragment_type argument.
	 */
	private String new_app_surrent = "1";

	public static final int NEW_SELETOR_BACKGROUND = Color.parseColor("#58207d");
	public static final int NEW_NOT_SELECTOR_BACKGROUND = Color.parseColor("#FFFFFF");
	public static final int NEW_NOT_SGREY_BACKGROUND = Color.parseColor("#929292");


	/**
	 * Tab titles; its size is the page count returned by getCount, so the three entries added in
	 * onCreateView give three pages.
	 */
	private List<String> list = new ArrayList<String>();
	private int current = 0;
	private ImageView tv_new_appoint_serch;
	private Dialog dialog;
	private TextView tv_activity_show_search;// 搜索
	private EditText edt_activity_show_search_ed;// 搜索框
	private ListView lv_show_dialog_search;
	private Adapter_Show_Dialog adapter_dialog;
	/**
	 * Patients from the last successful search; PatientDetail reads rows by list view position, so
	 * it has to match what adapter_dialog shows.
	 */
	List<CommonPatient> listpa = new ArrayList<CommonPatient>();
	/**
	 * Screen size in pixels, set in onActivityCreated and used to make the search dialog cover the
	 * full display.
	 */
	private int height;
	private int width;
	/**
	 * Index of the selected tab and page, 0 to 2; it is also the SearchType value and the mode
	 * passed to the adapter with results.
	 */
	private int selece_current=0;
	private ImageView iv_dialog_return;
	private LinearLayout main_bottom;
	private RelativeLayout ll_appoint_fenzu;// 分组
	private boolean isexit = true;
	private int time = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The titles must exist before the adapter is set in onActivityCreated, because getCount
		// reads this list.
		list.add("最近就诊");
		list.add("最近添加");
		list.add("姓名");

		return inflater.inflate(R.layout.fragment_patient, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Display metrics are read once here for ShowSearchDialog to size its window, and they are
		// not refreshed later.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 宽度（PX）
		height = metric.heightPixels; // 高度（PX）
		iv_fragment_patient_false = (ImageView) getView().findViewById(
				R.id.iv_fragment_patient_false);
		tv_new_appoint_serch = (ImageView) getView().findViewById(
				R.id.tv_new_appoint_serch);
		tv_new_appoint_receent = (TextView) getView().findViewById(
				R.id.tv_new_appoint_receent);
		tv_new_appoint_receent_background = (TextView) getView()
				.findViewById(R.id.tv_new_appoint_receent_background);
		tv_new_appoint_receent_new = (TextView) getView().findViewById(
				R.id.tv_new_appoint_receent_new);
		tv_new_appoint_receent_background_new = (TextView) getView()
				.findViewById(R.id.tv_new_appoint_receent_background_new);
		tv_new_appoint_name = (TextView) getView().findViewById(
				R.id.tv_new_appoint_name);
		tv_new_appoint_name_background = (TextView) getView().findViewById(
				R.id.tv_new_appoint_name_background);
		vp_new_appoint_notice_advertis_photo = (ViewPager) getView()
				.findViewById(R.id.vp_new_appoint_notice_advertis_photo);
		// The adapter uses the child FragmentManager, so page fragments belong to this fragment.
		pageradapter = new TabPageIndicatorAdapter(getChildFragmentManager());
		vp_new_appoint_notice_advertis_photo.setAdapter(pageradapter);
		
		ll_appoint_fenzu = (RelativeLayout) getView().findViewById(R.id.ll_appoint_fenzu);
		
		
		timer = new Timer();
		initHeader();
		// Runs after every view is found, because it registers listeners on those views and sets
		// the initial tab colors.
		setWidgetState();
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {

	}

	@Override
	public void setWidgetState() {
		tv_new_appoint_receent.setOnClickListener(this);
		tv_new_appoint_receent_new.setOnClickListener(this);
		tv_new_appoint_name.setOnClickListener(this);
		vp_new_appoint_notice_advertis_photo.setOnPageChangeListener(this);
		tv_new_appoint_serch.setOnClickListener(this);
		// Text colors start on tab 0, the pager's first page; the underlines are not set here but
		// by setTextBackground in onResume.
		tv_new_appoint_receent.setTextColor(NEW_SELETOR_BACKGROUND);
		tv_new_appoint_receent_new.setTextColor(NEW_NOT_SGREY_BACKGROUND);
		tv_new_appoint_name.setTextColor(NEW_NOT_SGREY_BACKGROUND);
		ll_appoint_fenzu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_show_search:// 搜索按钮

			// The EditText belongs to the search dialog, so this case can only come from a dialog
			// that ShowSearchDialog has built.
			String string = edt_activity_show_search_ed.getText().toString()
					.trim();
			if (string != null && !string.equals("")) {
				// The request is not sent directly: getData runs from the listener given to
				// UpdataTokenUtil, and IsTokenEfficacy decides when that listener is invoked.
				UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();

				updataTokenUtil
						.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

							@Override
							public String UpdataToken(String toke) {
								getData();
								return toke;
							}
						});
				updataTokenUtil.IsTokenEfficacy(getActivity());

			} else {
				// Empty or blank input shows a toast and sends no request.
				ToastUtils.show(getActivity(), "请输入内容");
			}

			break;
		case R.id.tv_new_appoint_serch:// 搜索按钮
			ShowSearchDialog();
			break;
		case R.id.ll_appoint_fenzu://分组按钮
			Intent intent = new Intent(getActivity(), GroppingActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_new_appoint_receent:
			// Each tab sets the shared index, recolors at once, then moves the pager. If the page
			// actually changes, onPageSelected recolors again and rebuilds the pages. For example,
			// tapping the name tab sets 2, marks index 2 selected, and moves the pager to page 2.
			selece_current=0;
			setTextBackground(selece_current);
			vp_new_appoint_notice_advertis_photo.setCurrentItem(selece_current);
			break;
		case R.id.tv_new_appoint_receent_new:
			selece_current=1;
			setTextBackground(selece_current);
			vp_new_appoint_notice_advertis_photo.setCurrentItem(selece_current);
			break;
		case R.id.tv_new_appoint_name:
			 selece_current=2;
			setTextBackground(selece_current);
			vp_new_appoint_notice_advertis_photo.setCurrentItem(selece_current);
			break;
		case R.id.iv_dialog_return:// 搜索框返回按钮
			// dialog refers to the one created by the latest ShowSearchDialog call.
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置字体颜色和底部背景的选中与未选中
	 * 
	 * */
	public void setTextBackground(int surrent) {
		// Exactly one tab gets NEW_SELETOR_BACKGROUND for both its text and its underline, while
		// the other two get grey text and a white underline. Values outside 0 to 2 leave every
		// color unchanged.
		switch (surrent) {
		case 0:
			tv_new_appoint_receent_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			tv_new_appoint_receent_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_new_appoint_name_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			 tv_new_appoint_receent.setTextColor(NEW_SELETOR_BACKGROUND);
				tv_new_appoint_receent_new.setTextColor(NEW_NOT_SGREY_BACKGROUND);
				tv_new_appoint_name.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			break;

		case 1:
			tv_new_appoint_receent_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_new_appoint_receent_background_new.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			tv_new_appoint_name_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_new_appoint_receent.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			tv_new_appoint_receent_new.setTextColor(NEW_SELETOR_BACKGROUND);
			tv_new_appoint_name.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			break;
		case 2:
			tv_new_appoint_receent_background.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_new_appoint_receent_background_new.setBackgroundColor(NEW_NOT_SELECTOR_BACKGROUND);
			tv_new_appoint_name_background.setBackgroundColor(NEW_SELETOR_BACKGROUND);
			tv_new_appoint_receent.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			tv_new_appoint_receent_new.setTextColor(NEW_NOT_SGREY_BACKGROUND);
			tv_new_appoint_name.setTextColor(NEW_SELETOR_BACKGROUND);
			break;

		default:
			break;
		}
	}

	/**
	 * 点击搜索按钮弹出对话框
	 * 
	 * */
	public void ShowSearchDialog() {
		// A new dialog and content view are built on each call, so the view fields below always
		// refer to the latest dialog.
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.show_serch_dialog, null);
		tv_activity_show_search = (TextView) view
				.findViewById(R.id.tv_activity_show_search);
		edt_activity_show_search_ed = (EditText) view
				.findViewById(R.id.edt_activity_show_search_ed);
		lv_show_dialog_search = (ListView) view
				.findViewById(R.id.lv_show_dialog_search);

		iv_dialog_return = (ImageView) view.findViewById(R.id.iv_dialog_return);
		adapter_dialog = new Adapter_Show_Dialog(getActivity());
		lv_show_dialog_search.setAdapter(adapter_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Top-left gravity with zero offsets and the stored pixel size together make the dialog
		// cover the whole display.
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		lp.x = 0;
		lp.y = 0;
		lp.width = width;
		lp.height = height;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view, new LinearLayout.LayoutParams(width, height));
		dialog.show();
		edt_activity_show_search_ed.setFocusable(true);
		edt_activity_show_search_ed.setFocusableInTouchMode(true);
		edt_activity_show_search_ed.setTextColor(getResources().getColor(
				R.color.black));
		lv_show_dialog_search
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Navigation happens before dismissing; position indexes listpa, which
						// holds the rows from the latest search.
						PatientDetail(position);// 跳转界面
						dialog.dismiss();
					}
				});
		tv_activity_show_search.setOnClickListener(this);
		iv_dialog_return.setOnClickListener(this);
		// The keyboard is requested 200 ms later, after dialog.show() has attached the window.
		// Without the delay, showSoftInput can run before the EditText has focus in a visible
		// window. run() executes on the Timer thread, so it posts the call to the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				edt_activity_show_search_ed.post(new Runnable() {
					@Override
					public void run() {
						showKeyboard(edt_activity_show_search_ed);
					}
				});
			}
		}, 200);
	}

	public void showKeyboard(EditText view) {
		// A null view is ignored; focus is requested first because showSoftInput acts on the
		// focused view.
		if (view != null) {
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	/**
	 * 新增患者
	 * */
	public void NewPatient() {
		Intent intent = new Intent(getActivity(), NewPatientActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores tab colors from selece_current each time the fragment resumes, which also sets
		// the underlines that setWidgetState leaves untouched.
		setTextBackground(selece_current);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	@Override
	public void onPageSelected(int position) {
		// Keeps the shared index in step with swipes, so a later search uses the visible tab as
		// its SearchType.
		selece_current=position;
		setTextBackground(position);
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and recreate
		// its page fragments, so each page change yields new DetailFragment instances.
		pageradapter.notifyDataSetChanged();
	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	/**
	 * Pager adapter that creates a fresh DetailFragment for each page; FragmentStatePagerAdapter
	 * keeps only saved state for pages out of range.
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			bufferFragment = new DetailFragment();
			Bundle bundle = new Bundle();
			// Arguments are strings: position 2 becomes "2", and the type is new_app_surrent,
			// which is "1".
			bundle.putString("detail_fragment_current", position + "");
			bundle.putString("detail_fragment_type", new_app_surrent + "");
			bufferFragment.setArguments(bundle);
			return bufferFragment;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			getItem(position);
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every existing page as stale whenever notifyDataSetChanged runs.
			return POSITION_NONE;
		}
	}

	private Timer timer;

	public void getData() {
		edt_activity_show_search_ed.getText().toString().trim();

		initjson();
		// map feeds only the signature and json is the request body. Both get the same four keys,
		// but PageSize is the string "20" in map and the number 20 in json.
		map.put("SearchType", selece_current+"");
		map.put("PageIndex", "1");
		map.put("PageSize", "20");
		map.put("SearchComon",edt_activity_show_search_ed.getText().toString().trim());
		
		json.addProperty("SearchType", selece_current+"");
		json.addProperty("PageIndex", "1");
		json.addProperty("PageSize", 20);
		json.addProperty("SearchComon",edt_activity_show_search_ed.getText().toString().trim());
		
		// The signature is computed from map alone after all four keys are set, so the Signature
		// value is not part of its own input.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getActivity()).load("https://api.clinic.example/1.4.2/api/Patient/GetPatientList_1_1")
        .setJsonObjectBody(json).asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// On a transport error only the progress dialog is closed, and listpa and the
				// adapter keep their previous rows.
				if (e!=null) {
					DialogUtil.closeProgressDialog();
				}else{
					// ErrorCode 0 parses the whole response into Patient and replaces listpa.
					// Codes -1 through 4 go to RrsultCode.Getcode, and any other code matches no
					// case.
					int resultcode = result.get("ErrorCode").getAsInt();
					switch (resultcode) {
					case 0:
						DialogUtil.closeProgressDialog();
						Gson gson =new Gson();
						Type type = new TypeToken<Patient>(){}.getType();
						Patient register= gson.fromJson(result, type);
						listpa=register.patientList;
						// The adapter receives the new list together with the tab index that this
						// search used.
						adapter_dialog.addrest(listpa, selece_current);

						break;
					case -1:
					case 1:
					case 4:
					case 2:
					case 3:
						RrsultCode.Getcode(resultcode, getActivity(), result);
						break;
					}	
				}
			}
		});
	}

	/**
	 * 跳转患者详情
	 * 
	 * */
	public void PatientDetail(final int position) {
		// Each extra copies a field of the chosen patient; position must lie within listpa, since
		// the list rows come from the list passed to addrest.
		Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
		intent.putExtra("case_fragment_code", listpa.get(position).PatientCode);
		intent.putExtra("patient_fragment_name",
				listpa.get(position).PatientName);
		intent.putExtra("head_fragment_image", listpa.get(position).Image);
		intent.putExtra("patient_fragment_number_phone",
				listpa.get(position).Tel);
		 intent.putExtra("case_fragment_code",
				 listpa.get(position).PatientCode);
		intent.putExtra("patient_fragment_id",
				 listpa.get(position).Id);
		startActivity(intent);
	}
}
