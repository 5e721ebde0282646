package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.quasaria.eggplant.patient.activity.AddCaseActivity;
import com.quasaria.eggplant.patient.activity.AddMains;
import com.quasaria.eggplant.patient.activity.PatientDetailsActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaseTest {

	@Test
	public void addCaseWithLemmaInComplaint() {
		logIn();
		String[] patient = addPatient(unique("病历患"));
		Activity info = openInfo(patient);
		click(info, "tv_patient_case_title");
		click(info, "iv_right_view");
		AddCaseActivity addCase = next(AddCaseActivity.class);
		click(addCase, "tv_add_case_mainsuit");
		Activity mains = next(AddMains.class);
		save(mains);
		assertToast("内容不能为空");
		type(mains, "et_addmains_content", "左下后牙");
		focus(mains, "et_addmains_content");
		click(mains, "add_citiao_input");
		assertTrue(waitFor(() -> clickText(mains, "牙齿遇冷热刺激酸痛"), 8000));
		assertEquals("左下后牙牙齿遇冷热刺激酸痛", text(mains, "et_addmains_content"));
		save(mains);
		assertTrue(mains.isFinishing());
		save(addCase);
		assertToast("保存病历成功");
		info = openInfo(patient);
		click(info, "tv_patient_case_title");
		tapRow(info, "lv_patient_fragment_detail", "初诊");
		Activity detail = next(PatientDetailsActivity.class);
		assertTrue(shows(detail, "左下后牙牙齿遇冷热刺激酸痛"));
	}

	static Activity openInfo(String[] patient) {
		Activity info = start(PatientInfoActivity.class, intent(PatientInfoActivity.class)
				.putExtra("case_fragment_code", patient[0]).putExtra("patient_fragment_id", patient[1]));
		settle(1000);
		return info;
	}
}
