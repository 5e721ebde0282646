/*
 * Robolectric tests that log in, seed patients and records through post calls, then open
 * PatientDetailActivity with the extras built by detail() and check what its tabs, lists and
 * follow-on screens show. caseTabOpensCaseDetail seeds one case with caseWithComplaint and follows
 * its code into CaseDetailActivity and CaseInfoActivity. followUpIsRecorded turns a booking into a
 * follow-up, fills VisitInfoActivity's form and reads the saved record back.
 * turningBeforeCaseNotesArrive recreates the detail screen straight after setup. Each test calls
 * logIn() before anything else.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quasaria.eggplant.patient.activity.CaseDetailActivity;
import com.quasaria.eggplant.patient.activity.CaseInfoActivity;
import com.quasaria.eggplant.patient.activity.PatientDetailActivity;
import com.quasaria.eggplant.patient.activity.VisitInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class OldDetailTest {

	@Test
	public void caseTabOpensCaseDetail() throws Exception {
		logIn();
		String name = unique("旧详情");
		String[] patient = addPatient(name);
		// The returned CaseCode picks the case row below and builds the CaseInfoActivity url.
		String code = caseWithComplaint(patient[0], "夜间自发痛");
		Activity detail = open(patient, name);
		click(detail, "tv_new_appoint_case_history");
		tapRow(detail, "lv_case_fragment_detail", code);
		Activity caseDetail = next(CaseDetailActivity.class);
		assertTrue(shows(caseDetail, "夜间自发痛"));
		// 冷测敏感 is the content of the one case item that caseWithComplaint sends.
		assertTrue(listShows(caseDetail, "lv_case_detail_fragment_detail", "冷测敏感"));
		click(detail, "tv_new_appoint_consume");
		// Nothing in this test posts a charge, so the consumption list is expected to show 0.00.
		assertTrue(listShows(detail, "lv_consume_fragment_detail", "0.00"));
		click(detail, "tv_new_appoint_image");
		AdapterView<?> images = (AdapterView<?>) view(detail, "gri_fragment_image_gridview");
		// The adapter may still be null while the grid loads, hence the null check; one item
		// matches the single CaseImage the case was created with.
		assertTrue(waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 1, 8000));
		Activity info = start(CaseInfoActivity.class, intent(CaseInfoActivity.class)
				.putExtra("url", "https://app.clinic.example/Patient/GetPatientCase?CaseCode=" + code + "&ToKenType=0"));
		assertTrue(shows(info, "夜间自发痛"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void followUpIsRecorded() throws Exception {
		logIn();
		String name = unique("回访患");
		String[] patient = addPatient(name);
		// Books tomorrow at 10:00 for 30 minutes with no doctor; LocalDate prints as yyyy-MM-dd,
		// so the date looks like 2024-05-02 10:00.
		post("/Booking/CreateBooking", "Date", LocalDate.now().plusDays(1) + " 10:00", "PatlogType", "0", "PatientName", name,
				"PatientCode", patient[0], "WorkHourLong", "30", "DoctorCode", "", "DoctorName", "", "StrAim", "1");
		JsonObject bookings = post("/Booking/GetPatientBookingListByCode", "PatientCode", patient[0], "PageIndex", "1", "PageSize", "20");
		// Takes the first booking's Id, which relies on this new patient having only the booking
		// made just above.
		post("/Booking/BookTransToPatlog", "BookingId", bookings.getAsJsonArray("bookingList").get(0).getAsJsonObject().get("Id").getAsString());
		Activity detail = open(patient, name);
		assertTrue(listShows(detail, "lv_patient_fragment_detail", "检查"));
		click(detail, "tv_new_appoint_callback");
		click(detail, "btn_fragment_visible_not_complete");
		tapRow(detail, "lv_visible_fragment_detail", "待回访");
		Activity visit = next(VisitInfoActivity.class);
		// The doctor spinner is filled asynchronously, so the test waits for it before using the
		// form.
		assertTrue(waitFor(() -> ((Spinner) view(visit, "sp_visit_doctor")).getCount() > 0, 8000));
		click(visit, "iv_visits_mobile");
		// addPatient was given no phone and detail() passes an empty phone extra, so the dial
		// button is expected to refuse.
		assertToast("没有电话号码");
		Spinner doctors = (Spinner) view(visit, "sp_visit_doctor");
		doctors.setSelection(((ArrayAdapter<String>) doctors.getAdapter()).getPosition("李医生"));
		type(visit, "et_visit_remark", "下周复查");
		((Spinner) view(visit, "sp_visit_flag")).setSelection(1);
		// Each save attempt adds one more required field: the visiting person is checked before
		// the content, and only the third attempt succeeds.
		click(visit, "bt_visit_update");
		assertToast("回访人不能为空");
		type(visit, "et_visit_person", "李护士");
		click(visit, "bt_visit_update");
		assertToast("回访内容不能为空");
		type(visit, "et_visit_contact", "术后无不适");
		click(visit, "bt_visit_update");
		assertToast("修改成功");
		// The record is read back by the Id extra that VisitInfoActivity was opened with.
		JsonObject saved = post("/Patient/GetPatientInterview", "Id", visit.getIntent().getStringExtra("Id"));
		assertEquals("李医生", saved.get("DoctorName").getAsString());
		assertEquals("下周复查", saved.get("Note").getAsString());
		// Reopening the same Id shows what was saved; the flag set to position 1 is expected to
		// come back as 已回访.
		Activity stale = start(VisitInfoActivity.class, intent(VisitInfoActivity.class).putExtra("Id", visit.getIntent().getStringExtra("Id"))
				.putExtra("Re_visit", "0"));
		assertTrue(waitFor(() -> ((Spinner) view(stale, "sp_visit_doctor")).getCount() > 0, 8000));
		assertEquals("已回访", ((Spinner) view(stale, "sp_visit_flag")).getSelectedItem());
		detail = open(patient, name);
		click(detail, "tv_new_appoint_callback");
		click(detail, "btn_fragment_visible_complete");
		assertTrue(listShows(detail, "lv_visible_fragment_detail", "术后无不适"));
	}

	@Test
	public void turningBeforeCaseNotesArrive() {
		logIn();
		String name = unique("转屏患");
		// setup() takes the activity through create, start and resume, so recreate() then destroys
		// and rebuilds a fully started screen.
		ActivityController<PatientDetailActivity> screen = Robolectric.buildActivity(PatientDetailActivity.class, detail(addPatient(name), name))
				.setup();
		screen.recreate();
		assertTrue(shows(screen.get(), name));
	}

	private static Activity open(String[] patient, String name) {
		return start(PatientDetailActivity.class, detail(patient, name));
	}

	/**
	 * patient[0] is the code used as PatientCode in the posts and patient[1] the id; phone and
	 * head image are passed empty.
	 */
	private static Intent detail(String[] patient, String name) {
		return intent(PatientDetailActivity.class).putExtra("case_fragment_code", patient[0])
				.putExtra("patient_fragment_name", name).putExtra("patient_fragment_number_phone", "")
				.putExtra("head_fragment_image", "").putExtra("patient_fragment_id", patient[1]);
	}

	/**
	 * Posts a new case with an empty CaseCode, one item for tooth 36 and an image url built from
	 * the patient code, then returns the CaseCode from the answer.
	 */
	static String caseWithComplaint(String patientCode, String complaint) throws Exception {
		JsonArray items = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("Content", "冷测敏感");
		item.addProperty("TeethStyle", "");
		item.addProperty("ToothPlace", "36");
		item.addProperty("Type", "0");
		items.add(item);
		return post("/Case/UpdateCase", "CaseCode", "", "PatientCode", patientCode, "CaseType", "0", "VisitingTime", LocalDate.now().toString(),
				"MainSuit", complaint, "MedicalHistory", "", "PastHistory", "", "DoctorAdvice", "", "CaseImage", "https://api.example/img/" + patientCode + ".jpg", "CaseItemList", items)
				.get("CaseCode").getAsString();
	}
}
