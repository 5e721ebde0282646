/*
 * Robolectric tests of LookAppointActivity, opened through open with a booking id in the id extra,
 * on bookings created through AppointData. One test checks the shown fields for a booking in the
 * current half hour, checks in twice, and follows 再次预约 to an empty booking form. The other dials
 * the patient and edits the booking's time through the form's own pickers, asserting that the
 * server keeps a single booking.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.patient.activity.LookAppointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;

@RunWith(RobolectricTestRunner.class)
public class LookAppointTest {

	static LookAppointActivity open(String bookingId) {
		Intent i = new Intent(app(), LookAppointActivity.class);
		i.putExtra("id", bookingId);
		return start(LookAppointActivity.class, i);
	}

	@Test
	public void showsTodaysBookingAndChecksIn() throws Exception {
		logIn();
		String name = AppointData.name("查看");
		String[] p = AppointData.patient(name, "13800004444");
		JsonObject item = AppointData.workItem();
		LocalDateTime at = AppointData.todaySlot();
		String id = AppointData.booking(p[1], name, at, item.get("key").getAsString());
		LookAppointActivity a = open(id);
		assertTrue(waitFor(() -> text(a, "tv_activity_look_appoint_name").equals(name), AppointData.NET));
		assertEquals(p[1], text(a, "tv_look_appoint_code"));
		// AppointData.booking sends PatlogType 0, which shows as 初诊; the booked time is
		// zero-padded here, e.g. 09:00.
		assertEquals("初诊", text(a, "tv_look_appoint_type"));
		assertEquals(item.get("value").getAsString(), text(a, "tv_look_appoint_times"));
		assertEquals("预计 30分钟", text(a, "tv_look_appoint_minute"));
		assertEquals(LocalDate.now().toString(), text(a, "tv_look_appoint_data"));
		assertEquals(String.format("%02d:%02d", at.getHour(), at.getMinute()), text(a, "tv_look_appoint_time"));
		assertEquals("未到", text(a, "tv_look_appoint_state"));

		click(a, "bt_look_appoint_arrive");
		assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		assertEquals("到达", text(a, "tv_look_appoint_state"));
		assertEquals("1", AppointData.bookings(p[1]).get(0).getAsJsonObject().get("IsArrive").getAsString());

		// A second check-in is refused with a toast rather than repeated.
		click(a, "bt_look_appoint_arrive");
		assertTrue(waitFor(() -> "该预约已签到".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));

		// 再次预约 is offered once the patient has come
		click(a, "bt_look_appoint_again");
		Activity again = follow();
		assertTrue(again instanceof Add_New_Appoint);
		assertEquals(name, text(again, "tv_activity_add_new_appoint_name"));
		// The repeat-booking form gets the patient's name but an empty date.
		assertEquals("", text(again, "tv_activity_add_new_appoint_data"));
	}

	@Test
	public void modifiesAndCalls() throws Exception {
		logIn();
		String name = AppointData.name("再约");
		String[] p = AppointData.patient(name, "13800005555");
		String id = AppointData.booking(p[1], name, LocalDate.now().plusDays(3).atTime(9, 0), AppointData.workItem().get("key").getAsString());
		LookAppointActivity a = open(id);
		assertTrue(waitFor(() -> text(a, "tv_look_appoint_number").equals("13800005555"), AppointData.NET));

		click(a, "tv_look_appoint_number");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800005555", dial.getDataString());

		// Editing opens the booking form filled with the booking's date and time. Picking 15:01
		// and saving must change that same booking, so the count stays 1 and Time reads 15.
		click(a, "bt_look_appoint_updata");
		Activity edit = follow();
		assertEquals(LocalDate.now().plusDays(3).toString(), text(edit, "tv_activity_add_new_appoint_data"));
		assertEquals("09:00", text(edit, "tv_activity_add_new_appoint_time"));
		AddAppointTest.pickTime(edit, 15, 1);
		click(edit, "tv_main_title_setting");
		assertTrue(waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		assertEquals(1, AppointData.bookings(p[1]).size());
		assertEquals("15", AppointData.bookings(p[1]).get(0).getAsJsonObject().get("Time").getAsString());
	}
}
