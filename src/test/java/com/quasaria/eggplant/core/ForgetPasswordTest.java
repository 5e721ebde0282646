/*
 * Tests password reset from the forgot screen. The first test registers a fresh doctor, verifies
 * the phone with the SMS code from the server log, and walks SetPwordActivity through a too-short
 * password, a mismatch and a success. It then proves that only the new password logs in. The
 * second test checks the screen's messages for bad, unregistered and unverified input without
 * starting any activity.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.core.CoreSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quasaria.eggplant.login.activity.ForgetActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.SetPwordActivity;
import com.quasaria.eggplant.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	@Test
	public void resetsPasswordWithSmsCode() {
		String tel = phone(), login = loginName();
		register(tel, login, "first123");
		Activity forget = start(ForgetActivity.class, new Intent());
		type(forget, "et_find_phone", tel);
		click(forget, "tv_send_code");
		// Reset codes are logged under SendType 1, registration codes under 0.
		type(forget, "et_set_code", smsCode(tel, 1));
		click(forget, "btn_find_code");
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
		// The success toast is read only after the next activity has been queued.
		assertEquals("验证成功", toast());
		Activity set = follow();
		assertTrue(set instanceof SetPwordActivity);
		type(set, "et_set_pword", "abc");
		click(set, "btn_set_password");
		// A three-character password is refused before the two fields are compared.
		assertEquals("密码长度不能小于6位", toast());
		type(set, "et_set_pword", "second123");
		type(set, "et_set_repassword", "second124");
		click(set, "btn_set_password");
		assertEquals("两次密码输入不一致", toast());
		// A mismatch must clear both password fields.
		assertEquals("", text(set, "et_set_pword") + text(set, "et_set_repassword"));
		type(set, "et_set_pword", "second123");
		type(set, "et_set_repassword", "second123");
		click(set, "btn_set_password");
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
		assertEquals("设置成功", toast());
		assertTrue(follow() instanceof LoginActivity);
		// With the old password, logIn must answer null and leave the login-failure toast.
		assertNull(logIn(login, "first123"));
		assertEquals("用户名或密码错误", toast());
		assertTrue(logIn(login, "second123") instanceof MainActivity);
	}

	@Test
	public void checksAndRefusals() {
		Activity forget = start(ForgetActivity.class, new Intent());
		// Seven digits are refused locally, with no wait for the server.
		type(forget, "et_find_phone", "1380000");
		click(forget, "tv_send_code");
		assertEquals("手机号有误", toast());
		// With the code field empty, the code message comes before the phone check. Once a code is
		// typed, the bad phone number is reported.
		click(forget, "btn_find_code");
		assertEquals("验证码错误", toast());
		type(forget, "et_set_code", "123456");
		click(forget, "btn_find_code");
		assertEquals("手机号有误", toast());
		String unknown = phone();
		type(forget, "et_find_phone", unknown);
		click(forget, "tv_send_code");
		// An unregistered number is refused by the server, so the test waits for that toast.
		assertTrue(toast(), waitFor(() -> "该手机号未注册".equals(toast()), 5000));
		click(forget, "btn_find_code");
		assertTrue(toast(), waitFor(() -> "验证码错误或已过期".equals(toast()), 5000));
		// None of these refusals may have started an activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
