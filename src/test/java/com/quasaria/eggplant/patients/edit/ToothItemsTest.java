/*
 * Robolectric test that adds a check to a new case: teeth are picked on the marker chart, position
 * rows are added and deleted, and one row's content is built from typed text plus two picked
 * phrases. The saved case's detail must then show it. tapTooth finds each ToothView in the window
 * through find and reads their private circle lists by reflection, so it can touch a circle where
 * it is drawn.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.quasaria.eggplant.patient.activity.AddCaseActivity;
import com.quasaria.eggplant.patient.activity.MarkerToothActivity;
import com.quasaria.eggplant.patient.activity.PatientAddCheckActivity;
import com.quasaria.eggplant.patient.activity.PatientDetailsActivity;
import com.quasaria.eggplant.view.circke.Circle;
import com.quasaria.eggplant.view.circke.ToothView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToothItemsTest {

	@Test
	public void checkItemByToothPositionIsSaved() throws Exception {
		logIn();
		String[] patient = addPatient(unique("牙位患"));
		Activity info = CaseTest.openInfo(patient);
		click(info, "tv_patient_case_title");
		click(info, "iv_right_view");
		AddCaseActivity addCase = next(AddCaseActivity.class);
		click(addCase, "tv_add_case_check");
		Activity check = next(PatientAddCheckActivity.class);
		assertEquals("添加检查", text(check, "tv_main_title_textview"));
		click(check, "patient_add_touth_pos");
		Activity marker = next(MarkerToothActivity.class);
		save(marker);
		// Saving the chart with no tooth picked is refused with a toast.
		assertToast("内容为空！");
		click(check, "patient_add_touth_pos");
		marker = next(MarkerToothActivity.class);
		tapTooth(marker, "11");
		tapTooth(marker, "12");
		save(marker);
		AdapterView<?> rows = (AdapterView<?>) view(check, "patient_add_touth_position");
		assertTrue(waitFor(() -> position(rows, "11,12") >= 0, 3000));
		click(check, "patient_add_touth_pos");
		marker = next(MarkerToothActivity.class);
		((ViewPager) view(marker, "vip_marker_poient")).setCurrentItem(1);
		settle(100);
		tapTooth(marker, "51");
		save(marker);
		assertTrue(waitFor(() -> position(rows, "51") >= 0, 3000));
		clickInRow(check, "patient_add_touth_position", "51", "patient_delete_tooth_position");
		assertTrue(position(rows, "51") < 0);
		click(check, "patient_add_touth_pos");
		marker = next(MarkerToothActivity.class);
		tapTooth(marker, "全口");
		tapTooth(marker, "11");
		tapTooth(marker, "下颌");
		save(marker);
		String upper = "18,17,16,15,14,13,12,28,27,26,25,24,23,22,21";
		// After these three taps the expected row starts with the 15 upper teeth other than 11, 18
		// to 12 then 28 to 21, followed by a bar.
		assertTrue(waitFor(() -> position(rows, upper + "|") >= 0, 3000));
		clickInRow(check, "patient_add_touth_position", upper, "patient_delete_tooth_position");
		// The 11,12 row is built by calling the adapter's getView, and its content field is found
		// by resource name through id.
		View row = rows.getAdapter().getView(position(rows, "11,12"), null, rows);
		EditText content = (EditText) row.findViewById(id(check, "patient_edit_tooth_content"));
		content.setText("近中邻面龋");
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		focus(check, "patient_add_touth_position");
		click(check, "add_citiao_input");
		// The picked phrase is appended with no separator, so the typed text plus this phrase
		// gives the string checked below.
		assertTrue(waitFor(() -> clickText(check, "龋洞深达牙本质中层，探诊敏感"), 8000));
		settle(300);
		assertTrue(Steps.texts(rows.getAdapter().getView(position(rows, "11,12"), null, rows)).contains("近中邻面龋龋洞深达牙本质中层，探诊敏感"));
		click(check, "add_citiao_selected_categray");
		tapRow(check, "first_class_list", "牙周");
		tapRow(check, "second_class_list", "牙龈炎");
		assertTrue(waitFor(() -> clickText(check, "龈缘红肿，探诊出血"), 8000));
		// A phrase from the second category is appended after the first phrase, again with no
		// separator.
		assertTrue(Steps.texts(rows.getAdapter().getView(position(rows, "11,12"), null, rows)).contains("探诊敏感龈缘红肿，探诊出血"));
		click(check, "patient_details_save");
		assertTrue(check.isFinishing());
		save(addCase);
		assertToast("保存病历成功");
		info = CaseTest.openInfo(patient);
		click(info, "tv_patient_case_title");
		tapRow(info, "lv_patient_fragment_detail", "初诊");
		Activity detail = next(PatientDetailsActivity.class);
		assertTrue(shows(detail, "近中邻面龋龋洞深达牙本质中层，探诊敏感龈缘红肿，探诊出血"));
		assertTrue(shows(detail, "11,12"));
	}

	/**
	 * Gives 0, as getIdentifier does, when no id resource has that name.
	 */
	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	/**
	 * Taps the first circle titled tooth, searching each ToothView's mincirlelist before its
	 * circlelist, by sending only an ACTION_UP to onTouchEvent. It fails the test when no circle
	 * has that title, and a renamed private field throws NoSuchFieldException.
	 */
	@SuppressWarnings("unchecked")
	private static void tapTooth(Activity marker, String tooth) throws Exception {
		List<ToothView> charts = new ArrayList<>();
		find((ViewGroup) marker.getWindow().getDecorView(), charts);
		for (ToothView chart : charts)
			for (String list : new String[] { "mincirlelist", "circlelist" }) {
				java.lang.reflect.Field f = ToothView.class.getDeclaredField(list);
				f.setAccessible(true);
				for (Circle c : (List<Circle>) f.get(chart))
					if (tooth.equals(c.getTitle())) {
						long t = SystemClock.uptimeMillis();
						// The touch lands half a radius up and left of the centre, so a circle at
						// (100, 200) with radius 40 is touched at (80, 180).
						chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c.getCx() - c.getRadius() / 2, c.getCy() - c.getRadius() / 2, 0));
						return;
					}
			}
		fail("no tooth " + tooth);
	}

	/**
	 * Depth-first search that adds each ToothView under g and does not descend into a ToothView's
	 * own children.
	 */
	private static void find(ViewGroup g, List<ToothView> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof ToothView)
				out.add((ToothView) v);
			else if (v instanceof ViewGroup)
				find((ViewGroup) v, out);
		}
	}
}
