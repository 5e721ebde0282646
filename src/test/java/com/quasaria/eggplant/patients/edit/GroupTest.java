/*
 * Covers patient groups. The tests create a group with a member, check name validation, rename and
 * delete a group, check the response to an outdated login token, and use the older member picker.
 * Members are added with addPatient and then picked by their unique names. Grid cells are reached
 * through cell(), which resolves a view id by name inside a shown grid row.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;

import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.appointment.activity.Add_Member_Activity;
import com.quasaria.eggplant.patient.activity.EditGroupingActivity;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.patient.activity.GroppingActivity;
import com.quasaria.eggplant.patient.activity.GroupingPatient;
import com.quasaria.eggplant.patient.activity.NewGroppingActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.entity.TokenTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	@Test
	public void createGroupWithMember() {
		logIn();
		String member = unique("AAA");
		// The patient is created first so the picker has a row with this name.
		addPatient(member);
		Activity groups = start(GroppingActivity.class, intent(GroppingActivity.class));
		click(groups, "rl_groppingName");
		NewGroppingActivity create = next(NewGroppingActivity.class);
		AdapterView<?> grid = (AdapterView<?>) view(create, "grd_edit_group_imageview");
		// Tapping the image of the first grid cell opens the member picker.
		tap(shownRow(grid, 0).findViewById(
				create.getResources().getIdentifier("iv_adapter_editgroup_gridview_image", "id", create.getPackageName())));
		Activity pick = next(Add_Member_Activity.class);
		tapRowOfXList(pick, member);
		save(pick);
		String name = unique("组");
		type(create, "et_grouping_name", name);
		save(create);
		assertToast("保存成功");
		Activity list = next(GroppingActivity.class);
		assertTrue(listShows(list, "lv_gropping", name));
		// The number in parentheses is the member count, (1) after one member was picked.
		assertTrue(Steps.texts(row(list, name)).contains(name + "(1)"));
		tapRow(list, "lv_gropping", name);
		Activity edit = next(EditGroupingActivity.class);
		AdapterView<?> members = (AdapterView<?>) view(edit, "grd_edit_group_imageview");
		// With one member the grid holds 3 cells; the wait allows up to 8000 ms for them to
		// appear.
		assertTrue(waitFor(() -> members.getAdapter().getCount() == 3, 8000));
		// Tapping the image of cell 2 and then the delete icon of cell 0 removes the member, so
		// after saving the list shows (0).
		tap(cell(edit, members, 2, "iv_adapter_editgroup_gridview_image"));
		tap(cell(edit, members, 0, "iv_adapter_pulish_delete"));
		save(edit);
		assertToast("保存成功");
		list = next(GroppingActivity.class);
		assertTrue(listShows(list, "lv_gropping", name + "(0)"));
	}

	@Test
	public void renameThenDeleteGroup() {
		logIn();
		String name = unique("旧组");
		Activity create = start(NewGroppingActivity.class, intent(NewGroppingActivity.class));
		// A name containing a space breaks the rule of 1 to 10 Han characters, letters or digits.
		type(create, "et_grouping_name", "坏 名");
		save(create);
		assertToast("患者标签名称为1-10位汉字，字母，数字字符");
		type(create, "et_grouping_name", name);
		save(create);
		assertToast("保存成功");
		Activity groups = next(GroppingActivity.class);
		Activity again = start(NewGroppingActivity.class, intent(NewGroppingActivity.class));
		type(again, "et_grouping_name", name);
		save(again);
		// Saving a second group with an existing name is refused.
		assertToast("分组名称已存在");
		tapRow(groups, "lv_gropping", name);
		Activity edit = next(EditGroupingActivity.class);
		String renamed = unique("新组");
		type(edit, "et_grouping_name", renamed);
		save(edit);
		assertToast("保存成功");
		groups = next(GroppingActivity.class);
		assertTrue(listShows(groups, "lv_gropping", renamed));
		tapRow(groups, "lv_gropping", renamed);
		edit = next(EditGroupingActivity.class);
		click(edit, "bt_editgropping_delete");
		assertToast("删除成功");
		groups = next(GroppingActivity.class);
		// Gives the deletion 1500 ms to reach the list before checking that the name is gone.
		settle(1500);
		assertTrue(position((AdapterView<?>) view(groups, "lv_gropping"), renamed) < 0);
	}

	@Test
	public void savingAfterLoginElsewhereGoesToLogin() {
		logIn();
		// Keeps the access token from the first login; the second login replaces it in row 1.
		String ended = Eggplant.db.findById(1, TokenTime.class).getAccessToken();
		logIn();
		TokenTime row = Eggplant.db.findById(1, TokenTime.class);
		row.setAccessToken(ended);
		// Writing the old token back means the next save goes out with the first login's token.
		// The app answers with the logged-in-elsewhere toast and starts LoginActivity.
		Eggplant.db.update(row);
		Activity create = start(NewGroppingActivity.class, intent(NewGroppingActivity.class));
		type(create, "et_grouping_name", unique("组"));
		save(create);
		assertToast("该账号已在别处登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void olderPickerAddsTickedMember() {
		logIn();
		String member = unique("AAC");
		addPatient(member);
		Activity create = start(NewGroppingActivity.class, intent(NewGroppingActivity.class));
		Activity pick = start(GroupingPatient.class, intent(GroupingPatient.class).putExtra("code", "new")
				.putExtra("commonPatients", new ArrayList<CommonPatient>()));
		// Saving with no patient ticked is refused.
		save(pick);
		assertToast("请选择患者");
		clickInRow(pick, "lv_patient_select_list", member, "ll_adapter_group");
		save(pick);
		assertTrue(pick.isFinishing());
		AdapterView<?> grid = (AdapterView<?>) view(create, "grd_edit_group_imageview");
		// The picked member gives 3 grid cells; the same taps as in createGroupWithMember bring
		// the count down to 2.
		assertEquals(3, grid.getAdapter().getCount());
		tap(cell(create, grid, 2, "iv_adapter_editgroup_gridview_image"));
		tap(cell(create, grid, 0, "iv_adapter_pulish_delete"));
		assertEquals(2, grid.getAdapter().getCount());
	}

	private static android.view.View cell(Activity a, AdapterView<?> grid, int position, String id) {
		// Looks up the id by name in the app's resources, then searches for it inside the row
		// shown at position.
		return shownRow(grid, position).findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static android.view.View row(Activity a, String text) {
		AdapterView<?> list = (AdapterView<?>) view(a, "lv_gropping");
		// Returns the lv_gropping row whose texts include text, located through position.
		return shownRow(list, position(list, text));
	}

	private static void tapRowOfXList(Activity a, String text) {
		tapRow(a, "lv_add_menber_select_list", text);
	}
}
