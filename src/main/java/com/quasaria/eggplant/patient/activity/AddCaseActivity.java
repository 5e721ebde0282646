/*
 * Creates or edits a patient case: first visit or revisit, visit date, four free-text sections,
 * five tooth-position item sections and up to 20 images. onCreate resets the static state, then
 * loads it from the edited entity or reads the patient code, and registers a receiver for template
 * results. Other pages write section edits back through the static methods BeforeSelectText and
 * caseSelectlist, and onResume redraws them. Saving posts the signed case first, then uploads each
 * local image against the returned case code, and closes when the last upload answers.
 */
package com.quasaria.eggplant.patient.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.AddCase_Adapter;
import com.quasaria.eggplant.patient.entity.PatientDetailEntity;
import com.quasaria.eggplant.patient.entity.ToothPositionEntity;
import com.quasaria.eggplant.patient.model.activity.activity.Select_Case_Model_Activity;
import com.quasaria.eggplant.patient.model.activity.entity.CaseItemList;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ImageUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加/编辑病历：extra "patient"(CommonPatient) 新建，"case_item"(PatientDetailEntity) 编辑
 */
public class AddCaseActivity extends BaseActivity {
	/** 病历图片：本地路径或已上传图片的网址，与 bmplist 一一对应 */
	public static List<String> imagelist = new ArrayList<String>();
	/**
	 * Same order and length as imagelist; the entry is null for an image that is already a server
	 * URL and a decoded bitmap for a local file.
	 */
	public static List<Bitmap> bmplist = new ArrayList<Bitmap>();
	/** 主诉、现病史、既往史、医嘱 */
	private static final String[] TEXT_TYPES = { AddMains.CASE_MAINSUIT, AddMains.CASE_MEDICALHISTORY,
			AddMains.CASE_PASTHISTORY, AddMains.CASE_DOCTORADVICE };
	/**
	 * Display labels matching TEXT_TYPES index for index; addModel also matches template type
	 * names against them.
	 */
	private static final String[] TEXT_NAMES = { "主诉", "现病史", "既往史", "医嘱" };
	/**
	 * Static, in TEXT_TYPES order, so the static callbacks can write into it without an instance;
	 * onCreate replaces it each time.
	 */
	private static String[] texts = new String[4];
	/** 检查、X光检查、诊断、治疗计划、治疗，下标即 Type */
	private static final String[] ITEM_NAMES = { "检查", "X光检查", "诊断", "治疗计划", "治疗" };
	/**
	 * Five lists, one per ITEM_NAMES index; onCreate rebuilds them and caseSelectlist swaps in a
	 * whole list.
	 */
	private static List<List<ToothPositionEntity>> items = new ArrayList<List<ToothPositionEntity>>();

