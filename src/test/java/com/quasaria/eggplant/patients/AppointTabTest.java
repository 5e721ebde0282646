/*
 * Robolectric test of the appointment tab on the main screen. A booking made through AppointData
 * for the current half hour appears in the calendar list and can be checked in from its row.
 * Tapping the row opens LookAppointActivity with the booking's id, and the header arrow moves the
 * title to next month.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaria.eggplant.patient.activity.LookAppointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class AppointTabTest {

	@Test
	public void todaysRowChecksInAndOpens() throws Exception {
		Activity main = logIn();
		String name = AppointData.name("今日");
		String[] p = AppointData.patient(name, "");
		LocalDateTime slot = AppointData.todaySlot();
		String id = AppointData.booking(p[1], name, slot, AppointData.workItem().get("key").getAsString());
		click(main, "btn_container_patient");
		click(main, "btn_mian_appointment");
		ListView list = (ListView) view(main, "lv_fragment_appoint_calder");
		// A one-element array lets the polling lambda record the row index where the new patient's
		// name is found.
		int[] at = {-1};
		assertTrue(waitFor(() -> {
			for (int i = 0; i < AppointData.rows(list).getCount(); i++)
				if (name.equals(((TextView) AppointData.child(AppointData.row(list, i), "tv_adapter_appoint_name")).getText().toString()))
					at[0] = i;
			return at[0] >= 0;
		}, AppointData.NET));
		View row = AppointData.row(list, at[0]);
		// The expected time leaves the hour unpadded except at midnight and pads the minute, so
		// 9:30 reads 9:30 and 0:00 reads 00:00.
		assertEquals((slot.getHour() == 0 ? "00" : "" + slot.getHour()) + String.format(":%02d", slot.getMinute()), ((TextView) AppointData.child(row, "tv_adapter_appoint_data")).getText().toString());
		assertEquals(View.VISIBLE, AppointData.child(row, "bt_appointment_first_sign").getVisibility());
		tap(AppointData.child(row, "bt_appointment_first_sign"));
		assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		assertEquals("到达", ((TextView) AppointData.child(row, "tv_adapter_appoint_staute")).getText().toString());
		// The server side of check-in shows as IsArrive 1 on the patient's only booking.
		assertEquals("1", AppointData.bookings(p[1]).get(0).getAsJsonObject().get("IsArrive").getAsString());

		tap(AppointData.child(AppointData.row(list, at[0]), "ll_appointment_item"));
		Activity look = follow();
		assertTrue(look instanceof LookAppointActivity);
		assertEquals(id, look.getIntent().getStringExtra("id"));

		TextView title = (TextView) view(main, "title");
		ViewGroup header = (ViewGroup) title.getParent();
		// Every header child is cast to TextView; the one reading > is tapped to step forward one
		// month.
		for (int i = 0; i < header.getChildCount(); i++)
			if (">".equals(((TextView) header.getChildAt(i)).getText().toString())) tap(header.getChildAt(i));
		assertEquals(YearMonth.now().plusMonths(1).format(DateTimeFormatter.ofPattern("yyyy年MM月")), title.getText().toString());
	}
}
