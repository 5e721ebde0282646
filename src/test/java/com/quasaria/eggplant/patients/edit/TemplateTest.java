/*
 * Robolectric tests of case templates, driving screens in the order they open and taking each new
 * screen with next after the action that opens it. One applies a template to a new case and checks
 * the fields it fills, then creates a template and applies it with save-and-use. The other checks
 * that a system template refuses deletion, then adds, edits, finds again and deletes a template
 * under a two-level category.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.AdapterView;

import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.my.activity.MySetActivity;
import com.quasaria.eggplant.patient.activity.AddCaseActivity;
import com.quasaria.eggplant.patient.model.activity.activity.ModelActivity;
import com.quasaria.eggplant.patient.model.activity.activity.SelectTypeActivity;
import com.quasaria.eggplant.patient.model.activity.activity.Select_Case_Model_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

	@Test
	public void useTemplateInNewCase() {
		logIn();
		CommonPatient patient = new CommonPatient();
		// Only PatientCode is set on the patient passed in the intent extra, and it is taken as
		// the first element that addPatient returns.
		patient.PatientCode = addPatient(unique("模板患"))[0];
		Activity addCase = start(AddCaseActivity.class, intent(AddCaseActivity.class).putExtra("patient", patient));
		click(addCase, "tv_add_case_model");
		Activity templates = next(Select_Case_Model_Activity.class);
		tapRow(templates, "lv_select_case_model", "深龋");
		Activity model = next(ModelActivity.class);
		assertTrue(listShows(model, "lv_activity_model", "去腐，垫底，树脂充填"));
		save(model);
		settle(300);
		// The template fills the case headings: the diagnosis puts the template name on a line
		// after its label, while the X-ray and plan fields stay bare labels.
		assertEquals("主诉：牙齿遇冷热刺激酸痛", text(addCase, "tv_add_case_mainsuit"));
		assertEquals("诊断：\n深龋", text(addCase, "tv_add_case_diagnose"));
		assertEquals("X光检查：", text(addCase, "tv_add_case_xlight"));
		assertEquals("治疗计划：", text(addCase, "tv_add_case_plan"));
		click(addCase, "tv_add_case_model");
		templates = next(Select_Case_Model_Activity.class);
		settle(1000);
		// The right-hand icon on the template list opens ModelActivity for a new template, and
		// when the list was reached from a case the save-and-use button is expected to show.
		click(templates, "iv_right_view");
		model = next(ModelActivity.class);
		assertTrue(view(model, "btn_model_save_use").isShown());
		// Row 1 holds the template title and row 2 the chief complaint, which is why the case's
		// complaint field is expected to read the row 2 text.
		typeInRow(model, "lv_activity_model", 1, "edt_adapter_model_detail", unique("即用"));
		typeInRow(model, "lv_activity_model", 2, "edt_adapter_model_detail", "冷水刺激痛");
		click(model, "btn_model_save_use");
		// Save-and-use may update the case later, so the text is polled for up to 8000 ms rather
		// than checked once.
		assertTrue(waitFor(() -> text(addCase, "tv_add_case_mainsuit").equals("主诉：冷水刺激痛"), 8000));
	}

	@Test
	public void addTemplateInCategoryThenDelete() {
		logIn();
		Activity set = start(MySetActivity.class, intent(MySetActivity.class));
		click(set, "tv_my_set_case_model");
		Activity templates = next(Select_Case_Model_Activity.class);
		tapRow(templates, "lv_select_case_model", "慢性龈炎");
		ModelActivity system = next(ModelActivity.class);
		assertTrue(listShows(system, "lv_activity_model", "龈上洁治，口腔卫生宣教"));
		click(system, "btn_model_delete_all");
		assertToast("系统模板不能删除");
		set = start(MySetActivity.class, intent(MySetActivity.class));
		click(set, "tv_my_set_case_model");
		templates = next(Select_Case_Model_Activity.class);
		settle(1000);
		click(templates, "iv_right_view");
		ModelActivity model = next(ModelActivity.class);
		click(model, "rl_adapter_model");
		Activity type = next(SelectTypeActivity.class);
		// The second-level picker refuses until a first level is chosen, so the main level must be
		// picked before the second.
		click(type, "rl_select_type_sencod");
		assertToast("请先选择一级");
		click(type, "rl_select_type_main");
		tapDialogRow("牙体牙髓");
		click(type, "rl_select_type_sencod");
		tapDialogRow("龋病");
		save(type);
		String title = unique("模板");
		typeInRow(model, "lv_activity_model", 1, "edt_adapter_model_detail", title);
		typeInRow(model, "lv_activity_model", 2, "edt_adapter_model_detail", "牙龈肿痛");
		save(model);
		// Saving a new template returns to the list, which is expected to show the chosen category
		// as first>second along with the new title.
		templates = next(Select_Case_Model_Activity.class);
		assertTrue(shows(templates, "牙体牙髓>龋病"));
		assertTrue(listShows(templates, "lv_select_case_model", title));
		tapRow(templates, "lv_select_case_model", title);
		model = next(ModelActivity.class);
		assertTrue(listShows(model, "lv_activity_model", "牙龈肿痛"));
		save(model);
		// The screen is still used after the unchanged save; only the save after editing row 2 is
		// awaited until it finishes the activity, so the reopened list reads the edit.
		typeInRow(model, "lv_activity_model", 2, "edt_adapter_model_detail", "牙龈出血");
		save(model);
		assertTrue(waitFor(model::isFinishing, 8000));
		set = start(MySetActivity.class, intent(MySetActivity.class));
		click(set, "tv_my_set_case_model");
		templates = next(Select_Case_Model_Activity.class);
		settle(1000);
		click(templates, "rl_activity_select_case_model_all");
		tapDialogRow("牙体牙髓");
		tapDialogRow("龋病");
		tapRow(templates, "lv_select_case_model", title);
		model = next(ModelActivity.class);
		assertTrue(listShows(model, "lv_activity_model", "牙龈出血"));
		click(model, "btn_model_delete_all");
		templates = next(Select_Case_Model_Activity.class);
		settle(1500);
		// After deletion the title must have no row in the list, which position reports as a
		// negative index.
		assertTrue(position((AdapterView<?>) view(templates, "lv_select_case_model"), title) < 0);
	}
}
