/*
 * Checks the first-run flow. LaunchActivity must lead to the FirstInstall intro, whose start
 * button stays hidden until the pager reaches page index 3. Pressing the button opens
 * LoginActivity and stores first_install_app as false. A second launch then goes straight to
 * login.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quasaria.eggplant.login.activity.FirstInstall;
import com.quasaria.eggplant.login.activity.LaunchActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunShowsIntroThenLogin() {
		start(LaunchActivity.class, new Intent());
		Activity intro = follow();
		assertTrue(intro instanceof FirstInstall);
		assertEquals(View.GONE, view(intro, "btn_feel_right_now").getVisibility());
		((ViewPager) view(intro, "vp_fisrtinstall_install_id")).setCurrentItem(3);
		// Moving the pager to page index 3 must reveal the start button.
		assertEquals(View.VISIBLE, view(intro, "btn_feel_right_now").getVisibility());
		click(intro, "btn_feel_right_now");
		assertTrue(follow() instanceof LoginActivity);
		// The default of true means the flag must have been written as false, not just left unset.
		assertFalse(PreferencesUtil.getPreferences("first_install_app", true, app()));
		start(LaunchActivity.class, new Intent());
		// With the flag cleared, a fresh launch skips the intro.
		assertTrue(follow() instanceof LoginActivity);
	}
}
