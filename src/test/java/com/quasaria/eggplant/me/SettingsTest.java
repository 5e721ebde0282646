/*
 * Tests the settings screens of a logged-in doctor under Robolectric: the privacy switches,
 * checked both against the server's answer from /WorkerCenter/GetAllowState and by reopening the
 * screen, the entries leading to case models, terms management and the about page, the terms page
 * loaded in a WebView, and sending feedback. The helpers slide a ToggleView with a pair of touch
 * events, reopen the privacy screen through settings and read one server flag as an integer.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.me.MeAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.quasaria.eggplant.my.activity.AboutActivity;
import com.quasaria.eggplant.patient.activity.ManagerMyCiTiaoActivity;
import com.quasaria.eggplant.patient.model.activity.activity.Select_Case_Model_Activity;
import com.quasaria.eggplant.my.activity.SecretActivity;
import com.quasaria.eggplant.my.activity.ServiceWebViewActivity;
import com.quasaria.eggplant.my.activity.SuggestionActivity;
import com.quasaria.eggplant.view.ToggleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/** Settings (me.md A): privacy toggles, about, terms of service, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Slides the switch to one end, as a finger lifted there would. */
	private static void slide(ToggleView toggle, boolean on) {
		long t = SystemClock.uptimeMillis();
		// Both events fall at the same x, the toggle's full width to switch on and 0 to switch
		// off; the lift comes 50 ms after the press and settle(100) gives the app time to react.
		float x = on ? toggle.getWidth() : 0;
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
		settle(100);
	}

	/** Back to settings (the screen reopens them) and into the privacy screen again. */
	private static Activity reopen(Activity secret) {
		click(secret, "ll_left_layout");
		return open(follow(), "tv_my_set_secret");
	}

	private static int allowed(String flag) {
		// Reads one flag from the server's answer as an integer.
		return call("/WorkerCenter/GetAllowState").get(flag).getAsInt();
	}

	private static ToggleView toggle(Activity secret, String idName) {
		return (ToggleView) view(secret, idName);
	}

	@Test
	public void privacyToggles() {
		MeAccount a = register("隐私医生");
		Activity secret = open(open(meTab(a.logIn()), "tv_my_set"), "tv_my_set_secret");
		assertTrue(secret instanceof SecretActivity);
		slide(toggle(secret, "tlv_nrealy_vistity"), false);
		assertTrue(toast("设置成功"));
		slide(toggle(secret, "tlv_name_vistity"), false);
		assertTrue(toast("设置成功"));
		// With each flag 0 or 1, a sum of 0 means both switches are off on the server.
		assertTrue(waitFor(() -> allowed("AllowSearchMe") + allowed("NearbyVisiable") == 0, 8000));
		// Reopening proves the switch states are loaded back, not only kept on the old screen.
		Activity again = reopen(secret);
		assertTrue(waitFor(() -> toggle(again, "tlv_nrealy_vistity").state == ToggleView.TOGGLE_OFF
				&& toggle(again, "tlv_name_vistity").state == ToggleView.TOGGLE_OFF, 8000));
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// Sliding a switch must leave the ringer mode normal, checked before and after.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		slide(toggle(again, "tlv_name_vistity"), true);
		assertTrue(waitFor(() -> allowed("AllowSearchMe") == 1, 8000));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		Activity third = reopen(again);
		// After a third opening the nearby switch is still off while the name switch is on, so
		// each switch is stored on its own.
		assertTrue(waitFor(() -> toggle(third, "tlv_nrealy_vistity").state == ToggleView.TOGGLE_OFF, 8000));
		assertEquals(ToggleView.TOGGLE_ON, toggle(third, "tlv_name_vistity").state);
	}

	@Test
	public void settingsEntries() throws Exception {
		Activity set = open(meTab(logIn()), "tv_my_set");
		click(set, "tv_my_set_case_model");
		Intent models = skip();
		assertEquals(Select_Case_Model_Activity.class.getName(), models.getComponent().getClassName());
		// The case model screen must receive type 1; the default 0 makes a missing extra fail.
		assertEquals(1, models.getIntExtra(Select_Case_Model_Activity.SELECT_CASE_TYPE, 0));
		click(set, "tv_my_set_citiao");
		assertEquals(ManagerMyCiTiaoActivity.class.getName(), skip().getComponent().getClassName());
		Activity about = open(set, "tv_my_set_about");
		assertTrue(about instanceof AboutActivity);
		// The about screen's version label starts with "V".
		assertTrue(text(about, "tv_about_version").startsWith("V"));
		Activity terms = open(about, "tv_about_service");
		assertTrue(terms instanceof ServiceWebViewActivity);
		String url = shadowOf((WebView) view(terms, "wv_service")).getLastLoadedUrl();
		assertEquals("http://api.doctorapp.example/fwtk.html", url);
		// Makes a real HTTP request, so this test needs the terms page reachable and answering
		// 200.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		click(terms, "ll_left_layout");
		// The back arrow finishes the terms screen.
		assertTrue(terms.isFinishing());
	}

	@Test
	public void sendFeedback() {
		Activity about = open(open(meTab(logIn()), "tv_my_set"), "tv_my_set_about");
		Activity suggestion = open(about, "tv_about_suggestion");
		assertTrue(suggestion instanceof SuggestionActivity);
		// The title's right-hand view submits; with empty text it shows a toast and the screen
		// stays open.
		click(suggestion, "tv_main_title_setting");
		assertTrue(toast("提交意见不能为空"));
		assertFalse(suggestion.isFinishing());
		type(suggestion, "et_suggestion_op", "希望增加夜间模式 " + unique(""));
		click(suggestion, "tv_main_title_setting");
		assertTrue(toast("提交成功！"));
		// A successful submission finishes the screen.
		assertTrue(suggestion.isFinishing());
	}
}
