/*
 * Robolectric tests of session handling after log-in. One test covers a session replaced by a
 * newer log-in; the other covers InterService renewing an expired access token. Both edit the
 * TokenTime row with id 1 in Eggplant.db directly to set up the state under test. They then
 * trigger a request from the main screen and check where the app goes and what it stored.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.core.CoreSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.base.setvice.InterService;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.entity.TokenTime;
import com.quasaria.eggplant.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void loggedInElsewhereGoesBackToLogin() {
		logIn();
		// Keeps the first session's token. The second logIn replaces it, so writing it back makes
		// the app send a token that is no longer current.
		String ended = Eggplant.db.findById(1, TokenTime.class).getAccessToken();
		Activity main = logIn();
		TokenTime row = Eggplant.db.findById(1, TokenTime.class);
		row.setAccessToken(ended);
		Eggplant.db.update(row);
		click(main, "btn_container_patient");
		assertTrue(toast(), waitFor(() -> "该账号已在别处登录".equals(toast()), 5000));
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Concatenating both preferences lets one assertion check that each was cleared to empty.
		assertEquals("", pref("user_uid") + pref("DoctorCode"));
	}

	@Test
	public void interServiceRenewsExpiredToken() throws Exception {
		Activity main = logIn();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(InterService.class.getName(), service.getComponent().getClassName());
		TokenTime row = Eggplant.db.findById(1, TokenTime.class);
		String old = row.getAccessToken();
		// Sets the stored expiry to one unit before DataUtil.getTime(), so the service finds the
		// token expired.
		row.setDate((int) DataUtil.getTime() - 1);
		Eggplant.db.update(row);
		// Builds the service from the intent that logIn queued, so it runs with the same extras
		// the app used.
		InterService s = Robolectric.buildService(InterService.class, service).create().startCommand(0, 1).get();
		try {
			assertTrue(waitFor(() -> !old.equals(Eggplant.db.findById(1, TokenTime.class).getAccessToken()), 8000));
		} finally {
			// Cancelling mTimer through reflection in finally stops the service's scheduled work
			// even when the wait above fails.
			Field timer = InterService.class.getDeclaredField("mTimer");
			timer.setAccessible(true);
			((Timer) timer.get(s)).cancel();
		}
		TokenTime renewed = Eggplant.db.findById(1, TokenTime.class);
		assertEquals(renewed.getAccessToken(), pref("user_token"));
		// The renewed expiry must lie more than 3000 units of DataUtil.getTime() beyond now.
		assertTrue(renewed.getDate() > DataUtil.getTime() + 3000);
		click(main, "btn_container_patient");
		// A request with the renewed token must succeed, shown by the carousel filling with its 2
		// pages.
		assertTrue(waitFor(() -> ((ViewPager) view(main, "vp_newhome_carousel_figure_image")).getAdapter().getCount() == 2, 5000));
	}
}
