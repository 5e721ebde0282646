/*
 * Tests the points tasks under Robolectric: a new doctor signs in daily and sees the points reach
 * the ledger and the me tab, a logged-in account follows the invite and mall entries of the task
 * list, and the my-points screen shows its no-network image when offline. Screens are reached from
 * the me tab via Points.fromMe and lists are searched by shown text with Points helpers.
 */
package com.quasaria.eggplant.me.points;

import static com.quasaria.eggplant.AppDriver.click;
import static com.quasaria.eggplant.AppDriver.text;
import static com.quasaria.eggplant.AppDriver.view;
import static com.quasaria.eggplant.me.points.Points.await;
import static com.quasaria.eggplant.me.points.Points.awaitToast;
import static com.quasaria.eggplant.me.points.Points.clickInRow;
import static com.quasaria.eggplant.me.points.Points.fromMe;
import static com.quasaria.eggplant.me.points.Points.next;
import static com.quasaria.eggplant.me.points.Points.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.quasaria.eggplant.AppDriver;
import com.quasaria.eggplant.my.membership_point.activity.InviteFriendsActivity;
import com.quasaria.eggplant.my.membership_point.activity.PointRuleActivity;
import com.quasaria.eggplant.my.membership_point.activity.PointShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	@Test
	public void dailySignInEarnsPointsShownInMyPoints() {
		Activity main = Points.newDoctor();
		Activity points = fromMe(main, "tv_my_point");
		// A newly registered doctor starts with a balance of 0.
		assertEquals("0", text(points, "tv_my_point_detail"));
		AdapterView<?> ledger = (AdapterView<?>) view(points, "lv_fragment_poient");
		// This first task screen is opened before signing in and is used later for a second
		// sign-in from an outdated screen.
		Activity early = fromMe(main, "tv_my_task");
		Activity tasks = fromMe(main, "tv_my_task");
		AdapterView<?> list = (AdapterView<?>) view(tasks, "lv_my_tesk");
		// The sign-in task is the first row, and certification is unfinished for an uncertified
		// doctor.
		assertEquals(0, Points.position(list, "每日签到"));
		assertTrue(Points.texts(list.getAdapter().getView(Points.position(list, "医生认证"), null, list)).contains("未完成"));
		clickInRow(tasks, "lv_my_tesk", "每日签到", "iv_adapter_task_sign_in");
		awaitToast("签到成功");
		clickInRow(tasks, "lv_my_tesk", "每日签到", "iv_adapter_task_sign_in");
		AppDriver.settle(500);
		// awaitToast cleared the toast, so null means the second tap on the same screen showed no
		// toast within 500 ms.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Signing in again from the earlier task screen must be refused with the failure toast.
		clickInRow(early, "lv_my_tesk", "每日签到", "iv_adapter_task_sign_in");
		awaitToast("签到失败，请重新签到");

		// The ledger loaded before signing in has no sign-in entry; a pull to refresh must bring
		// it with +5.
		assertEquals(-1, Points.find(ledger, "每日签到"));
		Points.pull(ledger, 100, 400);
		assertTrue(Points.texts(ledger.getAdapter().getView(Points.position(ledger, "每日签到"), null, ledger)).contains("+5"));
		// Replays the main screen's lifecycle so the me tab shows the new balance, which must end
		// in " 5".
		Points.back(main);
		await("balance on the me tab", () -> text(main, "tv_my_point").endsWith(" 5"));
		// Switches the indicator to the exchange details tab by its label; with no orders its
		// empty image is shown.
		Points.clickText(view(points, "my_fragment_indicator"), "兑换明细");
		await("no orders", () -> view(points, "iv_fragment_exchange_false").getVisibility() == View.VISIBLE);
		Activity rule = open(points, "tv_my_poient_detail");
		assertEquals(PointRuleActivity.class, rule.getClass());
		// The points rule screen loads a page whose path ends in /Home/PointRule.
		assertTrue(shadowOf((WebView) view(rule, "wv_point_rule")).getLastLoadedUrl().endsWith("/Home/PointRule"));
	}

	@Test
	public void tasksLeadToTheMallAndToInvitingFriends() {
		Activity main = AppDriver.logIn();
		Activity tasks = fromMe(main, "tv_my_task");
		clickInRow(tasks, "lv_my_tesk", "邀请好友注册", "tv_adapter_task_complete");
		Activity invite = next();
		assertEquals(InviteFriendsActivity.class, invite.getClass());
		String url = text(invite, "tv_invitefriends_url");
		// The invite link carries the logged-in account as its code.
		assertEquals("http://app.sample-clinic.example/home/RegStep1?Code=" + AppDriver.ACCOUNT, url);
		click(invite, "tv_intivity_friends_copy");
		awaitToast("已经复制到剪贴板");
		ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getText().toString().contains(url));
		click(invite, "tv_intivity_friends_friend");
		// getNextStartedActivity takes the SMS intent off Robolectric's queue, so next() below
		// answers the screen started by the sign-in row's image.
		Intent sms = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(url));

		clickInRow(tasks, "lv_my_tesk", "每日签到", "iv_adapter_task_image");
		assertEquals(PointShopActivity.class, next().getClass());
		// Opening the mall from the task list finishes the task screen.
		assertTrue(tasks.isFinishing());
	}

	@Test
	public void myPointsOfflineShowsTheNoNetworkImage() {
		Activity main = AppDriver.logIn();
		// Clearing the active network makes the app see no connection when the points screen
		// opens.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity points = fromMe(main, "tv_my_point");
		assertEquals(View.VISIBLE, view(points, "iv_my_poient_false").getVisibility());
		// Offline, the no-network image is shown and the pager is hidden.
		assertEquals(View.GONE, view(points, "vip_my_poient").getVisibility());
	}
}
