/*
 * Exercises the add-patient form and the tag screen it opens, through the shared Steps helpers.
 * The pattern is: start a screen by intent, type into fields by resource name, press the title-bar
 * save and wait for the toast, then take the next started screen with next. The first test also
 * books an appointment from the new patient's info page, using AddAppointTest's date and time
 * pickers, and looks for the booking in the record list. The others check the form's validation
 * messages, the is_appoint_new flag, and adding, rejecting and picking tags.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.patient.activity.GroppingActivity;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.patient.activity.SettingGroupActivity;
import com.quasaria.eggplant.patients.AddAppointTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddPatientTest {

	@Test
	public void addPatientOpensItsInfoPage() {
		logIn();
		// With is_appoint_new set to "1", a saved patient leads to PatientInfoActivity.
		Activity a = start(NewPatientActivity.class, intent(NewPatientActivity.class).putExtra("is_appoint_new", "1"));
		String name = unique("新患");
		type(a, "et_newpatient_name", name);
		type(a, "et_newpatient_phone", "13912345678");
		click(a, "tv_newpatient_sex");
		// Sex is chosen in a popup; tv_view_girl sets 女, which the info page must then show.
		tap(popup(a, "tv_view_girl"));
		save(a);
		assertToast("添加患者成功");
		Activity info = next(PatientInfoActivity.class);
		assertTrue(shows(info, name));
		assertTrue(shows(info, "女"));
		// 新建预约 on the page just opened books for this patient
		click(info, "btn_patient_detail_new_appoint");
		Activity form = next(Add_New_Appoint.class);
		// A day three days ahead keeps the booking in the future whatever today is.
		LocalDate day = LocalDate.now().plusDays(3);
		AddAppointTest.pickDate(form, day);
		AddAppointTest.pickTime(form, 11, 0);
		save(form);
		assertToast("预约成功");
		// The info page is started again with its own intent so the record list reloads. LocalDate
		// prints as yyyy-MM-dd, so the row reads that date followed by the half-hour slot starting
		// at 11:00.
		Activity again = start(PatientInfoActivity.class, info.getIntent());
		assertTrue(listShows(again, "lv_patient_appointment_record", day + " 11:00~11:30"));
	}

	@Test
	public void formChecksAndAppointmentBranch() {
		logIn();
		// With is_appoint_new set to "0", a saved patient leads to the appointment form instead,
		// as the last step checks.
		Activity a = start(NewPatientActivity.class, intent(NewPatientActivity.class).putExtra("is_appoint_new", "0"));
		// A one-character name fails the 2-20 character rule.
		type(a, "et_newpatient_name", "王");
		save(a);
		assertToast("患者姓名2-20字符");
		type(a, "et_newpatient_name", unique("约患"));
		// Five digits fail the phone check. The phone is then cleared, so the final save goes
		// through without one.
		type(a, "et_newpatient_phone", "12345");
		save(a);
		assertToast("手机号错误");
		type(a, "et_newpatient_phone", "");
		// the framework's Time (used by the birthday check) reads Robolectric's clock, which starts near 1970
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
		click(a, "tv_newpatient_birthday");
		DatePickerDialog.OnDateSetListener pick = shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback();
		// Months are zero-based, so (next year, 0, 1) is 1 January of next year, which is always
		// after today.
		pick.onDateSet(null, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		assertToast("生日不能大于当前时间");
		// Month 4 is May, so the field reads 1990-05-06.
		pick.onDateSet(null, 1990, 4, 6);
		assertEquals("1990-05-06", text(a, "tv_newpatient_birthday"));
		save(a);
		assertToast("添加患者成功");
		next(Add_New_Appoint.class);
	}

	@Test
	public void typedTagIsSavedWithPatient() {
		logIn();
		Activity a = start(NewPatientActivity.class, intent(NewPatientActivity.class).putExtra("is_appoint_new", "1"));
		click(a, "rl_setgropping");
		Activity tags = next(SettingGroupActivity.class);
		AdapterView<?> chosen = (AdapterView<?>) view(tags, "grid_settring_select_grivview");
		String tag = unique("标签");
		// A space is not an allowed character, so this tag is refused.
		typeTag(tags, chosen, "坏 标签");
		assertToast("患者标签名称为1-10位汉字，字母，数字字符");
		typeTag(tags, chosen, tag);
		// typeTag always types into the last cell, the input cell, so one committed tag plus that
		// cell gives a count of 2.
		assertEquals(2, chosen.getAdapter().getCount());
		typeTag(tags, chosen, tag);
		// Typing the same tag a second time is refused with a duplicate message.
		assertToast("不能输入相同的标签");
		typeTag(tags, chosen, "");
		save(tags);
		// Saving closes the tag screen and hands the chosen tag back to the form.
		assertTrue(tags.isFinishing());
		assertEquals(tag, text(a, "tv_newpaitent_groupName"));
		type(a, "et_newpatient_name", unique("标患"));
		save(a);
		assertToast("添加患者成功");
		Activity groups = start(GroppingActivity.class, intent(GroppingActivity.class));
		// The groups screen shows each tag with its patient count, so the new tag reads as the tag
		// followed by (1).
		assertTrue(listShows(groups, "lv_gropping", tag + "(1)"));
	}

	@Test
	public void pickAndDropExistingTag() throws Exception {
		logIn();
		String tag = unique("老标签");
		// The tag is created on the server first so it appears in the all-tags grid.
		post("/Patient/AddNewRelation", "RelationName", tag);
		Activity a = start(NewPatientActivity.class, intent(NewPatientActivity.class).putExtra("is_appoint_new", "1"));
		click(a, "rl_setgropping");
		Activity tags = next(SettingGroupActivity.class);
		AdapterView<?> chosen = (AdapterView<?>) view(tags, "grid_settring_select_grivview");
		tapRow(tags, "grid_settring_all_grivview", tag);
		assertTrue(position(chosen, tag) >= 0);
		// One tap on a tag already chosen leaves it in place; only the second tap removes it.
		tapRow(tags, "grid_settring_select_grivview", tag);
		assertTrue(position(chosen, tag) >= 0);
		tapRow(tags, "grid_settring_select_grivview", tag);
		assertTrue(position(chosen, tag) < 0);
		// The tag is picked again so the saved form ends up with it.
		tapRow(tags, "grid_settring_all_grivview", tag);
		save(tags);
		assertEquals(tag, text(a, "tv_newpaitent_groupName"));
	}

	/**
	 * Types into the last cell of the chosen grid, then sends an ACTION_UP at (5000, 5000), far
	 * outside any cell, for the grid to commit the typed text. The pause lets the resulting toast
	 * or grid change appear.
	 */
	private static void typeTag(Activity tags, AdapterView<?> chosen, String text) {
		typeInRow(tags, "grid_settring_select_grivview", chosen.getAdapter().getCount() - 1, "edt_adapter_selecr_item", text);
		long t = SystemClock.uptimeMillis();
		chosen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5000, 5000, 0));
		settle(100);
	}
}
