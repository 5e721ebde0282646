/*
 * Walks through the category settings, checking each step by its toast. It adds a top category and
 * a sub-category, renames the sub-category, and deletes both. A top category that still has
 * children cannot be deleted, so the sub-category is removed first. The commit and delete helpers
 * reset toasts before acting, so each assertToast sees only that step's toast, and they settle
 * briefly afterwards.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.quasaria.eggplant.my.activity.MySetActivity;
import com.quasaria.eggplant.patient.model.activity.activity.ChildCategoryActivity;
import com.quasaria.eggplant.patient.model.activity.activity.EditCategoryActivity;
import com.quasaria.eggplant.patient.model.activity.activity.ManagerCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Test
	public void addCategoryAndSubCategoryRenameAndDelete() {
		Activity main = logIn();
		click(main, "btn_main_my");
		click(main, "tv_my_set");
		click(next(MySetActivity.class), "tv_my_set_category");
		Activity manager = next(ManagerCategoryActivity.class);
		String top = unique("类"), sub = unique("子类"), renamed = unique("改类");
		// An empty name is refused with a toast.
		commit(manager, "btn_manager_category_add", "");
		assertToast("请添加类别");
		commit(manager, "btn_manager_category_add", top);
		assertToast("添加成功");
		tapRow(manager, "lv_manager_category_list", top);
		Activity child = next(ChildCategoryActivity.class);
		commit(child, "btn_child_category_add", sub);
		assertToast("添加成功");
		assertTrue(listShows(child, "lv_child_category_list", sub));
		tapRow(child, "lv_child_category_list", sub);
		// Tapping a sub-category row opens another ChildCategoryActivity titled with that name.
		assertEquals(sub, text(next(ChildCategoryActivity.class), "tv_main_title_textview"));
		save(child);
		Activity editSub = next(EditCategoryActivity.class);
		tapRow(editSub, "lv_edit_category_list", sub);
		((TextView) popup(editSub, "et_view_category_add")).setText(renamed);
		ShadowToast.reset();
		tap(popup(editSub, "tv_view_category_commit"));
		assertToast("添加成功");
		assertTrue(listShows(editSub, "lv_edit_category_list", renamed));
		save(manager);
		Activity editTop = next(EditCategoryActivity.class);
		// Deleting the top category is refused while it still has its sub-category.
		delete(editTop, top);
		assertToast("分类含有子分类，请先删除子类别");
		delete(editSub, renamed);
		assertToast("删除类别成功");
		// A fresh EditCategoryActivity with an empty category_list extra is started so the top
		// category can be deleted now that its child is gone.
		editTop = start(EditCategoryActivity.class, intent(EditCategoryActivity.class).putExtra("category_list", ""));
		delete(editTop, top);
		assertToast("删除类别成功");
	}

	private static void commit(Activity a, String addButton, String name) {
		ShadowToast.reset();
		click(a, addButton);
		((TextView) popup(a, "et_view_category_add")).setText(name);
		tap(popup(a, "tv_view_category_commit"));
		settle(100);
	}

	private static void delete(Activity edit, String name) {
		ShadowToast.reset();
		// Taps the delete icon inside the row showing the name, checks the confirm message, then
		// presses the positive button.
		clickInRow(edit, "lv_edit_category_list", name, "tv_adapter_edit_category_delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除该类别？", shadowOf(confirm).getMessage().toString());
		tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		settle(100);
	}

	/**
	 * Local shadowOf typed for AlertDialog, so getMessage is reachable without a static Shadows
	 * import.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