	private TextView[] tv_texts = new TextView[4];
	private TextView[] tv_items = new TextView[5];
	private TextView tv_add_case_type, tv_add_case_time;
	private AddCase_Adapter adapter;
	/**
	 * caseCode stays empty for a new case until the save response supplies one; caseType is "0"
	 * for a first visit and "1" for a revisit.
	 */
	private String caseCode = "", patientCode, caseType = "0";
	private boolean edit;
	/**
	 * Number of image uploads still waiting for an answer; the answer that brings it to zero
	 * finishes the save.
	 */
	private int uploads;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list comes from the template page; each entry is merged through addModel, then
			// the sections are redrawn once.
			List<CaseItemList> list = (List<CaseItemList>) intent.getSerializableExtra("case_list");
			if (list != null) {
				for (CaseItemList item : list) {
					addModel(item.TypeName, item.Content);
				}
				showSections();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_case);
		// The static lists outlive the activity, so they are emptied before loading; otherwise a
		// previous case's images would remain.
		imagelist.clear();
		bmplist.clear();
		texts = new String[] { "", "", "", "" };
		items.clear();
		for (int i = 0; i < ITEM_NAMES.length; i++) {
			items.add(new ArrayList<ToothPositionEntity>());
		}
		PatientDetailEntity entity = (PatientDetailEntity) getIntent().getSerializableExtra("case_item");
		String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Editing depends only on the "case_item" extra being present; a new case instead needs
		// the "patient" extra, whose PatientCode is read directly.
		edit = entity != null;
		if (edit) {
			caseCode = entity.CaseCode;
			patientCode = entity.PatientCode;
			// Any CaseType other than "1" is treated as a first visit.
			caseType = "1".equals(entity.CaseType) ? "1" : "0";
			// Only the leading 10 characters, the yyyy-MM-dd part, are kept; a shorter or missing
			// value keeps today's date.
			if (entity.VisitingTime != null && entity.VisitingTime.length() >= 10) {
				time = entity.VisitingTime.substring(0, 10);
			}
			texts = new String[] { text(entity.MainSuit), text(entity.MedicalHistory), text(entity.PastHistory),
					text(entity.DoctorAdvice) };
			if (entity.CaseItemList != null) {
				for (ToothPositionEntity item : entity.CaseItemList) {
					// Item Type "0" to "4" picks the section; any other value drops the item.
					int type = Arrays.asList("0", "1", "2", "3", "4").indexOf(item.Type);
					if (type >= 0) {
						items.get(type).add(item);
					}
				}
			}
			if (entity.CaseImage != null && !"".equals(entity.CaseImage)) {
				// Saved images arrive as one comma-separated string of URLs; each gets a null
				// bitmap so both lists stay aligned.
				for (String url : entity.CaseImage.split(",")) {
					imagelist.add(url);
					bmplist.add(null);
				}
			}
		} else {
			patientCode = ((CommonPatient) getIntent().getSerializableExtra("patient")).PatientCode;
		}
		initHeader();
		initWidget();
		// The date is set only after initWidget has found the time view.
		tv_add_case_time.setText(time);
		setWidgetState();
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// don't reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter("add_broadcast"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter("add_broadcast"));
		}
	}

	/**
	 * Turns null into an empty string for display and for request values.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.add_case_title));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		int[] textIds = { R.id.tv_add_case_mainsuit, R.id.tv_add_case_medicalhistory, R.id.tv_add_case_pasthistory,
				R.id.tv_add_case_doctoradvice };
		int[] itemIds = { R.id.tv_add_case_check, R.id.tv_add_case_xlight, R.id.tv_add_case_diagnose,
				R.id.tv_add_case_plan, R.id.tv_add_case_treat };
		for (int i = 0; i < textIds.length; i++) {
			tv_texts[i] = (TextView) findViewById(textIds[i]);
			tv_texts[i].setOnClickListener(this);
		}
		for (int i = 0; i < itemIds.length; i++) {
			tv_items[i] = (TextView) findViewById(itemIds[i]);
			tv_items[i].setOnClickListener(this);
		}
		tv_add_case_type = (TextView) findViewById(R.id.tv_add_case_type);
		tv_add_case_time = (TextView) findViewById(R.id.tv_add_case_time);
		adapter = new AddCase_Adapter(this);
		((NoScrollView) findViewById(R.id.gv_add_case)).setAdapter(adapter);
	}

	@Override
	public void setWidgetState() {
		tv_add_case_type.setOnClickListener(this);
		tv_add_case_time.setOnClickListener(this);
		findViewById(R.id.tv_add_case_model).setOnClickListener(this);
		// The adapter is handed the shared static image lists.
		adapter.addrest(imagelist, bmplist, "0");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redrawing here picks up text and item changes that the editor pages wrote into the
		// static fields while this page was in the background.
		showSections();
	}

	/**
	 * 显示各栏内容；牙位条目按 PatientDetailsActivity 的方式逐行显示
	 */
	private void showSections() {
		tv_add_case_type.setText("1".equals(caseType) ? "复诊" : "初诊");
		for (int i = 0; i < tv_texts.length; i++) {
			tv_texts[i].setText(TEXT_NAMES[i] + "：" + texts[i]);
		}
		for (int i = 0; i < tv_items.length; i++) {
			String str = "";
			for (ToothPositionEntity item : items.get(i)) {
				// TeethStyle is used when non-empty, otherwise ToothPlace, with the content
				// directly after it; each entry starts on a new line, so place A with content B
				// shows as 检查： followed by a line AB.
				String place = item.getTeethStyle() == null || "".equals(item.getTeethStyle()) ? item.getToothPlace() : item.getTeethStyle();
				str = str + "\n" + text(place) + text(item.getContent());
			}
			tv_items[i].setText(ITEM_NAMES[i] + "：" + str);
		}
	}

	/**
	 * 模板的一项：文字栏替换，牙位栏追加；模板中为空的栏不加
	 */
	private void addModel(String typeName, String content) {
		// Blank or null template content is skipped, so an empty template field never clears a
		// section.
		if ("".equals(text(content).trim())) {
			return;
		}
		// A type name is looked up among the text labels first; a name matching neither list is
		// ignored.
		int text = Arrays.asList(TEXT_NAMES).indexOf(typeName);
		int item = Arrays.asList(ITEM_NAMES).indexOf(typeName);
		if (text >= 0) {
			texts[text] = text(content);
		} else if (item >= 0) {
			ToothPositionEntity entity = new ToothPositionEntity();
			entity.setType("" + item);
			entity.setContent(content);
			items.get(item).add(entity);
		}
	}

	/**
	 * AddMains 保存后回调
	 */
	public static void BeforeSelectText(String text, String caseType) {
		// caseType is one of the AddMains section constants; an unknown one is ignored.
		int index = Arrays.asList(TEXT_TYPES).indexOf(caseType);
		if (index >= 0) {
			texts[index] = text;
		}
	}

	/**
	 * PatientAddCheckActivity 保存后回调，替换该栏的牙位条目
	 */
	public static void caseSelectlist(String type, List<ToothPositionEntity> list) {
		// type must be a section index from "0" to "4"; the incoming list is copied, so later
		// changes by the caller don't reach this page.
		int index = Integer.valueOf(type);
		items.set(index, new ArrayList<ToothPositionEntity>(list));
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the section arrays before the id switch, so a
		// section click opens its editor with the current content.
		for (int i = 0; i < tv_texts.length; i++) {
			if (v == tv_texts[i]) {
				Intent intent = new Intent(this, AddMains.class);
				intent.putExtra(AddMains.CASE_TYPE, TEXT_TYPES[i]);
				intent.putExtra(AddMains.CASE_MAINSUIT_TEXT, texts[i]);
				startActivity(intent);
			}
		}
		for (int i = 0; i < tv_items.length; i++) {
			if (v == tv_items[i]) {
				Intent intent = new Intent(this, PatientAddCheckActivity.class);
				intent.putExtra(PatientAddCheckActivity.CASE_TYPE, "" + i);
				// The editor gets a copy, so its changes come back only through caseSelectlist.
				intent.putExtra(PatientAddCheckActivity.EDITTEXT_LIST, new ArrayList<ToothPositionEntity>(items.get(i)));
				startActivity(intent);
			}
		}
		switch (v.getId()) {
		case R.id.tv_add_case_type:
			// Each tap toggles between first visit and revisit.
			caseType = "1".equals(caseType) ? "0" : "1";
			showSections();
			break;
		case R.id.tv_add_case_time:
			Calendar calendar = Calendar.getInstance();
			// The picker opens on today, not on the date currently shown.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The picker's month is zero-based, hence +1; %02d pads, so month index 0 and
					// day 5 give -01-05.
					tv_add_case_time.setText(String.format("%d-%02d-%02d", year, month + 1, day));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
			break;
		// 选择病历模板，结果以广播 add_broadcast 返回
		case R.id.tv_add_case_model:
			Intent intent = new Intent(this, Select_Case_Model_Activity.class);
			intent.putExtra(Select_Case_Model_Activity.SELECT_CASE_TYPE, 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 2000 拍照（路径存在 pilish_case_cammer），2001 相册多选（"data"）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		List<String> paths = new ArrayList<String>();
		if (requestCode == 2000) {
			// The camera request reads the photo path kept in preferences under
			// PULISH_CASE_CAMMER.
			paths.add(PreferencesUtil.getPreferences(Constant.PULISH_CASE_CAMMER, "", getApplicationContext()));
		} else if (requestCode == 2001 && data != null && data.getStringArrayListExtra("data") != null) {
			paths.addAll(data.getStringArrayListExtra("data"));
		}
		for (String path : paths) {
			// Images are capped at 20: with 18 present and 5 picked, only the first 2 are kept.
			if (imagelist.size() < 20) {
				imagelist.add(path);
				bmplist.add(ImageUtil.convertBitmap(path, 720f));
			}
		}
		adapter.addrest(imagelist, bmplist, "0");
	}

	/**
	 * 保存病历，再逐张上传新拍/新选的图片
	 */
	private void getData() {
		showProgressDialog(this);
		initjson();
		String[] keys = { "CaseCode", "PatientCode", "CaseType", "VisitingTime", "MainSuit", "MedicalHistory",
				"PastHistory", "DoctorAdvice", "CaseImage" };
		// Images already on the server go back as a comma-joined CaseImage; local files are
		// uploaded only after the case is saved.
		String urls = "";
		final List<File> files = new ArrayList<File>();
		for (String path : imagelist) {
			if (path.startsWith("http")) {
				urls = urls + ("".equals(urls) ? "" : ",") + path;
			} else {
				files.add(new File(path));
			}
		}
		String[] values = { caseCode, patientCode, caseType, tv_add_case_time.getText().toString(), texts[0], texts[1],
				texts[2], texts[3], urls };
		for (int i = 0; i < keys.length; i++) {
			// Each field goes into both the signature map and the JSON body, with null sent as an
			// empty string.
			map.put(keys[i], text(values[i]));
			json.addProperty(keys[i], text(values[i]));
		}
		// 牙位条目：json 为数组，签名 map 中按字段名(字母序)+值拼接
		JsonArray all = new JsonArray();
		String list = "";
		// Entries are written section by section, in index order.
		for (List<ToothPositionEntity> section : items) {
			for (ToothPositionEntity item : section) {
				JsonObject entry = new JsonObject();
				// Name/value pairs in fixed order; the signature string gets each name followed by
				// its value, so content B, empty style, place A and type 0 add
				// ContentBTeethStyleToothPlaceAType0.
				String[] fields = { "Content", text(item.Content), "TeethStyle", text(item.TeethStyle), "ToothPlace",
						text(item.ToothPlace), "Type", text(item.Type) };
				for (int i = 0; i < fields.length; i += 2) {
					entry.addProperty(fields[i], fields[i + 1]);
					list = list + fields[i] + fields[i + 1];
				}
				all.add(entry);
			}
		}
		map.put("CaseItemList", list);
		json.add("CaseItemList", all);
		// The signature is computed after every map entry is in place; a field added later would
		// not be covered.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this).load(Constant.SERVICE_URL + Constant.ServiceConstant.POST_ADD_UPDATA_CASE)
				.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							// A failed request only closes the dialog.
							closeProgressDialog();
							return;
						}
						int code = result.get("ErrorCode").getAsInt();
						if (code != 0) {
							closeProgressDialog();
							// A non-zero ErrorCode is handed to RrsultCode.Getcode.
							RrsultCode.Getcode(code, AddCaseActivity.this, result);
							return;
						}
						if (result.has("CaseCode") && !result.get("CaseCode").isJsonNull()) {
							// A new case gets its code only here; the uploads and close() use it.
							caseCode = result.get("CaseCode").getAsString();
						}
						// The counter is set before any upload starts; with no local files the
						// save finishes at once.
						uploads = files.size();
						if (uploads == 0) {
							saved();
						}
						for (File file : files) {
							upload(file);
						}
					}
				});
	}

	private void upload(File file) {
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		// The text after the last dot, lowercased, sets the MIME type, with jpg mapped to jpeg:
		// photo.JPG gives image/jpeg and a.png gives image/png.
		String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
		// Each upload is signed separately from a fresh nonce and timestamp, with the account
		// fields read from preferences.
		Ion.with(this).load(Constant.SERVICE_URL + Constant.ServiceConstant.POST_ADD_CASE_PHOTO)
				.setMultipartParameter("CaseCode", caseCode)
				.setMultipartParameter("AccessToken", PreferencesUtil.getPreferences("user_token", "", getApplicationContext()))
				.setMultipartParameter("UID", PreferencesUtil.getPreferences("user_uid", "", getApplicationContext()))
				.setMultipartParameter("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", getApplicationContext()))
				.setMultipartParameter("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", getApplicationContext()))
				.setMultipartParameter("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", getApplicationContext()))
				.setMultipartParameter("Signature", EncryptUtil.getSign(Nonce, Timestamp))
				.setMultipartParameter("Nonce", Nonce).setMultipartParameter("Timestamp", Timestamp)
				.setMultipartParameter("ToKenType", "0")
				.setMultipartFile("Attachment", "image/" + ("jpg".equals(suffix) ? "jpeg" : suffix), file)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A failed upload shows a toast but still counts down, so the page still
						// closes.
						if (e != null || result.get("ErrorCode").getAsInt() != 0) {
							ToastUtils.show(getApplicationContext(), "图片上传失败");
						}
						// Only the callback that brings the counter to zero calls saved().
						if (--uploads == 0) {
							saved();
						}
					}
				});
	}

	private void saved() {
		closeProgressDialog();
		ToastUtils.show(getApplicationContext(), "保存病历成功");
		close();
	}

	/**
	 * 编辑时打开本页的病历详情已关闭，返回时重新打开
	 */
	private void close() {
		// Editing reopens the case details with the current case code before finishing; a new case
		// just finishes.
		if (edit) {
			Intent intent = new Intent(this, PatientDetailsActivity.class);
			intent.putExtra(PatientDetailsActivity.DETAIL_PATIENT, caseCode);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so it takes the same path as the header's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(receiver);
	}
}
