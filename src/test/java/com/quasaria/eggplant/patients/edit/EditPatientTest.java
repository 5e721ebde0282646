/*
 * Edits a patient from its info page. A name that is too short is refused, then a new name and a
 * typed tag are saved, and both the info page and the tag list must show them.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.AdapterView;

import com.quasaria.eggplant.patient.activity.EditPatientActivity;
import com.quasaria.eggplant.patient.activity.GroppingActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.patient.activity.SettingGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPatientTest {

	@Test
	public void editNameAndTagsFromInfoPage() {
		logIn();
		String[] patient = addPatient(unique("改前"));
		Activity info = CaseTest.openInfo(patient);
		click(info, "ll_patientinfo_title_item");
		Activity edit = next(EditPatientActivity.class);
		type(edit, "et_newpatient_name", "改");
		save(edit);
		assertToast("患者姓名2-20字符");
		String name = unique("改后");
		type(edit, "et_newpatient_name", name);
		click(edit, "rl_setgropping");
		Activity tags = next(SettingGroupActivity.class);
		String tag = unique("复诊");
		AdapterView<?> chosen = (AdapterView<?>) view(tags, "grid_settring_select_grivview");
		// This types into the grid's last cell without the touch that AddPatientTest sends. Saving
		// the tag screen alone has to take the text, as the next check confirms.
		typeInRow(tags, "grid_settring_select_grivview", chosen.getAdapter().getCount() - 1, "edt_adapter_selecr_item", tag);
		save(tags);
		assertEquals(tag, text(edit, "tv_newpaitent_groupName"));
		save(edit);
		assertToast("修改患者成功");
		// Saving opens a fresh info page that must show the new name.
		info = next(PatientInfoActivity.class);
		assertTrue(shows(info, name));
		Activity groups = start(GroppingActivity.class, intent(GroppingActivity.class));
		// The tag list shows the new tag with a count of one patient.
		assertTrue(listShows(groups, "lv_gropping", tag + "(1)"));
	}
}
