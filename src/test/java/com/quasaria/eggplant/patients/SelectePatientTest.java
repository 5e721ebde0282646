/*
 * Exercises the patient picker used when making an appointment. The tests cover searching through
 * its dialog, picking from its list with and without a network, and the plus button that starts a
 * new patient form. Each test first creates a patient through AppointData so that a known name
 * exists, then opens the picker with open().
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.appointment.activity.SelectePatient;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectePatientTest {

	/**
	 * Starts SelectePatient with extra new_app_current set to "2" for both tests.
	 */
	static SelectePatient open() {
		Intent i = new Intent(app(), SelectePatient.class);
		i.putExtra("new_app_current", "2");
		return start(SelectePatient.class, i);
	}

	/**
	 * Resolves a view id from its resource name in the app package. getIdentifier returns 0 when
	 * no such name exists, and findViewById then returns null.
	 */
	static int id(String name) {
		return app().getResources().getIdentifier(name, "id", app().getPackageName());
	}

	@Test
	public void searchesAndPicksPatientForAppointment() throws Exception {
		logIn();
		String name = AppointData.name("搜索");
		String[] p = AppointData.patient(name, "13800007777");
		SelectePatient a = open();
		InputMethodManager keyboard = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, so the check below proves that the search button opened
		// it.
		keyboard.hideSoftInputFromWindow(null, 0);
		click(a, "tv_new_appoint_selete_serch");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> shadowOf(keyboard).isSoftInputVisible(), 2000));
		tap(d.findViewById(id("tv_activity_show_search")));
		// Searching with an empty box is refused with a toast.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		((EditText) d.findViewById(id("edt_activity_show_search_ed"))).setText(name);
		tap(d.findViewById(id("tv_activity_show_search")));
		ListView found = (ListView) d.findViewById(id("lv_show_dialog_search"));
		// Waits up to AppointData.NET for the search to return exactly the one patient created
		// above.
		assertTrue(waitFor(() -> found.getAdapter().getCount() == 1, AppointData.NET));
		tapRow(found, 0);
		// Tapping the result closes the dialog and opens the appointment form, filled with the
		// patient's name and the record number p[1].
		assertFalse(d.isShowing());
		Activity form = follow();
		assertTrue(form instanceof Add_New_Appoint);
		assertEquals(name, text(form, "tv_activity_add_new_appoint_name"));
		assertEquals("病历号：" + p[1], text(form, "tv_adapter_costtoms_host_code"));
	}

	@Test
	public void listRowOpensFormAndPlusAddsPatient() throws Exception {
		logIn();
		AppointData.patient(AppointData.name("列表"), "");
		SelectePatient a = open();
		ListView list = (ListView) view(a, "lv_fragment_detail");
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() > 0, AppointData.NET));
		android.view.View row = AppointData.row(list, 0);
		String rowName = ((TextView) AppointData.child(row, "tv_adapter_new_appoint_place")).getText().toString();
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, a row tap is refused with a toast and starts no activity; the
		// saved network info is restored afterwards.
		shadowOf(net).setActiveNetworkInfo(null);
		tapRow(list, 1);
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		shadowOf(net).setActiveNetworkInfo(online);
		tapRow(list, 1);
		Activity form = follow();
		assertTrue(form instanceof Add_New_Appoint);
		assertEquals(rowName, text(form, "tv_activity_add_new_appoint_name"));

		// The plus button must start NewPatientActivity with is_appoint_new set to "0".
		click(a, "iv_right_view");
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(NewPatientActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("0", add.getStringExtra("is_appoint_new"));
	}
}
