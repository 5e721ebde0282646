/*
 * Tests the lemma manager, which openManager reaches from the settings screen. openManager also
 * keeps the opened screen in last, so lambdas can read the current manager through manager(). The
 * tests cover adding, editing and deleting one's own lemma, and the refusal for system lemmas.
 * They also cover swiping the category pager, choosing sections and subtypes, choosing four
 * category levels for a new lemma, and the result of the single-lemma text screen.
 */
package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.patients.edit.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.quasaria.eggplant.my.activity.MySetActivity;
import com.quasaria.eggplant.patient.activity.ManagerMyCiTiaoActivity;
import com.quasaria.eggplant.patient.activity.PlusCiTiaoActivity;
import com.quasaria.eggplant.patient.model.activity.activity.AddLemmaActivity;
import com.quasaria.eggplant.patient.model.activity.activity.ChooseCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LemmaTest {

	@Test
	public void addEditDeleteMyLemma() {
		logIn();
		Activity manager = openManager();
		assertTrue(shows(manager, "牙齿遇冷热刺激酸痛"));
		click(manager, "iv_right_view");
		Activity add = next(AddLemmaActivity.class);
		// A new lemma's category defaults to the manager's current selection, shown as the four
		// levels joined by <.
		assertEquals("牙体牙髓<龋病<主诉<主诉", text(add, "tv_add_lemma_category"));
		save(add);
		assertToast("词条内容不能为空");
		String lemma = unique("冷刺激痛"), edited = unique("热刺激痛");
		type(add, "et_add_lemma_content", lemma);
		save(add);
		assertToast("成功");
		// Opening the manager again reloads its list so the new lemma appears.
		manager = openManager();
		// The lambda reads manager() because the local manager is reassigned and cannot be
		// captured; manager() returns the screen openManager just stored.
		assertTrue(waitFor(() -> clickText(manager(), lemma), 8000));
		// Tapping a lemma opens a dialog whose 修改 entry leads to the edit screen.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改");
		Activity edit = next(AddLemmaActivity.class);
		assertEquals(lemma, text(edit, "et_add_lemma_content"));
		type(edit, "et_add_lemma_content", edited);
		save(edit);
		assertToast("成功");
		manager = openManager();
		assertTrue(waitFor(() -> clickText(manager(), edited), 8000));
		// The toast is cleared so the wait below sees only the delete's toast.
		ShadowToast.reset();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		assertToast("删除成功!");
		settle(1000);
		assertFalse(screen(manager).contains(edited));
		// A system lemma opens the same dialog, but deleting it is refused with a toast.
		clickText(manager, "牙齿遇冷热刺激酸痛");
		ShadowToast.reset();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		assertToast("系统词条不能修改");
	}

	@Test
	public void chooseSubTypeAndSection() throws Exception {
		logIn();
		String empty = unique("空类");
		// A type with no subtypes is created on the server for the last step.
		post("/CaseModel/AddCaseTemplateTypes", "CaseModelTypeName", empty);
		Activity manager = openManager();
		assertTrue(shows(manager, "牙齿遇冷热刺激酸痛"));
		ViewPager groups = (ViewPager) view(manager, "add_citiao_detail");
		long t = SystemClock.uptimeMillis();
		int w = groups.getWidth(), y = groups.getHeight() / 2;
		// This is a left swipe across the pager. The gesture goes down at w - 10, makes ten moves
		// 20 ms apart that each step (w - 20) / 10 to the left, and lifts at x = 10 after 220 ms.
		// For w = 1000, each step is 98 px.
		groups.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 10; i++)
			groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w - 10 - (w - 20) * i / 10, y, 0));
		groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10, y, 0));
		settle(500);
		// Index 1 is the second page, so the swipe must have turned exactly one page.
		assertEquals(1, groups.getCurrentItem());
		click(manager, "case_class_text_layout");
		// Choosing the 检查 section changes the lemmas shown and the category a new lemma gets.
		clickInRow(manager, "class_select_list_listview", "检查", "citiao_item_text");
		assertTrue(shows(manager, "龋洞深达牙本质中层，探诊敏感"));
		click(manager, "iv_right_view");
		Activity add = next(AddLemmaActivity.class);
		assertEquals("牙体牙髓<龋病<检查<牙周检查", text(add, "tv_add_lemma_category"));
		type(add, "et_add_lemma_content", unique("牙龈退缩"));
		save(add);
		assertToast("成功");
		click(manager, "child_class_text_layout");
		clickInRow(manager, "class_select_list_listview", "牙髓炎", "citiao_item_text");
		assertTrue(shows(manager, "自发性、阵发性剧痛，夜间加重"));
		// The subtype change replaces the list, so the complaint lemma shown at first is gone.
		assertFalse(screen(manager).contains("牙齿遇冷热刺激酸痛"));
		click(manager, "case_class_text_layout");
		clickInRow(manager, "class_select_list_listview", "诊断", "citiao_item_text");
		assertTrue(shows(manager, "急性牙髓炎"));
		click(manager, "parent_class_text_layout");
		// The empty type has no subtypes to show, which brings the toast.
		clickInRow(manager, "class_select_list_listview", empty, "citiao_item_text");
		assertToast("子类别为空,请先添加");
	}

	@Test
	public void chooseFourLevelsForNewLemma() {
		logIn();
		Activity manager = openManager();
		assertTrue(shows(manager, "牙齿遇冷热刺激酸痛"));
		click(manager, "iv_right_view");
		Activity add = next(AddLemmaActivity.class);
		click(add, "rl_add_lemma_click");
		Activity choose = next(ChooseCategoryActivity.class);
		// Each of the four levels is opened from its row and picked from a popup list.
		click(choose, "rl_choose_category_one");
		tapPopupRow("牙周");
		click(choose, "rl_choose_category_two");
		tapPopupRow("牙龈炎");
		click(choose, "rl_choose_category_three");
		tapPopupRow("检查");
		click(choose, "rl_choose_category_four");
		tapPopupRow("牙周检查");
		save(choose);
		add = next(AddLemmaActivity.class);
		assertEquals("牙周<牙龈炎<检查<牙周检查", text(add, "tv_add_lemma_category"));
		String lemma = unique("龈缘红");
		type(add, "et_add_lemma_content", lemma);
		save(add);
		assertToast("成功");
	}

	@Test
	public void typeOneLemmaText() {
		logIn();
		// An empty lemmaContent opens the screen with an empty field.
		Activity plus = start(PlusCiTiaoActivity.class, intent(PlusCiTiaoActivity.class).putExtra("lemmaContent", ""));
		save(plus);
		assertToast("内容不能为空！");
		type(plus, "et_addmains_content", "叩痛(+)");
		save(plus);
		assertTrue(plus.isFinishing());
		// The screen finishes with result code 1, not RESULT_OK (-1), and returns the typed text
		// as a string extra.
		assertEquals(1, shadowOf(plus).getResultCode());
		assertEquals("叩痛(+)", shadowOf(plus).getResultIntent().getStringExtra(""));
	}

	/**
	 * Static state shared by the tests of this class; each openManager call replaces it.
	 */
	private static Activity last;

	private static Activity openManager() {
		Activity set = start(MySetActivity.class, intent(MySetActivity.class));
		click(set, "tv_my_set_citiao");
		return last = next(ManagerMyCiTiaoActivity.class);
	}

	private static Activity manager() {
		return last;
	}
}
