/*
 * Robolectric tests of the booking form Add_New_Appoint and the item picker AeeDoctorActivity, run
 * against the live server after logIn() with data created through AppointData. pickDate and
 * pickTime open the form's date or time dialog, set a value and press its positive button.
 * LookAppointTest reuses pickTime. The first test walks from a patient page through item choice,
 * date, time and visit type to a saved booking, then reads that booking back from the server. The
 * second checks the form's refusals, and the third starts the picker in its other mode, where
 * confirming forwards the chosen text to PulishCaseActivity.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.appointment.activity.AeeDoctorActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.PulishCaseActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class AddAppointTest {

	/**
	 * The dialog is taken from ShadowDialog.getLatestDialog, so the click on the date row must
	 * have opened it; if another dialog is latest, the cast fails.
	 */
	public static void pickDate(Activity form, LocalDate d) {
		click(form, "ll_activity_add_new_appoint_data");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0 while LocalDate counts from 1, so March (3) is
		// passed as 2.
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		settle(100);
	}

	/**
	 * Expects a date to be set already; without one the form answers with a toast instead of
	 * taking the time, as refusesMissingOrPastDateAndTime checks.
	 */
	public static void pickTime(Activity form, int hour, int minute) {
		click(form, "ll_activity_add_new_appoint_time");
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
		settle(100);
	}

	@Test
	public void booksVisitItemsDateAndTimeFromPatientPage() throws Exception {
		logIn();
		String name = AppointData.name("预约");
		String[] p = AppointData.patient(name, "13800002222");
		JsonObject item = AppointData.workItem();
		PatientInfoActivity info = PatientInfoTest.open(p, name);
		waitFor(() -> text(info, "tv_patientinfo_title_head_name").equals(name), AppointData.NET);
		click(info, "iv_right_view");
		Activity form = follow();
		assertTrue(form instanceof Add_New_Appoint);
		assertEquals(name, text(form, "tv_activity_add_new_appoint_name"));

		// First pass: tap the first item and confirm; the form then shows that item's value and a
		// 30-minute estimate.
		click(form, "ll_activity_add_new_appoint_times");
		Activity items = follow();
		assertTrue(items instanceof AeeDoctorActivity);
		ListView list = (ListView) view(items, "lv_see_doctor_listview");
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, AppointData.NET));
		tap(AppointData.child(shownRow(list, 0), "rl_adapter_see_doctor"));
		click(items, "tv_main_title_setting");
		assertTrue(items.isFinishing());
		assertTrue(waitFor(() -> text(form, "tv_activity_add_new_appoint_times").equals(item.get("value").getAsString()), 2000));
		assertEquals("预计 30分钟", text(form, "tv_activity_add_new_appoint_minute"));
		// Second pass reopens the picker to check that the earlier choice comes back ticked, then
		// leaves with the back control, which finishes the picker.
		click(form, "ll_activity_add_new_appoint_times");
		Activity again = follow();
		ListView ticked = (ListView) view(again, "lv_see_doctor_listview");
		assertTrue(waitFor(() -> ticked.getAdapter().getCount() > 0, AppointData.NET));
		assertEquals(android.view.View.VISIBLE, AppointData.child(ticked.getAdapter().getView(0, null, ticked), "iv_adapter_see_doctor_after").getVisibility());
		click(again, "ll_left_layout");
		assertTrue(again.isFinishing());
		// Third pass confirms without tapping a row; the form must still hold the same item, so
		// the earlier choice is carried into the picker.
		click(form, "ll_activity_add_new_appoint_times");
		Activity third = follow();
		ListView reticked = (ListView) view(third, "lv_see_doctor_listview");
		assertTrue(waitFor(() -> reticked.getAdapter().getCount() > 0, AppointData.NET));
		click(third, "tv_main_title_setting");
		assertTrue(waitFor(() -> text(form, "tv_activity_add_new_appoint_times").equals(item.get("value").getAsString()), 2000));

		LocalDate day = LocalDate.now().plusDays(2);
		pickDate(form, day);
		// Picking 10:01 must show 10:30, so the form does not keep the minute as picked; the saved
		// booking below carries the same 10:30.
		pickTime(form, 10, 1);
		assertEquals("10:30", text(form, "tv_activity_add_new_appoint_time"));
		// Visit type can be set from the popup menu, whose first entry gives 初诊, or from the two
		// buttons; the last choice made here is the popup's second entry, 复诊.
		click(form, "ll_activity_add_new_appoint_type");
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		tap(AppointData.child(menu.getContentView(), "tv_view_first"));
		assertFalse(menu.isShowing());
		assertEquals("初诊", text(form, "tv_activity_add_new_appoint_type"));
		click(form, "btn_add_new_appoint_sencod");
		assertEquals("复诊", text(form, "tv_activity_add_new_appoint_type"));
		click(form, "btn_add_new_appoint_first");
		click(form, "ll_activity_add_new_appoint_type");
		tap(AppointData.child(shadowOf(app()).getLatestPopupWindow().getContentView(), "tv_view_sencod"));
		assertEquals("复诊", text(form, "tv_activity_add_new_appoint_type"));
		click(form, "tv_main_title_setting");
		assertTrue(waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		assertTrue(form.isFinishing());
		// The patient is new, so its only booking is at index 0. Its Date is the ISO date two days
		// ahead plus T10:30:00. PatlogType 1 matches 复诊, while the 0 sent by AppointData.booking
		// shows as 初诊 in LookAppointTest.
		JsonObject b = AppointData.bookings(p[1]).get(0).getAsJsonObject();
		assertEquals(day + "T10:30:00", b.get("Date").getAsString());
		assertEquals("1", b.get("PatlogType").getAsString());
		assertEquals(item.get("value").getAsString(), b.get("AimStr").getAsString());
	}

	@Test
	public void refusesMissingOrPastDateAndTime() throws Exception {
		logIn();
		// The form is started directly with its extras, add_docotor_id left empty, so no patient
		// page or server patient is needed.
		Intent i = new Intent(app(), Add_New_Appoint.class);
		i.putExtra("add_docotor_id", "");
		i.putExtra("add_new_appoint_first", "1");
		i.putExtra("add_new_appoint_name", "规则患者");
		i.putExtra("add_new_appoint_number", "13800003333");
		i.putExtra("add_new_appoint_code", "P-none");
		i.putExtra("add_new_appoint_header_img", "");
		Add_New_Appoint form = start(Add_New_Appoint.class, i);
		// Order matters: a time picked before any date is refused, and saving with no date is
		// refused next.
		pickTime(form, 10, 0);
		assertEquals("请先选择日期", ShadowToast.getTextOfLatestToast());
		click(form, "tv_main_title_setting");
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		// A date a year back is refused and the date field shows today's date, but the time picked
		// earlier was not kept, so saving now asks for a time.
		pickDate(form, LocalDate.now().minusYears(1));
		assertEquals("预约年份不能小于当前年份", ShadowToast.getTextOfLatestToast());
		assertEquals(LocalDate.now().toString(), text(form, "tv_activity_add_new_appoint_data"));
		click(form, "tv_main_title_setting");
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());

		click(form, "ll_activity_add_new_appoint_times");
		Activity items = follow();
		ListView list = (ListView) view(items, "lv_see_doctor_listview");
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, AppointData.NET));
		// Confirming in the picker with no row tapped shows a toast and leaves the picker open.
		click(items, "tv_main_title_setting");
		assertEquals("请选择预约事项", ShadowToast.getTextOfLatestToast());
		assertFalse(items.isFinishing());
	}

	@Test
	public void diseaseTypeModeHandsChosenTypeToCasePublishing() throws Exception {
		logIn();
		// Started with the title extras instead of from the booking form, the picker confirms by
		// starting PulishCaseActivity. The tapped row's text goes as publish_case_content and the
		// frist_title extra as publish_case_first_title, and then the picker finishes.
		Intent i = new Intent(app(), AeeDoctorActivity.class);
		i.putExtra("aeedoctor_docttor_title", "公开发布");
		i.putExtra("aeedoctor_docttor_frist_title", "标题");
		i.putExtra("aeedoctor_docttor_describle", "描述");
		AeeDoctorActivity a = start(AeeDoctorActivity.class, i);
		ListView list = (ListView) view(a, "lv_see_doctor_listview");
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, AppointData.NET));
		android.view.View row = shownRow(list, 0);
		String type = ((TextView) AppointData.child(row, "tv_adapter_see_doctor")).getText().toString();
		tap(AppointData.child(row, "rl_adapter_see_doctor"));
		click(a, "tv_main_title_setting");
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(PulishCaseActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(type, back.getStringExtra("publish_case_content"));
		assertEquals("标题", back.getStringExtra("publish_case_first_title"));
		assertTrue(a.isFinishing());
	}
}
