/*
 * Tests writing and editing a patient's case record. Steps.addPatient creates the patient with the
 * app's own form. openInfo starts the patient's info page from the {code, id} pair and pauses one
 * second for it to load. The first test builds a chief complaint from typed text plus two lemmas
 * picked from the lemma panel, saves the case and finds it on the case detail page. The second
 * edits a case created on the server, adds a photo through a faked album result, and expects the
 * saved case to show as a follow-up visit.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.quasaria.eggplant.patient.activity.AddCaseActivity;
import com.quasaria.eggplant.patient.activity.AddMains;
import com.quasaria.eggplant.patient.activity.PatientDetailsActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CaseTest {

	@Test
	public void addCaseWithLemmaInComplaint() {
		logIn();
		String[] patient = addPatient(unique("病历患"));
		Activity info = openInfo(patient);
		click(info, "tv_patient_case_title");
		click(info, "iv_right_view");
		AddCaseActivity addCase = next(AddCaseActivity.class);
		click(addCase, "tv_add_case_mainsuit");
		Activity mains = next(AddMains.class);
		save(mains);
		// Saving an empty complaint is refused.
		assertToast("内容不能为空");
		type(mains, "et_addmains_content", "左下后牙");
		// A picked lemma is added after the field's text, as the next check shows: 左下后牙 followed
		// by 牙齿遇冷热刺激酸痛.
		focus(mains, "et_addmains_content");
		click(mains, "add_citiao_input");
		// clickText answers false until the lemma is shown, so waitFor keeps retrying while the
		// panel loads.
		assertTrue(waitFor(() -> clickText(mains, "牙齿遇冷热刺激酸痛"), 8000));
		assertEquals("左下后牙牙齿遇冷热刺激酸痛", text(mains, "et_addmains_content"));
		click(mains, "add_citiao_selected_categray");
		// Choosing a first-level and a second-level class swaps in that class's lemmas, among them
		// 刷牙出血.
		tapRow(mains, "first_class_list", "牙周");
		tapRow(mains, "second_class_list", "牙龈炎");
		assertTrue(waitFor(() -> clickText(mains, "刷牙出血"), 8000));
		assertEquals("左下后牙牙齿遇冷热刺激酸痛刷牙出血", text(mains, "et_addmains_content"));
		save(mains);
		assertTrue(mains.isFinishing());
		save(addCase);
		assertToast("保存病历成功");
		info = openInfo(patient);
		click(info, "tv_patient_case_title");
		tapRow(info, "lv_patient_fragment_detail", "初诊");
		Activity detail = next(PatientDetailsActivity.class);
		assertTrue(shows(detail, "左下后牙牙齿遇冷热刺激酸痛刷牙出血"));
	}

	@Test
	public void editCaseAddsPhoto() throws Exception {
		logIn();
		String[] patient = addPatient(unique("改病历"));
		// The value returned becomes the patient_detail extra that opens the case.
		String code = OldDetailTest.caseWithComplaint(patient[0], "咬合痛");
		Activity detail = start(PatientDetailsActivity.class, intent(PatientDetailsActivity.class).putExtra("patient_detail", code));
		assertTrue(waitFor(() -> text(detail, "patient_status").equals("初诊"), 8000));
		click(detail, "patient_details_edit");
		AddCaseActivity edit = next(AddCaseActivity.class);
		assertEquals("主诉：咬合痛", text(edit, "tv_add_case_mainsuit"));
		click(edit, "tv_add_case_type");
		AdapterView<?> photos = (AdapterView<?>) view(edit, "gv_add_case");
		// The photo grid starts with two cells; the image in the cell at index 1 opens the photo
		// popup.
		assertEquals(2, photos.getAdapter().getCount());
		tap(shownRow(photos, 1).findViewById(id(edit, "iv_adapter_Addcase_gridview")));
		tap(popup(edit, "tv_view_girl"));
		// The album screen the popup starts is read back as the next started activity, so its
		// result can be delivered by hand.
		Intent album = shadowOf(app()).getNextStartedActivity();
		File png = File.createTempFile("case", ".png");
		// An 8x8 PNG is written to a temp file, and its path is returned as the album result under
		// data.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(png.getPath()))));
		// The added photo raises the cell count from 2 to 3.
		assertEquals(3, photos.getAdapter().getCount());
		save(edit);
		assertToast("保存病历成功");
		Activity again = next(PatientDetailsActivity.class);
		// After the edit the status goes from 初诊 to 复诊.
		assertTrue(waitFor(() -> text(again, "patient_status").equals("复诊"), 8000));
		AdapterView<?> shown = (AdapterView<?>) view(again, "gridView_patient_img");
		// The adapter may be set only once loading ends, so a null adapter is waited out before
		// the count of 2 is checked.
		assertTrue(waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2, 8000));
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	/**
	 * patient[0] is sent as the case code and patient[1] as the id, the order addPatient answers
	 * in.
	 */
	static Activity openInfo(String[] patient) {
		Activity info = start(PatientInfoActivity.class, intent(PatientInfoActivity.class)
				.putExtra("case_fragment_code", patient[0]).putExtra("patient_fragment_id", patient[1]));
		settle(1000);
		return info;
	}
}
