/*
 * Robolectric tests of the main screen's five tabs: switching by the bottom buttons, the start tab
 * chosen by the main_current extra, and the home banners and recommendations. They also cover
 * patient search through both search entries, today's booking on the appointments calendar, and
 * the title-bar and message-tab buttons. shown() finds the one visible tab fragment and checks
 * that only one appointments fragment exists. booked() looks for the day's dot in the calendar.
 * started() pops the next started screen's class name, so each check reads only what the click
 * before it started.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.core.CoreSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.base.Patient_NewSearch;
import com.quasaria.eggplant.base.fragment.Appointment_fragment;
import com.quasaria.eggplant.base.fragment.Message_Fragment;
import com.quasaria.eggplant.base.fragment.My_fragment;
import com.quasaria.eggplant.base.fragment.NewHomeFragment;
import com.quasaria.eggplant.base.fragment.Patient_fragment;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/** The one tab fragment shown; there is one Appointment_fragment, and every other tab is hidden. */
	private static Fragment shown(Activity main) {
		// Only fragments carrying one of the five tab tags count; any other fragment in the
		// manager is skipped. A second added, unhidden tab fails at once, and the appointments
		// fragment must exist exactly once. Returns null when every tab is hidden.
		Fragment shown = null;
		int appointments = 0;
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f == null || !java.util.Arrays.asList("first", "sencod", "third", "four", "five").contains(f.getTag())) continue;
			if (f instanceof Appointment_fragment) appointments++;
			if (f.isAdded() && !f.isHidden()) {
				assertNull("two tabs shown", shown);
				shown = f;
			}
		}
		assertEquals(1, appointments);
		return shown;
	}

	/** Whether a calendar cell for that day of the month shows the booked-day dot. */
	private static boolean booked(View v, String day) {
		// Depth-first search: a ViewGroup matches when it has at least two children, its first is
		// a TextView with the day's number, and its last is a visible TextView reading "●";
		// otherwise each child is searched. Example: on the 7th of a month it looks for a cell
		// whose first text is "7".
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			int n = g.getChildCount();
			if (n >= 2 && g.getChildAt(0) instanceof TextView && day.equals(((TextView) g.getChildAt(0)).getText().toString())
					&& "●".equals(((TextView) g.getChildAt(n - 1)).getText().toString()) && g.getChildAt(n - 1).getVisibility() == View.VISIBLE)
				return true;
			for (int i = 0; i < n; i++)
				if (booked(g.getChildAt(i), day)) return true;
		}
		return false;
	}

	private static String started() {
		// Removes the intent from the queue, so two calls read two different starts; returns null
		// when nothing started.
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void switchesTabs() {
		Activity main = logIn();
		// The appointments tab is the first one shown after login.
		assertTrue(shown(main) instanceof Appointment_fragment);
		click(main, "btn_container_patient");
		assertTrue(shown(main) instanceof NewHomeFragment);
		click(main, "btn_mian_patient");
		assertTrue(shown(main) instanceof Patient_fragment);
		assertEquals("患者", text(main, "tv_main_title_textview"));
		click(main, "btn_main_my");
		assertTrue(shown(main) instanceof My_fragment);
		// The name on the "me" tab arrives asynchronously, so it is polled for up to 3 s.
		assertTrue(waitFor(() -> "王医生".equals(text(main, "tv_my_name")), 3000));
		click(main, "btn_container_message");
		assertTrue(shown(main) instanceof Message_Fragment);
		click(main, "btn_mian_appointment");
		assertTrue(shown(main) instanceof Appointment_fragment);
		// The first back press only shows the exit hint toast and leaves the screen open; the
		// second one finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void opensOnTheTabItsCallerAsks() {
		Activity main = logIn();
		// The extra given as the String "3" opens the "me" tab; given as the int 2, the screen
		// stays on the appointments tab.
		Intent back = new Intent(main, MainActivity.class).putExtra("main_current", "3");
		assertTrue(shown(start(MainActivity.class, back)) instanceof My_fragment);
		back = new Intent(main, MainActivity.class).putExtra("main_current", 2);
		assertTrue(shown(start(MainActivity.class, back)) instanceof Appointment_fragment);
	}

	@Test
	public void homeShowsBannersAndRecommendations() {
		Activity main = logIn();
		click(main, "btn_container_patient");
		ViewPager banners = (ViewPager) view(main, "vp_newhome_carousel_figure_image");
		assertTrue(waitFor(() -> banners.getAdapter().getCount() == 2, 5000));
		ListView list = (ListView) view(main, "lv_newhome_fragment_detail");
		assertTrue(waitFor(() -> rows(list).contains("口腔健康月启动"), 5000));
		int image = main.getResources().getIdentifier("head_viewpager_img_first", "id", main.getPackageName());
		assertTrue(waitFor(() -> banners.getChildCount() == 2, 3000));
		Set<String> opened = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			tap(banners.getChildAt(i).findViewById(image));
			Intent tapped = shadowOf(app()).getNextStartedActivity();
			// Banner order is not fixed, so each tap is recorded as the short class name, a colon
			// and the two id extras run together, and the whole set is compared. Example: a news
			// banner with news id "1" and no video id gives
			// ".cottoms.fragment.activity.NewsDetailActivity:1null".
			opened.add(tapped.getComponent().getShortClassName() + ":" + tapped.getStringExtra("news_detail_id") + tapped.getStringExtra("video_detail_id"));
		}
		assertEquals(new HashSet<>(Arrays.asList(".cottoms.fragment.activity.NewsDetailActivity:1null",
				".cottoms.fragment.activity.VideoDetailActivity:null1")), opened);
		click(main, "ll_newhome_header_bl");
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(CaseActivity.class.getName(), next.getComponent().getClassName());
		// The cases header must start CaseActivity with case_type 1; a 0 here would mean the extra
		// is absent.
		assertEquals(1, next.getIntExtra("case_type", 0));
	}

	@Test
	public void patientsTabSearchesAndOpensPatient() throws Exception {
		Activity main = logIn();
		String name = unique("搜索");
		String code = newPatient(name);
		click(main, "btn_mian_patient");
		click(main, "ll_appoint_fenzu");
		assertEquals("com.quasaria.eggplant.patient.activity.GroppingActivity", started());
		InputMethodManager keyboard = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard first makes the later isSoftInputVisible check depend on the search
		// click itself.
		keyboard.hideSoftInputFromWindow(null, 0);
		click(main, "tv_new_appoint_serch");
		assertTrue(waitFor(() -> shadowOf(keyboard).isSoftInputVisible(), 2000));
		tap(dialogView("tv_activity_show_search"));
		// An empty search in the dialog shows the prompt toast. The search for the new unique name
		// must then find exactly one patient, whose row opens PatientInfoActivity with its code.
		assertEquals("请输入内容", toast());
		((TextView) dialogView("edt_activity_show_search_ed")).setText(name);
		tap(dialogView("tv_activity_show_search"));
		ListView found = (ListView) dialogView("lv_show_dialog_search");
		assertTrue(waitFor(() -> found.getAdapter().getCount() == 1, 5000));
		tapRow(found, 0);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(PatientInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(code, next.getStringExtra("case_fragment_code"));
		keyboard.hideSoftInputFromWindow(null, 0);
		click(main, "ll_left_layout");
		Activity search = follow();
		assertTrue(search instanceof Patient_NewSearch);
		assertTrue(waitFor(() -> shadowOf(keyboard).isSoftInputVisible(), 2000));
		type(search, "et_showserch", name);
		ListView rows = (ListView) view(search, "lv_showserach");
		// The adapter count includes header and footer views, so exactly one patient row is
		// expected; it is read and tapped at position 1.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1 + rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 5000));
		View row = shownRow(rows, 1);
		assertEquals("女", ((TextView) row.findViewById(main.getResources().getIdentifier("tv_reach_adapter_search_type", "id", main.getPackageName()))).getText().toString());
		tapRow(rows, 1);
		next = shadowOf(app()).getNextStartedActivity();
		assertEquals(code, next.getStringExtra("case_fragment_code"));
	}

	@Test
	public void appointmentsTabShowsTodaysBooking() throws Exception {
		Activity main = logIn();
		String name = unique("预约");
		JsonObject b = new JsonObject();
		b.addProperty("PatientCode", newPatient(name));
		// The booking is set for 23:59 today, so it falls in today's list and today's calendar
		// cell whatever the hour of the run.
		b.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59");
		b.addProperty("StrAim", "1");
		call("/Booking/CreateBooking", b);
		click(main, "btn_container_patient");
		// Switching away and back shows the appointments tab again after the booking exists.
		click(main, "btn_mian_appointment");
		Fragment shown = shown(main);
		ListView day = (ListView) shown.getView().findViewById(main.getResources().getIdentifier("lv_fragment_appoint_calder", "id", main.getPackageName()));
		assertTrue(waitFor(() -> rows(day).contains(name), 5000));
		View calendar = shown.getView().findViewById(main.getResources().getIdentifier("calendar", "id", main.getPackageName()));
		// Today's day of the month, for example "7", must carry the booked-day dot.
		assertTrue(booked(calendar, String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
		click(main, "tv_current_mouth");
		assertEquals("com.quasaria.eggplant.appointment.activity.SelectePatient", started());
	}

	@Test
	public void titleBarAndMessagesTab() {
		Activity main = logIn();
		// the appointments tab hides the title bar: its own + (tv_current_mouth) books
		click(main, "btn_mian_patient");
		click(main, "iv_right_view");
		assertEquals("com.quasaria.eggplant.patient.activity.NewPatientActivity", started());
		click(main, "btn_container_patient");
		click(main, "iv_right_view");
		assertEquals("com.quasaria.eggplant.cottoms.fragment.activity.SearchActivity", started());
		click(main, "btn_container_message");
		click(main, "ll_left_layout");
		assertEquals("com.quasaria.eggplant.message.activity.MessageReachActivity", started());
		click(main, "btn_fragment_message_doctor");
		// The doctor list is ready once "新朋友" appears on screen; the first row of the menu then
		// opens the add-friend screen.
		assertTrue(waitFor(() -> screen(main).contains("新朋友"), 5000));
		click(main, "iv_right_view");
		ListView menu = (ListView) dialogView("lv_dialog_my_message");
		tapRow(menu, 0);
		assertEquals("com.quasaria.eggplant.messageinfo.activity.AddDoctorFriendsActivity", started());
	}
}
