package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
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
		assertToast("内容为空！");
		click(check, "patient_add_touth_pos");
		marker = next(MarkerToothActivity.class);
		tapTooth(marker, "11");
		tapTooth(marker, "12");
		save(marker);
		AdapterView<?> rows = (AdapterView<?>) view(check, "patient_add_touth_position");
		assertTrue(waitFor(() -> position(rows, "11,12") >= 0, 3000));
		View row = rows.getAdapter().getView(position(rows, "11,12"), null, rows);
		((EditText) row.findViewById(id(check, "patient_edit_tooth_content"))).setText("近中邻面龋");
		click(check, "patient_details_save");
		assertTrue(check.isFinishing());
		save(addCase);
		assertToast("保存病历成功");
		info = CaseTest.openInfo(patient);
		click(info, "tv_patient_case_title");
		tapRow(info, "lv_patient_fragment_detail", "初诊");
		Activity detail = next(PatientDetailsActivity.class);
		assertTrue(shows(detail, "近中邻面龋"));
		assertTrue(shows(detail, "11,12"));
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	@SuppressWarnings("unchecked")
	private static void tapTooth(Activity marker, String tooth) throws Exception {
		ToothView chart = find((ViewGroup) marker.getWindow().getDecorView());
		java.lang.reflect.Field f = ToothView.class.getDeclaredField("mincirlelist");
		f.setAccessible(true);
		for (Circle c : (List<Circle>) f.get(chart))
			if (tooth.equals(c.getTitle())) {
				long t = SystemClock.uptimeMillis();
				chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c.getCx() + c.getRadius() / 2, c.getCy() + c.getRadius() / 2, 0));
				return;
			}
		fail("no tooth " + tooth);
	}

	private static ToothView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof ToothView && v.isShown())
				return (ToothView) v;
			if (v instanceof ViewGroup && find((ViewGroup) v) != null)
				return find((ViewGroup) v);
		}
		return null;
	}
}
