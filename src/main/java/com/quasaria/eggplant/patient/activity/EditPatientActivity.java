/*
 * Edits an existing patient with the form inherited from NewPatientActivity, filled from intent
 * extras. initWidget runs the parent setup, then finds the form views again and fills them and the
 * group list select1. The header's save button checks name and phone and calls getData, which
 * posts the signed edit request. The back key, the header's left image and a successful save all
 * leave through info(), which reopens PatientInfoActivity for this patient.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑患者：NewPatientActivity 的表单，用传入的患者信息预填，保存到 EditPatient。
 * 分组标签由 SettingGroupActivity 通过继承来的 BeforeRegister 写回 select1。
 */
public class EditPatientActivity extends NewPatientActivity {
	/**
	 * This class's own references to the inherited form views, found again in initWidget.
	 */
	private EditText et_newpatient_name, et_newpatient_phone, et_newpatient_telphone;
	private TextView tv_newpatient_birthday, tv_newpatient_sex;
	/**
	 * Identify the patient; both come from extras and go into the save request and into info().
	 */
	private String Id, PatientCode;

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.edit_patient_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				info();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_newpatient_name.getText().toString().trim();
				String phone = et_newpatient_phone.getText().toString().trim();
				// Length counts trimmed characters, 2 to 20 inclusive, so 1 or 21 characters are
				// rejected.
				if (name.length() > 20 || name.length() < 2) {
					ToastUtils.show(EditPatientActivity.this, "患者姓名2-20字符");
				} else if (!"".equals(phone) && !PhoneNumber.isMobileNum(phone)) {
					ToastUtils.show(EditPatientActivity.this, "手机号错误");
				} else {
					getData(name, phone);
				}
			}
		}, "保存");
	}

	/**
	 * 用传入的患者信息预填表单
	 */
	@Override
	public void initWidget() {
		super.initWidget();
		et_newpatient_name = (EditText) findViewById(R.id.et_newpatient_name);
		et_newpatient_phone = (EditText) findViewById(R.id.et_newpatient_phone);
		et_newpatient_telphone = (EditText) findViewById(R.id.et_newpatient_telphone);
		tv_newpatient_birthday = (TextView) findViewById(R.id.tv_newpatient_birthday);
		tv_newpatient_sex = (TextView) findViewById(R.id.tv_newpatient_sex);
		Intent intent = getIntent();
		Id = intent.getStringExtra("Id");
		PatientCode = intent.getStringExtra("PatientCode");
		et_newpatient_name.setText(intent.getStringExtra("PatientName"));
		et_newpatient_phone.setText(intent.getStringExtra("Tel"));
		et_newpatient_telphone.setText(intent.getStringExtra("Phone"));
		String birthday = intent.getStringExtra("Birthday");
		// Only the first 10 characters of Birthday are shown; a shorter or missing value leaves
		// the field as the layout set it.
		if (birthday != null && birthday.length() >= 10) {
			tv_newpatient_birthday.setText(birthday.substring(0, 10));
			tv_newpatient_birthday.setTextColor(getResources().getColor(R.color.black));
		}
		String sex = intent.getStringExtra("Sex");
		// "0" shows 男 and "1" shows 女; any other value leaves the field unchanged.
		if ("0".equals(sex) || "1".equals(sex)) {
			tv_newpatient_sex.setText("0".equals(sex) ? "男" : "女");
			tv_newpatient_sex.setTextColor(getResources().getColor(R.color.black));
		}
		@SuppressWarnings("unchecked")
		List<String> names = (List<String>) intent.getSerializableExtra("RelationName");
		List<CommonCasList> select = new ArrayList<CommonCasList>();
		if (names != null) {
			for (String name : names) {
				CommonCasList commonCasList = new CommonCasList();
				commonCasList.setRelationName(name);
				select.add(commonCasList);
			}
		}
		// Each group name becomes a CommonCasList holding only the name; select1 is what getData
		// and the group-setting click read.
		select1 = select;
		BeforeRegister(select);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_setgropping) {
			// 编辑模式的分组设置，当前分组名作为已选
			List<String> names = new ArrayList<String>();
			// The current group names are passed as the already-selected set.
			for (CommonCasList commonCasList : select1) {
				names.add(commonCasList.getRelationName());
			}
			Intent intent = new Intent(this, SettingGroupActivity.class);
			intent.putExtra("is_edit", "edit");
			intent.putExtra("select", (Serializable) names);
			startActivity(intent);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 保存患者信息；RelationName 在 json 中为数组，在签名 map 中为直接拼接
	 */
	private void getData(String name, String phone) {
		showProgressDialog(this);
		initjson();
		// The sex code comes from the shown text: 男 is "0", 女 is "1", anything else "2".
		String sex = "男".equals(tv_newpatient_sex.getText().toString()) ? "0"
				: "女".equals(tv_newpatient_sex.getText().toString()) ? "1" : "2";
		String birthday = tv_newpatient_birthday.getText().toString();
		String telphone = et_newpatient_telphone.getText().toString().trim();
		map.put("Id", Id);
		map.put("PatientCode", PatientCode);
		map.put("PatientName", name);
		map.put("Sex", sex);
		json.addProperty("Id", Id);
		json.addProperty("PatientCode", PatientCode);
		json.addProperty("PatientName", name);
		json.addProperty("Sex", sex);
		// Optional fields go into the body and the signature map only when filled, so both carry
		// the same keys.
		if (!"".equals(phone)) {
			map.put("Tel", phone);
			json.addProperty("Tel", phone);
		}
		// 选择日期 counts as no date and is left out.
		if (!"选择日期".equals(birthday) && !"".equals(birthday)) {
			map.put("BirthDate", birthday);
			json.addProperty("BirthDate", birthday);
		}
		if (!"".equals(telphone)) {
			map.put("Phone", telphone);
			json.addProperty("Phone", telphone);
		}
		List<String> names = new ArrayList<String>();
		String relation = "";
		for (CommonCasList commonCasList : select1) {
			names.add(commonCasList.getRelationName());
			// Groups A and B give "AB" in the signature map and ["A","B"] in the body.
			relation = relation + commonCasList.getRelationName();
		}
		// With no groups the key is left out of both.
		if (names.size() > 0) {
			map.put("RelationName", relation);
			json.add("RelationName", new Gson().toJsonTree(names));
		}
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getApplicationContext()).load(Constant.SERVICE_URL + Constant.ServiceConstant.POST_EDIT_PATIENT)
				.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// The dialog closes before any outcome is handled; a failed request ends
						// here with no message.
						closeProgressDialog();
						if (e != null) {
							return;
						}
						int code = result.get("ErrorCode").getAsInt();
						if (code == 0) {
							ToastUtils.show(EditPatientActivity.this, "修改患者成功");
							// After a successful save the page hands over to the patient info
							// page.
							info();
						} else {
							RrsultCode.Getcode(code, EditPatientActivity.this, result);
						}
					}
				});
	}

	/**
	 * 回到患者信息页（打开本页时它已关闭）
	 */
	private void info() {
		// Both the patient code and the id are passed so the info page can load this patient
		// again.
		Intent intent = new Intent(this, PatientInfoActivity.class);
		intent.putExtra(PatientInfoActivity.CASE_PATIENT_CODE, PatientCode);
		intent.putExtra(PatientInfoActivity.PATIENT_PATIENT_ID, Id);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			info();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
