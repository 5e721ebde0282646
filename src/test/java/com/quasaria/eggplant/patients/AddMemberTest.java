/*
 * Robolectric tests of Add_Member_Activity as opened from the first cell of NewGroppingActivity's
 * grid. The screen has a patient list to tick, a horizontal strip holding the picked patients
 * followed by a search field, and a confirm control that returns the picks to the group grid.
 * openFromNewGroup gives the way in, and name reads a data row's text, skipping list headers
 * through AppointData.row. Patients are created on the server first so the list has rows to show.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasaria.eggplant.appointment.activity.Add_Member_Activity;
import com.quasaria.eggplant.patient.activity.NewGroppingActivity;
import com.quasaria.eggplant.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddMemberTest {

	/**
	 * Taps the image in grid cell 0 of the group page and follows the started activity, failing if
	 * it is not the member picker.
	 */
	static Activity openFromNewGroup(NewGroppingActivity group) throws Exception {
		GridView grid = (GridView) view(group, "grd_edit_group_imageview");
		tap(AppointData.child(AppointData.row(grid, 0), "iv_adapter_editgroup_gridview_image"));
		Activity a = follow();
		assertTrue(a instanceof Add_Member_Activity);
		return a;
	}

	static String name(ListView list, int i) {
		return ((TextView) AppointData.child(AppointData.row(list, i), "tv_adapter_new_appoint_place")).getText().toString();
	}

	@Test
	public void picksUnpicksAndSavesMembersIntoNewGroup() throws Exception {
		logIn();
		AppointData.patient(AppointData.name("成员"), "");
		NewGroppingActivity group = start(NewGroppingActivity.class, new Intent());
		Activity a = openFromNewGroup(group);
		ListView list = (ListView) view(a, "lv_add_menber_select_list");
		HorizontalListView strip = (HorizontalListView) view(a, "lv_add_member");
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() > 0, AppointData.NET));
		click(a, "tv_main_title_setting");
		assertEquals("请选择患者", ShadowToast.getTextOfLatestToast());

		// tapRow counts the list's own positions, header included, so position 1 is the row that
		// name(list, 0) read, as the final check on the group grid requires.
		String picked = name(list, 0);
		tapRow(list, 1);
		// The strip holds one cell per picked patient plus the search cell, so one pick gives 2;
		// tapping the picked avatar removes it again, giving 1.
		assertEquals(2, strip.getAdapter().getCount());
		tap(AppointData.child(shownRow(strip, 0), "rounde_item_horizontal"));
		assertEquals(1, strip.getAdapter().getCount());
		tapRow(list, 1);
		click(a, "tv_main_title_setting");
		assertTrue(a.isFinishing());

		GridView grid = (GridView) view(group, "grd_edit_group_imageview");
		// After saving, the group grid has three cells, with the picked patient in cell 0.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(picked, ((TextView) AppointData.child(AppointData.row(grid, 0), "tv_adapter_edit_grouping_patientname")).getText().toString());
	}

	@Test
	public void searchesPatientsByTypedName() throws Exception {
		logIn();
		String name = AppointData.name("寻找");
		AppointData.patient(name, "");
		Activity a = openFromNewGroup(start(NewGroppingActivity.class, new Intent()));
		ListView list = (ListView) view(a, "lv_add_menber_select_list");
		HorizontalListView strip = (HorizontalListView) view(a, "lv_add_member");
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() > 0, AppointData.NET));
		((EditText) AppointData.child(strip.getAdapter().getView(0, null, strip), "edt_item_horizontal")).setText(name);
		// Typing a name filters the list through the server down to that one patient; a name
		// nobody has empties it.
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() == 1 && name.equals(name(list, 0)), AppointData.NET));
		((EditText) AppointData.child(strip.getAdapter().getView(0, null, strip), "edt_item_horizontal")).setText(name + "无人");
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() == 0, AppointData.NET));
	}

	@Test
	public void unpickingSearchedPatientKeepsOthersPicked() throws Exception {
		logIn();
		String kept = AppointData.name("艾"), dropped = AppointData.name("安");
		AppointData.patient(kept, "");
		AppointData.patient(dropped, "");
		Activity a = openFromNewGroup(start(NewGroppingActivity.class, new Intent()));
		ListView list = (ListView) view(a, "lv_add_menber_select_list");
		HorizontalListView strip = (HorizontalListView) view(a, "lv_add_member");
		// The two new patients are expected at data rows 0 and 1 in the order they were created.
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() >= 2 && kept.equals(name(list, 0)) && dropped.equals(name(list, 1)), AppointData.NET));
		// Both are picked, so the search cell moves to strip position 2.
		tapRow(list, 1);
		tapRow(list, 2);
		((EditText) AppointData.child(shownRow(strip, 2), "edt_item_horizontal")).setText(dropped);
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() == 1 && dropped.equals(name(list, 0)), AppointData.NET));
		// In the filtered list the single row is the dropped patient. Unticking it leaves the
		// strip with the kept patient and the search cell, and the full list must come back with
		// the kept patient still ticked.
		tapRow(list, 1);
		assertEquals(2, strip.getAdapter().getCount());
		assertTrue(waitFor(() -> AppointData.rows(list).getCount() >= 2 && kept.equals(name(list, 0)), 2000));
		assertEquals(android.view.View.VISIBLE, AppointData.child(AppointData.row(list, 0), "iv_select_paitent_grouping_after").getVisibility());
	}
}
