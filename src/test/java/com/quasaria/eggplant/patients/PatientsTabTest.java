/*
 * Drives the patients tab under Robolectric. A patient is created through AppointData and its row
 * is looked up by walking the activity's view tree with find, until a shown list with the detail
 * id holds a row whose place text equals the name. waitRow repeats that search through waitFor,
 * bounded by AppointData.NET. longPressAndConfirm fires the list's long-click listener on a found
 * row and presses the latest dialog's positive button. One test finds the row on three pages,
 * opens the info screen and deletes the patient; the other links the patient first and expects the
 * delete to be refused.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaria.eggplant.patient.activity.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PatientsTabTest {

	/** The patient-list page (of the tab's pages) and row showing the name, or null. */
	static Object[] find(View v, int listId, String name) {
		// Only a shown list counts, so lists with the same id on hidden pages are skipped. A match
		// answers {list, row index}: for example {list, 2} when the third adapter row shows the
		// name.
		if (v.getId() == listId && v.isShown()) {
			ListView list = (ListView) v;
			for (int i = 0; i < AppointData.rows(list).getCount(); i++)
				if (name.equals(((TextView) AppointData.child(AppointData.row(list, i), "tv_adapter_new_appoint_place")).getText().toString()))
					return new Object[] {list, i};
		}
		// The search goes depth first into every child, so the first shown list found in tree
		// order wins. A view that is not a group ends the recursion.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Object[] r = find(((ViewGroup) v).getChildAt(i), listId, name);
				if (r != null)
					return r;
			}
		return null;
	}

	static Object[] waitRow(Activity main, String name) {
		// The list id is resolved from its resource name, because the tests refer to views only by
		// name.
		int id = app().getResources().getIdentifier("lv_fragment_detail", "id", app().getPackageName());
		// A one-element array lets the lambda keep the last search result, since a lambda can only
		// capture effectively final locals.
		Object[][] r = {null};
		// Each try searches again from the window's root, so rows that load later from the network
		// are found. If waitFor gives up, r[0] still holds the last result, which is null.
		waitFor(() -> (r[0] = find(main.getWindow().getDecorView(), id, name)) != null, AppointData.NET);
		return r[0];
	}

	static void longPressAndConfirm(Object[] at) {
		ListView list = (ListView) at[0];
		int i = (Integer) at[1];
		// The listener gets position i + 1, one more than the adapter index used for the row view;
		// the tap that opens the info screen uses the same offset.
		list.getOnItemLongClickListener().onItemLongClick(list, AppointData.row(list, i), i + 1, 0);
		// The long press must have opened a confirmation AlertDialog, taken as the latest dialog
		// Robolectric recorded.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void listsNewPatientOpensAndDeletesIt() throws Exception {
		Activity main = logIn();
		String name = AppointData.name("新增");
		String[] p = AppointData.patient(name, "");
		click(main, "btn_mian_patient");
		// The name must be found on each of the three pages, each opened by clicking its label.
		for (String page : new String[] {"tv_new_appoint_name", "tv_new_appoint_receent", "tv_new_appoint_receent_new"}) {
			click(main, page);
			assertNotNull(page, waitRow(main, name));
		}
		// The row is looked up again on the page the loop left open, which is the last one
		// clicked.
		Object[] at = waitRow(main, name);
		ListView list = (ListView) at[0];
		tapRow(list, (Integer) at[1] + 1);
		Activity info = follow();
		assertTrue(info instanceof PatientInfoActivity);
		// p[1] is the value the other tests send as PatientCode, and p[0] is the patient id.
		assertEquals(p[1], info.getIntent().getStringExtra("case_fragment_code"));
		assertEquals(p[0], info.getIntent().getStringExtra("patient_fragment_id"));

		longPressAndConfirm(at);
		assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		// Only the same list object is searched, waiting until no row in it shows the name.
		assertTrue(waitFor(() -> find(list, list.getId(), name) == null, AppointData.NET));
		Map<String, String> f = new HashMap<>();
		f.put("SearchType", "1");
		f.put("PageIndex", "1");
		f.put("SearchComon", name);
		// The server itself is asked for patients matching the name, with search type 1 and page
		// 1. An empty patientList shows the delete reached the server and did not only change the
		// list.
		assertEquals(0, AppointData.post("/Patient/GetPatientList_1_1", f, null).getAsJsonArray("patientList").size());
	}

	@Test
	public void linkedPatientIsNotDeleted() throws Exception {
		Activity main = logIn();
		String name = AppointData.name("关联");
		String[] p = AppointData.patient(name, "");
		Map<String, String> f = new HashMap<>();
		f.put("flag", "true");
		f.put("WXPatientUserOpenId", "p_" + name);
		f.put("PatientCode", p[1]);
		// Linking the patient on the server to an outside user id built from the name is what
		// makes the app refuse the delete.
		AppointData.post("/WXPatientUser/WXPatientCorrelation", f, null);
		click(main, "btn_mian_patient");
		Object[] at = waitRow(main, name);
		longPressAndConfirm(at);
		assertTrue(waitFor(() -> "该患者已关联，请先取消关联".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		// The pause after the refusal gives any list reload time to finish before the row must
		// still be there.
		settle(500);
		assertNotNull(waitRow(main, name));
	}
}
