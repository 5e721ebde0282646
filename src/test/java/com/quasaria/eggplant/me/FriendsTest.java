/*
 * Robolectric tests of the friends screen. One test makes two fresh accounts friends through the
 * server, with one sending a request and the other accepting it. It then checks the list row, the
 * profile intent from tapping it, and the search screen's filtering and cancel. The other test
 * checks that each item of the + dialog starts its own screen.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.me.MeAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasaria.eggplant.AppDriver;
import com.quasaria.eggplant.my.activity.MyGoodFriendActivity;
import com.quasaria.eggplant.my.activity.MyGoodFriendSerach;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My friends (me.md D): the friend list, opening a friend, searching friends, the "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/** Taps the list row showing the text, as a finger would (header rows count in the position). */
	private static Intent tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated from the adapter only to read its text; the matching position
			// is then tapped on the real list.
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				AppDriver.tapRow(list, i);
				// Returns the started intent so callers can check its extras.
				return skip();
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void friendListAndSearch() {
		MeAccount me = register("好友甲"), friend = register("好友乙");
		friend.logIn();
		// The friend sends the request while logged in, then me logs in and accepts it, so the
		// order of the two logIn calls matters.
		call("/DoctorFriends/AddValidation", "FriendWorkerCode", me.login);
		Activity main = me.logIn();
		call("/DoctorFriends/ValidateFriend", "FriendWorkerCode", friend.login, "Validate", "1");
		Activity friends = open(meTab(main), "tv_my_friends");
		assertTrue(friends instanceof MyGoodFriendActivity);
		AdapterView<?> list = list(friends, "lv_goodfriend_listview");
		// A friend with no signature shows the default text in the row.
		assertTrue(texts(waitRow(list, "好友乙")).contains("该好友暂无签名"));
		// The empty-list image stays hidden once a friend exists.
		assertEquals(View.GONE, view(friends, "iv_fragment_my_goodfriends_false").getVisibility());
		assertEquals(friend.login, tapRow(list, "好友乙").getStringExtra("workcode"));
		Activity search = open(friends, "iv_goodfriend_search");
		assertTrue(search instanceof MyGoodFriendSerach);
		AdapterView<?> found = list(search, "lv_myfriend_listview");
		type(search, "et_myfriend_search", "乙");
		assertNotNull(waitRow(found, "好友乙"));
		assertEquals(friend.login, tapRow(found, "好友乙").getStringExtra("workcode"));
		// A character that is not in the name must filter the row out.
		type(search, "et_myfriend_search", "丙");
		assertTrue(gone(found, "好友乙"));
		click(search, "tv_myfriend_cancel");
		assertTrue(search.isFinishing());
	}

	@Test
	public void addMenu() {
		Activity friends = open(meTab(logIn()), "tv_my_friends");
		// Menu items, in order, start these activities under the messageinfo.activity package.
		String[] screens = { "AddDoctorFriendsActivity", "CaptureActivity", "MyQieZiCardActivity" };
		for (int i = 0; i < screens.length; i++) {
			click(friends, "iv_right_view");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			ListView items = dialog.findViewById(id("lv_dialog_my_friend"));
			AppDriver.tapRow(items, i);
			assertEquals("com.quasaria.eggplant.messageinfo.activity." + screens[i], skip().getComponent().getClassName());
			// Dismisses the dialog so the next click opens a new one for getLatestDialog to
			// return.
			dialog.dismiss();
		}
	}
}
