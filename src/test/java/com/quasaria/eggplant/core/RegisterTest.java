/*
 * Robolectric tests of two-step doctor registration: phone, SMS code and password in
 * RegisterActivity, then clinic, login name, real name, birthday and sex in UserInfoActivity. The
 * full-path test registers a fresh phone and is refused once for a login name already in use. It
 * then finishes, checks the stored preferences and the server's own record through call, and logs
 * in again with the phone number. The other two tests walk tables of invalid input, each expecting
 * a specific toast and no started activity. They also cover the birthday picker's limits and the
 * agreement and back-key navigation.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.core.CoreSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.RegisterActivity;
import com.quasaria.eggplant.login.activity.UserInfoActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.my.activity.ServiceWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registersNewDoctorAndLogsInAgain() throws Exception {
		// phone and loginName supply fresh values, so each run registers an unused account.
		String tel = phone(), login = loginName();
		Activity info = registerStep1(tel, "abc12345");
		assertTrue(info instanceof UserInfoActivity);
		// dentist01 is the account the login test signs in with, so this login name is taken and
		// the first submit must be refused.
		fillUserInfo(info, "dentist01");
		click(info, "tv_userInfo_birthday");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is shown as 05 in the expected 1980-05-17.
		picker.updateDate(1980, 4, 17);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1980-05-17", text(info, "tv_userInfo_birthday"));
		click(info, "tv_userinfo_sex");
		// The sex choice is a popup window; its tv_view_girl item is expected to display the
		// female label.
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_view_girl));
		assertEquals("女", text(info, "tv_userinfo_sex"));
		click(info, "btn_user_info_complete");
		assertTrue(toast(), waitFor(() -> "该登录名已被使用".equals(toast()), 5000));
		type(info, "et_login_username", login);
		click(info, "btn_user_info_complete");
		// Completing registration is asynchronous, so the test waits until an activity is queued
		// to start before following it to the main screen.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000);
		Activity main = follow();
		assertTrue(main instanceof MainActivity);
		assertEquals(login, pref("DoctorCode"));
		JsonObject me = call("/WorkerCenter/GetMe_1_2", new JsonObject());
		assertEquals("1980-05-17", me.get("BirthDate").getAsString());
		// The server records the female choice as Sex 1.
		assertEquals(1, me.get("Sex").getAsInt());
		assertEquals("测试诊所", pref("HospitalName"));
		assertTrue("chat log-in of d_" + login, waitFor(() -> !pref("user_token").isEmpty(), 5000));
		// Logging in with the phone number instead of the login name must reach the same account.
		assertTrue(logIn(tel, "abc12345") instanceof MainActivity);
		assertEquals(login, pref("DoctorCode"));
	}

	@Test
	public void step1ChecksAndRefusals() {
		Activity reg = start(RegisterActivity.class, new Intent());
		type(reg, "et_register_phone", "12345");
		click(reg, "tv_register_send_code");
		assertEquals("手机号有误", toast());
		type(reg, "et_register_phone", "13800000001");
		click(reg, "tv_register_send_code");
		assertTrue(toast(), waitFor(() -> "该手机号已注册".equals(toast()), 5000));
		// Each row is SMS code, password and the expected toast. These checks answer without a
		// wait, so toast() is compared directly after each click.
		String[][] cases = { { "", "abc12345", "验证码不能为空" }, { "123456", "", "密码不能为空" }, { "123456", "abc!1234", "密码只能是字母数字" },
				{ "123456", "abc12", "密码长度小于6位" }, { "123456", "abcdefghij0123456789", "密码长度不能超过20位" } };
		for (String[] c : cases) {
			type(reg, "et_register_code", c[0]);
			type(reg, "et_register_password", c[1]);
			click(reg, "btn_frist_register_immediately");
			assertEquals(c[2], toast());
		}
		String tel = phone();
		type(reg, "et_register_phone", tel);
		click(reg, "tv_register_send_code");
		String code = smsCode(tel, 0);
		// Always types a code that differs from the one sent: 111111 if the real code is 000000,
		// otherwise 000000.
		type(reg, "et_register_code", code.equals("000000") ? "111111" : "000000");
		type(reg, "et_register_password", "abc12345");
		click(reg, "btn_frist_register_immediately");
		assertTrue(toast(), waitFor(() -> "验证码错误或已过期".equals(toast()), 5000));
		assertNull(shadowOf(app()).getNextStartedActivity());
		click(reg, "tv_register_agree_ment");
		assertEquals(ServiceWebViewActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// The back key on step one is expected to open LoginActivity.
		reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void step2Checks() {
		// Starts step two directly with the extras step one would pass. The code 123456 is
		// arbitrary, so input that passes every local check is refused as a wrong or expired code,
		// which the last case expects.
		Intent intent = new Intent(app(), UserInfoActivity.class).putExtra("user_info_code", "123456")
				.putExtra("user_info_password", "abc12345").putExtra("user_info_phone", phone());
		Activity info = start(UserInfoActivity.class, intent);
		// Each row is clinic name, login name, real name and the expected toast. The rows cover a
		// space in the login name, a non-Chinese clinic name, an empty login name, a phone number
		// as login name, a 2-character login name, a 1-character real name, and finally valid
		// input.
		String[][] cases = { { "测试诊所", "a b", "李医生", "登陆名不能包含空格" }, { "Clinic", "doc12345", "李医生", "诊所名称只能为2到50个汉字" },
				{ "测试诊所", "", "李医生", "登录名不能为空" }, { "测试诊所", "13800000002", "李医生", "登录名不能为手机号码" },
				{ "测试诊所", "ab", "李医生", "登录名只能是4到20位字符" }, { "测试诊所", "doc12345", "李", "姓名长度只能为2到20" },
				{ "测试诊所", loginName(), "李医生", "验证码错误或已过期" } };
		for (String[] c : cases) {
			// Resets before each submit so a toast left from the previous case cannot satisfy the
			// wait.
			ShadowToast.reset();
			type(info, "et_doctor_username", c[0]);
			type(info, "et_login_username", c[1]);
			type(info, "et_UserInfo_username", c[2]);
			click(info, "btn_user_info_complete");
			assertTrue(c[3] + " / " + toast(), waitFor(() -> c[3].equals(toast()), 5000));
		}
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Next calendar year is in the future, so a birthday there must be refused.
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// 1900 is more than 110 years back for any current year after 2010, so it must be refused;
		// 1985 is valid and has no toast to check.
		String[][] days = { { "" + next, "生日不能大于当前时间" }, { "1900", "生日选择不能大于110" }, { "1985", null } };
		for (String[] d : days) {
			click(info, "tv_userInfo_birthday");
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(Integer.parseInt(d[0]), 5, 15);
			picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
			if (d[1] != null) assertEquals(d[1], toast());
		}
		// Only the accepted 1985 date is kept, and updateDate's zero-based month 5 shows as 06.
		assertEquals("1985-06-15", text(info, "tv_userInfo_birthday"));
	}
}
