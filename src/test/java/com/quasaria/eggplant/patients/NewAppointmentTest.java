/*
 * Robolectric tests of the New_Appointment screen. Its search dialog finds a patient by name and
 * opens PatientInfoActivity with that patient's code and phone, and its group and tab controls
 * start GroppingActivity or MainActivity.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quasaria.eggplant.appointment.activity.New_Appointment;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.activity.GroppingActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewAppointmentTest {

	/**
	 * Resolves a view id name in the app package; the search dialog's views are looked up on the
	 * dialog rather than through AppDriver's activity helpers.
	 */
	static int id(String name) {
		return app().getResources().getIdentifier(name, "id", app().getPackageName());
	}

	@Test
	public void searchesAndOpensPatient() throws Exception {
		logIn();
		String name = AppointData.name("旧页");
		String[] p = AppointData.patient(name, "13800008888");
		New_Appointment a = start(New_Appointment.class, new Intent());
		click(a, "tv_new_appoint_serch");
		Dialog d = ShadowDialog.getLatestDialog();
		// Searching with an empty field only shows a toast.
		tap(d.findViewById(id("tv_activity_show_search")));
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(id("edt_activity_show_search_ed"))).setText(name);
		tap(d.findViewById(id("tv_activity_show_search")));
		ListView found = (ListView) d.findViewById(id("lv_show_dialog_search"));
		// The name is unique to this run, so exactly one result is expected.
		assertTrue(waitFor(() -> found.getAdapter().getCount() == 1, AppointData.NET));
		tapRow(found, 0);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(PatientInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(p[1], info.getStringExtra("case_fragment_code"));
		assertEquals("13800008888", info.getStringExtra("patient_fragment_number_phone"));
	}

	@Test
	public void opensGroupsAndMainTabs() throws Exception {
		logIn();
		New_Appointment a = start(New_Appointment.class, new Intent());
		// The group control starts GroppingActivity and finishes this screen.
		click(a, "ll_appoint_fenzu");
		assertEquals(GroppingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		New_Appointment b = start(New_Appointment.class, new Intent());
		click(b, "btn_mian_appointment");
		Intent main = shadowOf(b).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The tab control passes main_current as the string 2, not as an int.
		assertEquals("2", main.getStringExtra("main_current"));
	}
}
