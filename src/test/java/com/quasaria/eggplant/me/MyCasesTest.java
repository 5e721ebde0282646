/*
 * Robolectric tests of the doctor's own case list. They cover changing a share's visibility and
 * deleting one through the row popup, the intents from title, comment and avatar taps, and the
 * publish button. They also cover pull-to-refresh and load-more paging. Shares are created on the
 * server with create as the logged-in account and found by the unique titles given to them.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.me.MeAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quasaria.eggplant.my.activity.CaseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My cases (me.md C): the doctor's own case shares, visibility, delete, open, publish. */
@RunWith(RobolectricTestRunner.class)
public class MyCasesTest {

	/**
	 * Creates a case share with the given openness and returns its server id. Openness 1 is shown
	 * as a public post; the paging test uses 0.
	 */
	private static String create(String title, String openness) {
		return call("/CaseShare/CreateCaseShare", "Title", title, "Description", "描述", "OpennessDegree", openness, "DiseaseCodeList",
				new String[] { "D02" }).get("Id").getAsString();
	}

	private static Activity myCases(Activity main) {
		Activity list = open(meTab(main), "tv_my_cases");
		assertTrue(list instanceof CaseListActivity);
		return list;
	}

	/** Opens the row's visibility menu and taps one of its items. */
	private static void menu(View row, String item) {
		tap(row, "rl_caslist_item_ispublic");
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id(item)));
	}

	@Test
	public void changeVisibilityAndDelete() {
		MeAccount a = register("病例医生");
		Activity main = a.logIn();
		String kept = unique("我的病例"), removed = unique("待删病例");
		String keptId = create(kept, "1");
		create(removed, "1");
		Activity list = myCases(main);
		AdapterView<?> cases = list(list, "lv_xlistview_case");
		View row = waitRow(cases, kept);
		assertTrue(texts(row).contains("公开发布"));
		// The popup item with id tv_view_girl switches the share to the self-only label.
		menu(row, "tv_view_girl");
		assertTrue(toast("修改成功"));
		assertTrue(waitFor(() -> texts(row(cases, kept)).contains("仅自己可见"), 8000));
		// Reset so the delete must produce its own success toast.
		ShadowToast.reset();
		menu(row(cases, removed), "tv_view_delete");
		assertTrue(toast("修改成功"));
		assertTrue(gone(cases, removed));
		tap(row(cases, kept), "tv_adapter_caselist_title_context");
		Intent detail = skip();
		assertEquals("com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity", detail.getComponent().getClassName());
		assertEquals(keptId, detail.getStringExtra("send_common_id"));
		// Both the comment icon and the comment count open the detail at position 2.
		for (String comments : new String[] { "iv_adapter_caselist_common", "tv_adapter_caselist_common" }) {
			tap(row(cases, kept), comments);
			Intent comment = skip();
			assertNotNull(comments + " opened nothing", comment);
			assertEquals("com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity", comment.getComponent().getClassName());
			assertEquals(keptId, comment.getStringExtra("send_common_id"));
			assertEquals("2", comment.getStringExtra("send_current_position"));
		}
		tap(row(cases, kept), "iv_adapter_caselist_head_photo");
		assertEquals(a.login, skip().getStringExtra("workcode"));
		Activity again = myCases(main);
		AdapterView<?> reloaded = list(again, "lv_xlistview_case");
		assertTrue(texts(waitRow(reloaded, kept)).contains("仅自己可见"));
		assertNull(row(reloaded, removed));
		// Deletes the share on the server while its row is still shown, so the next visibility
		// change fails with a load-failure toast.
		call("/CaseShare/DelCaseShare", "Id", keptId);
		menu(row(reloaded, kept), "tv_view_boy");
		assertTrue(toast("数据加载失败"));
	}

	@Test
	public void publishOpensEditor() {
		Activity list = myCases(logIn());
		click(list, "iv_right_view");
		assertEquals("com.quasaria.eggplant.cottoms.fragment.activity.PulishCaseActivity", skip().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	/**
	 * Counts adapter rows whose views contain the text, inflating each row's view to read it.
	 */
	private static int rows(AdapterView<?> list, String text) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) n++;
		return n;
	}

	@Test
	public void refreshAndLoadMore() {
		MeAccount a = register("分页医生");
		Activity main = a.logIn();
		String prefix = unique("分页病例");
		// Creates exactly 20 shares. The assertions show a page holds 20 rows, so the 21st share
		// must come from load-more.
		for (int i = 0; i < 20; i++) create(prefix + "-" + i, "0");
		AdapterView<?> cases = list(myCases(main), "lv_xlistview_case");
		assertTrue(waitFor(() -> rows(cases, prefix) == 20, 8000));
		create(prefix + "-new", "0");
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 down to 600 in 20-pixel steps pulls the list down to refresh it.
		cases.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 600; y += 20) cases.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		cases.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		assertNotNull(waitRow(cases, prefix + "-new"));
		// After refresh the newest share is shown, but the count stays at 20, one page.
		assertEquals(20, rows(cases, prefix));
		// The last adapter row is the load-more footer; tapping its first child loads the 21st
		// share.
		View footer = shownRow(cases, cases.getAdapter().getCount() - 1);
		tap(((ViewGroup) footer).getChildAt(0));
		assertTrue(waitFor(() -> rows(cases, prefix) == 21, 8000));
	}
}
