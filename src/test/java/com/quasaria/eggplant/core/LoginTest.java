/*
 * Robolectric tests of the login screen. The first test does a full log-in that lands on the main
 * screen and stores the doctor's details and tokens. The second runs a table of bad inputs, each
 * answered only by a toast. The third checks the password clear button and the links to
 * registration and password recovery. Results are read from toasts, saved preferences, the
 * TokenTime row with id 1 in Eggplant.db, and the shadow application's queue of started
 * activities.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.core.CoreSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.login.activity.ForgetActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.RegisterActivity;
import com.quasaria.eggplant.login.activity.entity.TokenTime;
import com.quasaria.eggplant.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logsInToMainAndChat() {
		Activity main = logIn();
		assertTrue(main instanceof MainActivity);
		assertEquals("dentist01", pref("DoctorCode"));
		assertEquals("茄子口腔诊所", pref("HospitalName"));
		TokenTime token = Eggplant.db.findById(1, TokenTime.class);
		assertNotNull(token.getAccessToken());
		// The chat log-in finishes after the main screen opens, so the test waits until the stored
		// user_token matches the row's access token rather than asserting at once.
		assertTrue("chat log-in (d_dentist01) failed", waitFor(() -> token.getAccessToken().equals(pref("user_token")), 5000));
	}

	@Test
	public void refusesBadInput() {
		Activity login = start(LoginActivity.class, new Intent());
		// Each row is user name, password and the expected toast. The password rows cover a
		// too-short value and one of 21 characters. The last row leaves nobody-unknown in the
		// field, which a fresh LoginActivity is later expected to show prefilled.
		String[][] cases = { { "", "eggplant123", "请输入用户名" }, { "dentist01", "12 345", "密码长度不能小于6位" },
				{ "dentist01", "123456789012345678901", "密码长度不能大于20位" }, { "dentist01", "wrongpass1", "用户名或密码错误" },
				{ "nobody-unknown", "eggplant123", "用户名或密码错误" } };
		for (String[] c : cases) {
			type(login, "edt_frist_login_accout", c[0]);
			type(login, "edt_frist_login_password", c[1]);
			click(login, "btn_frist_login_immediately");
			assertTrue(c[2] + " / " + toast(), waitFor(() -> c[2].equals(toast()), 5000));
			// Clears the recorded toasts so the next case cannot pass by matching the previous
			// case's toast.
			org.robolectric.shadows.ShadowToast.reset();
		}
		// None of the refused cases may have started another activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("nobody-unknown", text(start(LoginActivity.class, new Intent()), "edt_frist_login_accout"));
	}

	@Test
	public void opensRegisterAndForgetAndClearsPassword() {
		Activity login = start(LoginActivity.class, new Intent());
		type(login, "edt_frist_login_password", "secret99");
		click(login, "iv_login_clear_pword");
		assertEquals("", text(login, "edt_frist_login_password"));
		click(login, "btn_frist_login_reginster");
		assertEquals(RegisterActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// Opening registration also finishes the login screen, so a new one is started before
		// testing the forget link.
		assertTrue(login.isFinishing());
		login = start(LoginActivity.class, new Intent());
		click(login, "tv_frist_login_forget");
		assertEquals(ForgetActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
