/*
 * Lets the user pick patients to add to a group. It pages through the doctor's patient list from
 * GetPatientList_1_1, hides patients already passed in as commonPatients, and on save hands the
 * chosen ones back to the group screen. Pages accumulate in commonPatientAll, and after each page
 * the whole accumulated list is given to the adapter. Ticked rows are read from shared preferences
 * stored under "patient_statue" plus the row index, each holding a patient code; initHeader blanks
 * those slots when the screen opens. The "code" extra decides whether the result goes to
 * EditGroupingActivity ("edit") or to NewGroppingActivity.
 */
package com.quasaria.eggplant.patient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.adapter.SelectPaitentAdapter;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupingPatient extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private HorizontalListView lv_group_patient;
	private EditText et_new_appoint_selete_serch;
	private TextView tv_activity_show_search;
	private XListView lv_patient_select_list;
	private FrameLayout fl_selete_layout;
	private SelectPaitentAdapter selectPaitentAdapter;
	/**
	 * Intent extra compared with "edit" on save to choose which group screen receives the
	 * selection.
	 */
	private String code;
	/**
	 * 1-based page number sent as PageIndex. onLoadMore raises it, and a failed request lowers it
	 * again so the same page can be retried.
	 */
	private int PageIndex = 1;
	private List<CommonPatient> selectPatient = new ArrayList<CommonPatient>();
	private String detail_fragment_current = "0";
	/**
	 * Holds only the most recent page; onLoadMore uses its size to tell whether another page may
	 * exist.
	 */
	List<CommonPatient> listpa = new ArrayList<CommonPatient>();
	/**
	 * All pages loaded since the last reset, minus existing group members. Row indices into this
	 * list match the patient_statue preference keys.
	 */
	List<CommonPatient> commonPatientAll = new ArrayList<CommonPatient>();
	List<CommonPatient> commonPatientAll1 = new ArrayList<CommonPatient>();
	/**
	 * Patients already in the group, passed in by the caller. They are filtered out of the results
	 * and added to the saved selection.
	 */
	List<CommonPatient> commonPatients;
	private int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouping_patient);
		//友盟更新
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		//友盟推消息统计
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		code = getIntent().getStringExtra("code");
		commonPatients = (List<CommonPatient>) getIntent().getSerializableExtra("commonPatients");
		initHeader();
		initWidget();
		setWidgetState();
		getData();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle("添加成员");
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取对号点击的患者
				for (int i = 0; i < commonPatientAll.size(); i++) {
					String statue = PreferencesUtil
							.getPreferences("patient_statue" + i,
									"",
									getApplicationContext());
					if (!statue.equals("") && commonPatientAll.get(i).PatientCode.equals(statue)) {
						selectPatient.add(commonPatientAll.get(i));
					}
				}
				// Existing members are appended after the new picks, so the receiving screen gets
				// the whole group. The toast appears only when there are neither picks nor
				// existing members.
				selectPatient.addAll(commonPatients);
			
				if (selectPatient.size()>0) {
					if (code.equals("edit")) {
						
						EditGroupingActivity.BeforeSelectPatient(selectPatient);
						finish();
					}else {
						NewGroppingActivity.BeforeSelectPatient(selectPatient);
						finish();
					}
				}else {
					ToastUtils.show(getApplicationContext(), "请选择患者");
				}

			}
		}, "保存");
		
			
			// Clears the first 200 selection slots so ticks from an earlier visit don't count as
			// picks. The save loop reads the same keys by row index.
			for (int i = 0; i < 200; i++) {
				PreferencesUtil.putPreferences(
						"patient_statue" + i,
						"",
						getApplicationContext());
			}
		
	}

	@Override
	public void initWidget() {
		lv_group_patient = (HorizontalListView) findViewById(R.id.lv_group_patient);
		et_new_appoint_selete_serch = (EditText) findViewById(R.id.et_new_appoint_selete_serch);
		tv_activity_show_search = (TextView) findViewById(R.id.tv_activity_show_search);
		lv_patient_select_list = (XListView) findViewById(R.id.lv_patient_select_list);
		selectPaitentAdapter = new SelectPaitentAdapter(this);
		lv_patient_select_list.setAdapter(selectPaitentAdapter);
		lv_patient_select_list.setOnItemClickListener(this);
		lv_patient_select_list.setPullLoadEnable(true);
		lv_patient_select_list.setPullRefreshEnable(true);
		lv_patient_select_list.setXListViewListener(this);
	}

	@Override
	public void setWidgetState() {
		tv_activity_show_search.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_show_search:
			// A new search starts from page 1 with an empty accumulated list and sends the current
			// search-box text as SearchComon.
			commonPatientAll.clear();
			PageIndex = 1;
			getData();
			break;

		default:
			break;
		}
	}

	private void getData() {
		// 显示进度条
		DialogUtil.showProgressDialog(this);
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		JsonObject json = new JsonObject();
		json.addProperty("ToKenType", 0);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		json.addProperty("SearchType", 2);
		json.addProperty("PageIndex", PageIndex);
		json.addProperty("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", this));
		json.addProperty("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", this));
		json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "",getApplicationContext()));
		// This page size of 20 is the threshold that onLoadMore compares against.
		json.addProperty("PageSize", 20);
		json.addProperty("SearchComon", et_new_appoint_selete_serch.getText().toString().trim());
		json.addProperty("AccessToken", PreferencesUtil.getPreferences("user_token", "", getApplicationContext()));
		json.addProperty("HospitalCode",PreferencesUtil.getPreferences("user_hoscode", "",getApplicationContext()));
		Ion.with(getApplicationContext()).load("https://api.example/1.4.2/api/Patient/GetPatientList_1_1")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							// 关闭进度条
							DialogUtil.closeProgressDialog();
							// Undoes the increment made by onLoadMore, so the next pull asks for
							// the same page again. Page 1 is never lowered.
							if (PageIndex > 1) {
								PageIndex--;
							}
						} else {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								// 关闭进度条
								DialogUtil.closeProgressDialog();
								Gson gson = new Gson();
								Type type = new TypeToken<Patient>() {
								}.getType();
								Patient register = gson.fromJson(result, type);
								listpa = register.patientList;
								// Each page is appended, then the whole list is filtered and
								// passed to addrest. With 20 per page, page 3 holds up to 60 rows
								// before filtering.
								commonPatientAll.addAll(listpa);
						
									// Drops any loaded patient whose PatientCode matches an
									// existing group member.
									for (int i = 0; i < commonPatients.size(); i++) {
										for (int j = 0; j < commonPatientAll.size(); j++) {
											if (commonPatients.get(i).getPatientCode().equals(commonPatientAll.get(j).getPatientCode())) {
												Log.d("hhhhhhhh",commonPatients.get(i).getPatientCode()+"==="+commonPatientAll.get(j).getPatientCode());
												commonPatientAll.remove(j);
											}
											
										}
									}
								

								
								selectPaitentAdapter.addrest(commonPatientAll);

								break;
							case 1:
								// 关闭进度条
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case 2:
								// 关闭进度条
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case 3:
								// 关闭进度条
								DialogUtil.closeProgressDialog();

								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case 4:
								// 关闭进度条
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
								break;
							case -1:
								// 关闭进度条
								DialogUtil.closeProgressDialog();
								ToastUtils.show(getApplicationContext(), result
										.get("ErrorMessage").getAsString());
							}
							// Any non-zero code, listed or not, rolls PageIndex back in the same
							// way as a network error.
							if (code != 0 && PageIndex > 1) {
								PageIndex--;
							}

						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Resets to the first page. Both listpa and commonPatientAll are cleared before reloading.
	 */
	@Override
	public void onRefresh() {
		listpa.clear();
		commonPatientAll.clear();
		PageIndex = 1;
		getData();

	}

	@Override
	public void onLoadMore() {
		// A page shorter than 20 rows is taken as the last one, so no further request is sent. For
		// example, 13 rows on page 2 stops paging at page 2.
		if (listpa.size() >= 20) {
			PageIndex++;
			getData();
		}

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
