/*
 * Tests drive the account-security screens under Robolectric, each against a freshly registered
 * account: the private safety helper logs in and walks from the me tab through settings to the
 * security screen, and the tests then check rebinding the phone, the refusals on that path,
 * binding an e-mail, changing the password and being logged out by a stale session. Every check
 * reads shown texts, toasts and the screens the app starts. The last test also edits the local
 * TokenTime row with id 1 between two logins to bring about the logged-out case.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.me.MeAccount.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.login.activity.entity.TokenTime;
import com.quasaria.eggplant.util.PreferencesUtil;

import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.activity.BindingPhoneNumber;
import com.quasaria.eggplant.my.activity.EmailsSetActivity;
import com.quasaria.eggplant.my.activity.MobileSetActivity;
import com.quasaria.eggplant.my.activity.RegexPwordActivity;
import com.quasaria.eggplant.my.activity.SafetyActivity;
import com.quasaria.eggplant.my.activity.UpdataPwordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account security (me.md A): bound phone, bound e-mail, password, reached through settings. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	/**
	 * Logs the account in, then opens settings and the security screen from it, checking the type
	 * of the screen reached.
	 */
	private static Activity safety(MeAccount a) {
		Activity set = open(meTab(a.logIn()), "tv_my_set");
		Activity safety = open(set, "tv_my_set_safety");
		assertTrue(safety instanceof SafetyActivity);
		// Waiting for the e-mail label to be filled lets the later checks on the phone and e-mail
		// labels read loaded values; changePhone compares the phone label straight after this
		// returns.
		waitFor(() -> !text(safety, "tv_safety_email").isEmpty(), 8000);
		return safety;
	}

	@Test
	public void changePhone() {
		MeAccount a = register("换号医生");
		Activity safety = safety(a);
		assertEquals(a.tel, text(safety, "tv_safety_phone"));
		// Changing a bound number goes through the password check screen before the binding
		// screen.
		Activity mobile = open(safety, "rl_safety_phone_set");
		assertTrue(mobile instanceof MobileSetActivity);
		assertEquals("您的手机号: " + a.tel, text(mobile, "tv_mobphont_statue"));
		Activity regex = open(mobile, "btn_bind_phone");
		assertTrue(regex instanceof RegexPwordActivity);
		type(regex, "edt_regex_login_password", a.password);
		Activity bind = null;
		click(regex, "bt_Regex_pword_ok");
		assertTrue(toast("验证密码成功"));
		bind = follow();
		assertTrue(bind instanceof BindingPhoneNumber);
		// A number from freshTel rather than the account's own, since sending a code to a
		// registered number is refused, as phoneRefusals shows.
		String tel = freshTel();
		type(bind, "et_bindingphonenum_phone", tel);
		click(bind, "tv_bindingphonenum_send_code");
		// Without a code found for this number the bind cannot be submitted, so the test stops
		// here.
		String code = smsCode(tel);
		assertNotNull(code);
		type(bind, "et_bindingphonenum_code", code);
		click(bind, "bt_binding_post");
		assertTrue(toast("绑定手机号成功"));
		Activity back = follow();
		assertTrue(back instanceof SafetyActivity);
		// The security screen is reached again after binding, and its phone label must switch to
		// the new number within 8 seconds.
		assertTrue(waitFor(() -> tel.equals(text(back, "tv_safety_phone")), 8000));
	}

	@Test
	public void phoneRefusals() {
		MeAccount a = register("拒号医生");
		// Goes straight to the password check, reached from the bound-phone screen.
		Activity regex = open(open(safety(a), "rl_safety_phone_set"), "btn_bind_phone");
		// The first click has an empty password field and must be refused before any
		// wrong-password case.
		click(regex, "bt_Regex_pword_ok");
		assertTrue(toast("请输入登录密码"));
		type(regex, "edt_regex_login_password", a.password + "x");
		click(regex, "bt_Regex_pword_ok");
		assertTrue(toast("密码错误"));
		// The wrong password must start no screen; only the correct one below moves on.
		assertNull(next());
		type(regex, "edt_regex_login_password", a.password);
		click(regex, "bt_Regex_pword_ok");
		waitFor(() -> next() != null, 8000);
		Activity bind = follow();
		// A five-digit number is refused as malformed before the registered-number case.
		type(bind, "et_bindingphonenum_phone", "12345");
		click(bind, "tv_bindingphonenum_send_code");
		assertTrue(toast("手机号有误"));
		type(bind, "et_bindingphonenum_phone", a.tel);
		click(bind, "tv_bindingphonenum_send_code");
		assertTrue(toast("该手机号已注册"));
		// The next send-code click is made only once the button shows its idle label again.
		assertTrue(waitFor(() -> "获取验证码".equals(text(bind, "tv_bindingphonenum_send_code")), 5000));
		String tel = freshTel();
		type(bind, "et_bindingphonenum_phone", tel);
		click(bind, "tv_bindingphonenum_send_code");
		// Submitting with the code field still empty must be refused.
		click(bind, "bt_binding_post");
		assertTrue(toast("验证码不能为空"));
		// Picks a code sure to differ from the real one: if the logged code is 000000 it types
		// 111111, otherwise 000000; a real code of 482913 gives 000000.
		type(bind, "et_bindingphonenum_code", "000000".equals(smsCode(tel)) ? "111111" : "000000");
		click(bind, "bt_binding_post");
		assertTrue(toast("验证码错误或已过期"));
		// A wrong code must start no screen.
		assertNull(next());
	}

	@Test
	public void bindEmail() {
		MeAccount a = register("邮箱医生");
		Activity safety = safety(a);
		// A new account starts with no e-mail bound.
		assertEquals("未绑定", text(safety, "tv_safety_email"));
		Activity email = open(safety, "rl_safety_email");
		assertTrue(email instanceof EmailsSetActivity);
		type(email, "edt_email_set_name", "not-an-email");
		click(email, "bt_email_set_ok");
		assertTrue(toast("请输入正确的邮箱"));
		// The address is built from the account's login, so each registered account uses its own.
		String address = a.login + "@clinic.example";
		type(email, "edt_email_set_name", address);
		click(email, "bt_email_set_ok");
		assertTrue(toast("发送成功"));
		Activity back = follow();
		assertTrue(back instanceof SafetyActivity);
		assertTrue(waitFor(() -> address.equals(text(back, "tv_safety_email")), 8000));
		// Once an e-mail is bound, its row asks for the password first instead of opening the
		// e-mail screen directly.
		Activity regex = open(back, "rl_safety_email");
		assertTrue(regex instanceof RegexPwordActivity);
		type(regex, "edt_regex_login_password", a.password);
		click(regex, "bt_Regex_pword_ok");
		waitFor(() -> next() != null, 8000);
		Activity again = follow();
		assertTrue(again instanceof EmailsSetActivity);
		// The reopened e-mail screen offers to resend the verification mail and keeps the bound
		// address in its field.
		assertTrue(waitFor(() -> "重新发送验证邮箱".equals(text(again, "bt_email_set_ok")), 8000));
		assertEquals(address, text(again, "edt_email_set_name"));
	}

	@Test
	public void changePassword() {
		MeAccount a = register("改密医生");
		Activity pword = open(safety(a), "rl_safety_password");
		assertTrue(pword instanceof UpdataPwordActivity);
		// Each row holds old password, new password, repeated password and the toast expected; the
		// cases are an empty old password, a too short new one, a new one equal to the old, two
		// differing new ones and a wrong old one.
		String[][] refused = { { "", "abcdef", "abcdef", "密码不能为空" }, { a.password, "abc", "abc", "密码6-20位字符，字母、数字或符号" },
				{ a.password, a.password, a.password, "旧密码跟新密码一样" }, { a.password, "newpass1", "newpass2", "两次输入密码不一致" },
				{ "wrongpass", "newpass1", "newpass1", "旧密码不正确" } };
		for (String[] r : refused) {
			type(pword, "edit_updata_pword_ord", r[0]);
			type(pword, "edit_updata_pword_new", r[1]);
			type(pword, "edit_updata_pword_renew", r[2]);
			click(pword, "bt_updata_pword_ok");
			// The expected toast doubles as the failure message, naming the row that failed.
			assertTrue(r[3], toast(r[3]));
		}
		// None of the five refusals may start a screen.
		assertNull(next());
		type(pword, "edit_updata_pword_ord", a.password);
		type(pword, "edit_updata_pword_new", "newpass1");
		type(pword, "edit_updata_pword_renew", "newpass1");
		click(pword, "bt_updata_pword_ok");
		assertTrue(toast("修改成功，请重新登录！"));
		// A successful change sends the user to the login screen.
		assertTrue(follow() instanceof LoginActivity);
		// Logs in on a new login screen with the new password; reaching the main screen within 15
		// seconds proves the change took effect.
		Activity login = start(LoginActivity.class, new Intent());
		type(login, "edt_frist_login_accout", a.login);
		type(login, "edt_frist_login_password", "newpass1");
		click(login, "btn_frist_login_immediately");
		assertTrue(waitFor(() -> next() != null, 15000));
		assertEquals("com.quasaria.eggplant.main.activity.MainActivity", next().getComponent().getClassName());
	}

	@Test
	public void bindPhoneWhenNoneBound() {
		// Starts the bound-phone screen directly with extras saying no phone is bound, without
		// logging in.
		Intent intent = new Intent(app(), MobileSetActivity.class).putExtra("isbind", "0").putExtra("phone", "");
		Activity mobile = start(MobileSetActivity.class, intent);
		assertEquals("没有绑定手机号", text(mobile, "tv_mobphont_statue"));
		assertEquals("绑定手机号", text(mobile, "btn_bind_phone"));
		click(mobile, "btn_bind_phone");
		// With no phone bound the button leads straight to the binding screen, skipping the
		// password check, and the bound-phone screen finishes itself.
		assertEquals(BindingPhoneNumber.class.getName(), next().getComponent().getClassName());
		assertTrue(mobile.isFinishing());
	}

	@Test
	public void loggedInElsewhere() {
		MeAccount a = register("别处医生");
		a.logIn();
		// Keeps the access token saved by the first login.
		String ended = Eggplant.db.findById(1, TokenTime.class).getAccessToken();
		// The second login overwrites row 1 with a newer token.
		Activity set = open(meTab(a.logIn()), "tv_my_set");
		TokenTime row = Eggplant.db.findById(1, TokenTime.class);
		// Writes the first login's token back, so opening the security screen presents a token
		// from the earlier session.
		row.setAccessToken(ended);
		Eggplant.db.update(row);
		Activity safety = open(set, "tv_my_set_safety");
		assertTrue(toast("该账号已在别处登录"));
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(safety.isFinishing());
		// The saved user id must be cleared to an empty string after the forced logout.
		assertEquals("", PreferencesUtil.getPreferences("user_uid", "", app()));
	}
}
