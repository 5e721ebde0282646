/*
 * Robolectric tests of PatientInfoActivity, opened through open from an AppointData.patient result
 * {PatientId, PatientCode} and a name. They check the header fields and the dial, message,
 * new-booking and edit intents, and the appointment tab with two bookings and check-in. They also
 * follow the case tab through to PatientDetailsActivity and its photo and edit intents, and check
 * the load failure for an unknown code. AddAppointTest reuses open to reach the booking form from
 * a patient page.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.patient.activity.AddCaseActivity;
import com.quasaria.eggplant.patient.activity.EditPatientActivity;
import com.quasaria.eggplant.patient.activity.LookAppointActivity;
import com.quasaria.eggplant.patient.activity.PatientDetailsActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class PatientInfoTest {

	/**
	 * p[1] goes in as the case code and p[0] as the patient id; the head image is left empty.
	 */
	static PatientInfoActivity open(String[] p, String name) {
		Intent i = new Intent(app(), PatientInfoActivity.class);
		i.putExtra("case_fragment_code", p[1]);
		i.putExtra("patient_fragment_name", name);
		i.putExtra("head_fragment_image", "");
		i.putExtra("patient_fragment_id", p[0]);
		return start(PatientInfoActivity.class, i);
	}

	@Test
	public void showsPatientAndOpensEditAndDialer() throws Exception {
		logIn();
		String name = AppointData.name("信息");
		String[] p = AppointData.patient(name, "13800001111");
		PatientInfoActivity a = open(p, name);
		assertTrue(waitFor(() -> text(a, "tv_patientinfo_title_head_name").equals(name), AppointData.NET));
		// Patients are created with Sex 1, which shows as 女 and is passed on unchanged to the edit
		// page.
		assertEquals("女", text(a, "tv_patientinfo_head_sex"));
		assertEquals("病历号：" + p[1], text(a, "tv_fragment_patientinfo_code"));

		click(a, "tv_fragment_patientinfo_number");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800001111", dial.getDataString());
		click(a, "btn_patient_detail_send_message");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto://13800001111", sms.getDataString());
		click(a, "btn_patient_detail_new_appoint");
		Intent appoint = shadowOf(a).getNextStartedActivity();
		assertEquals(Add_New_Appoint.class.getName(), appoint.getComponent().getClassName());
		assertEquals(p[1], appoint.getStringExtra("add_new_appoint_code"));
		assertEquals("13800001111", appoint.getStringExtra("add_new_appoint_number"));

		// Opening the edit page also finishes this page.
		click(a, "ll_patientinfo_title_item");
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditPatientActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(p[0], edit.getStringExtra("Id"));
		assertEquals(name, edit.getStringExtra("PatientName"));
		assertEquals("1", edit.getStringExtra("Sex"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void appointmentTabListsBookingsOpensAndChecksIn() throws Exception {
		logIn();
		String name = AppointData.name("记录");
		String[] p = AppointData.patient(name, "13800006666");
		String key = AppointData.workItem().get("key").getAsString();
		// The later booking is made first and the current half-hour one second. The list must show
		// the later one at row 0 with a 30-minute span, 09:00~09:30, and the check-in button on
		// today's row.
		String later = AppointData.booking(p[1], name, LocalDate.now().plusDays(5).atTime(9, 0), key);
		AppointData.booking(p[1], name, AppointData.todaySlot(), key);
		PatientInfoActivity a = open(p, name);
		ListView list = (ListView) view(a, "lv_patient_appointment_record");
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() == 2, AppointData.NET));
		View first = AppointData.row(list, 0);
		assertEquals(LocalDate.now().plusDays(5) + " 09:00~09:30", ((android.widget.TextView) AppointData.child(first, "tv_patient_appoint_datatime")).getText().toString());
		assertEquals("未到", ((android.widget.TextView) AppointData.child(first, "tv_patient_appoint_state")).getText().toString());

		View today = AppointData.row(list, 1);
		assertEquals(View.VISIBLE, AppointData.child(today, "bt_fragment_appointment_sign").getVisibility());
		tap(AppointData.child(today, "bt_fragment_appointment_sign"));
		assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		assertEquals("到达", ((android.widget.TextView) AppointData.child(today, "tv_patient_appoint_state")).getText().toString());

		// Row 0 is looked up again before tapping, and it must open LookAppointActivity with the
		// later booking's id.
		tap(AppointData.child(AppointData.row(list, 0), "rl_adapter_fragment_appoint_item"));
		Activity look = follow();
		assertTrue(look instanceof LookAppointActivity);
		assertEquals(later, look.getIntent().getStringExtra("id"));
	}

	@Test
	public void caseTabListsRecordsAndOpensOne() throws Exception {
		logIn();
		String name = AppointData.name("病历");
		String[] p = AppointData.patient(name, "");
		// The case is a return visit on teeth 11,12 with one diagnosis and one photo; the detail
		// page shows the teeth directly before the diagnosis text.
		String caseCode = AppointData.caseRecord(p[1], "牙痛三天", "11,12", "龋齿");
		PatientInfoActivity a = open(p, name);
		waitFor(() -> text(a, "tv_patientinfo_title_head_name").equals(name), AppointData.NET);
		click(a, "tv_patient_case_title");
		ListView list = (ListView) view(a, "lv_patient_fragment_detail");
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() == 1, AppointData.NET));

		// The add control passes the patient to AddCaseActivity as a serializable extra.
		click(a, "iv_right_view");
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddCaseActivity.class.getName(), add.getComponent().getClassName());
		assertNotNull(add.getSerializableExtra("patient"));

		// Position 1 counts the list header, so this opens the single case record.
		tapRow(list, 1);
		Activity record = follow();
		assertTrue(record instanceof PatientDetailsActivity);
		assertTrue(waitFor(() -> text(record, "patient_name").equals(name), AppointData.NET));
		assertEquals("复诊", text(record, "patient_status"));
		assertEquals("牙痛三天", text(record, "patient_zhusu"));
		assertEquals("11,12龋齿", text(record, "patient_zhenduan").trim());
		GridView photos = (GridView) view(record, "gridView_patient_img");
		assertEquals(1, photos.getAdapter().getCount());
		// The image activity is polled for rather than read once, and it must receive a list
		// holding the one photo.
		tap(AppointData.child(AppointData.row(photos, 0), "patient_grid_img"));
		Intent[] big = {null};
		assertTrue(waitFor(() -> (big[0] = shadowOf(record).getNextStartedActivity()) != null, AppointData.NET));
		assertEquals(LookBigImage.class.getName(), big[0].getComponent().getClassName());
		assertEquals(1, ((java.util.List<?>) big[0].getSerializableExtra("look_big_image_list")).size());

		// Edit passes the case item on to AddCaseActivity and finishes the detail page, whose own
		// patient_detail extra held the case code.
		click(record, "patient_details_edit");
		Intent edit = shadowOf(record).getNextStartedActivity();
		assertEquals(AddCaseActivity.class.getName(), edit.getComponent().getClassName());
		assertNotNull(edit.getSerializableExtra("case_item"));
		assertTrue(record.isFinishing());
		assertEquals(caseCode, record.getIntent().getStringExtra("patient_detail"));
	}

	@Test
	public void unknownPatientShowsLoadFailure() throws Exception {
		logIn();
		// An empty id and an unknown code give a load-failure toast and leave the name header
		// empty.
		PatientInfoActivity a = open(new String[] {"", "P-none"}, "无此人");
		assertTrue(waitFor(() -> ShadowToast.showedToast("数据加载失败"), AppointData.NET));
		assertEquals("", text(a, "tv_patientinfo_title_head_name"));
	}
}
