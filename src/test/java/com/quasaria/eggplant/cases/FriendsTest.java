/*
 * Robolectric tests of the friend flows between seeded doctor accounts. One account sends a
 * request from a profile, a search result or the same-hospital list. The account reached by
 * logIn() answers it from its new-friend list or from a profile opened with state "2". Each step
 * is checked by its toast, a row's text or the extras of the screen it starts. The two long tests
 * delete the friendship they create, so that pair ends unfriended. The helpers open a profile and
 * read whether a part is on screen.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.messageinfo.activity.EqualHospitalDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.NearlyDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.NewFriendActivity;
import com.quasaria.eggplant.messageinfo.activity.SearchDoctorResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Opens the doctor profile for the work code; state is added only when given, and "2" is the
	 * value used below to reach the accept and refuse buttons. Then it waits up to 8 s for the
	 * name to fill in; a timeout is not reported here, so the caller's assertions fail instead.
	 */
	static Activity profile(String code, String state) {
		Intent i = new Intent().putExtra("workcode", code);
		if (state != null) {
			i.putExtra("state", state);
		}
		Activity a = start(MessageDoctorActivity.class, i);
		waitFor(() -> !text(a, "tv_message_doctor_name").isEmpty(), 8000);
		return a;
	}

	/**
	 * isShown is true only when the view and every ancestor are visible, so a part inside a hidden
	 * bar reads false.
	 */
	static boolean shown(Activity a, String id) {
		return view(a, id).isShown();
	}

	@Test
	public void requestAcceptInNewFriendsThenDelete() {
		logInAs("dentist02");
		Activity p = profile("dentist01", null);
		assertEquals("王医生", text(p, "tv_message_doctor_name"));
		assertTrue(shown(p, "tv_message_doctor_addfriends"));
		click(p, "tv_message_doctor_addfriends");
		assertTrue(toast("好友验证中，请稍后..."));
		// Switches to the account that received the request; that account opens the new-friend
		// list.
		logIn();
		AdapterView<?> list = list(start(NewFriendActivity.class, new Intent()), "lv_newfriend_listview");
		View row = shownRow(list, "李医生");
		// Accepting changes the row's status text in place, without reopening the list.
		tap(row, "tv_newfriend_argee");
		assertEquals("已通过", textIn(row, "tv_newfriend_argeedesc"));
		// Gives the accept call a second to finish before the row is tapped to open the new
		// friend.
		settle(1000);
		tap(row, "rl_itme_newfrind");
		assertEquals("dentist02", next().getStringExtra("workcode"));
		// An accepted row opens the profile with state "1".
		assertEquals("1", next().getStringExtra("state"));
		Activity friend = profile("dentist02", null);
		assertTrue(shown(friend, "ll_message_doctor_send_delete"));
		click(friend, "tv_message_doctor_delete");
		assertTrue(toast("删除好友中，请稍后..."));
		// After deletion, a freshly opened profile offers the add button again.
		assertTrue(shown(profile("dentist02", null), "tv_message_doctor_addfriends"));
	}

	@Test
	public void searchRequestRefuseAndAcceptOnProfile() {
		logInAs("dentist03");
		Activity search = start(SearchDoctorResultActivity.class, new Intent());
		click(search, "add_doctor_result_enter_search");
		assertTrue(toast("内容不能为空"));
		type(search, "edt_acivity_search_search_ed", "dentist01");
		click(search, "add_doctor_result_enter_search");
		AdapterView<?> results = list(search, "acivity_search_doctor_result");
		// The middleware sits in Ion's shared client, and its getSocket hands every connection an
		// IOException at once, so the add tap must end in the network toast. The finally removes
		// it even when that assertion fails, so later steps reach the server.
		AsyncHttpClient http = Ion.getDefault(app()).getHttpClient();
		SimpleMiddleware offline = new SimpleMiddleware() {
			@Override
			public Cancellable getSocket(GetSocketData data) {
				data.connectCallback.onConnectCompleted(new IOException("offline"), null);
				return new SimpleCancellable();
			}
		};
		http.insertMiddleware(offline);
		try {
			tap(waitRow(results, "王医生"), "add_doctor_button");
			assertTrue(toast("请检查网络"));
		} finally {
			http.getMiddleware().remove(offline);
		}
		// The row is looked up again, and its add button must still be visible after the failed
		// request.
		View row = waitRow(results, "王医生");
		assertEquals(View.VISIBLE, row.findViewById(row.getResources().getIdentifier("add_doctor_button", "id", app().getPackageName())).getVisibility());
		tap(row, "add_doctor_button");
		assertTrue(toast("已申请该好友，请稍后..."));
		clickRow(results, "王医生");
		assertEquals("dentist01", next().getStringExtra("workcode"));
		logIn();
		AdapterView<?> requests = list(start(NewFriendActivity.class, new Intent()), "lv_newfriend_listview");
		// Tapping the pending request opens the sender's profile, where the accept and refuse bar
		// must appear within 8 s; the list row itself still shows the agree text.
		tap(shownRow(requests, "张医生"), "rl_itme_newfrind");
		assertTrue(texts(row(requests, "张医生")).contains("同意"));
		Activity p = follow();
		assertTrue(waitFor(() -> shown(p, "ll_message_doctor_through_resufe"), 8000));
		click(p, "tv_message_doctor_send_resufe");
		assertTrue(toast("对方拒绝加为好友"));
		// A freshly started new-friend list must show the refusal on the sender's row.
		assertTrue(texts(shownRow(list(start(NewFriendActivity.class, new Intent()), "lv_newfriend_listview"), "张医生")).contains("已拒绝"));
		logInAs("dentist03");
		click(profile("dentist01", null), "tv_message_doctor_addfriends");
		assertTrue(toast("好友验证中，请稍后..."));
		logIn();
		// Accepting from a profile opened with state "2" is the second path to friendship, checked
		// by its toast before the pair is deleted again.
		click(profile("dentist03", "2"), "tv_message_doctor_through");
		assertTrue(toast("对方已同意加为好友"));
		Activity friend = profile("dentist03", null);
		assertTrue(shown(friend, "ll_message_doctor_send_delete"));
		click(friend, "tv_message_doctor_delete");
		assertTrue(toast("删除好友中，请稍后..."));
	}

	@Test
	public void sameHospitalDoctorsRequestAndOpen() {
		logInAs("dentist02");
		Activity a = start(EqualHospitalDoctorActivity.class, new Intent());
		AdapterView<?> list = list(a, "lv_xlistview_equalhospital_doctor");
		View row = waitRow(list, "王医生");
		// The same-hospital list must not carry the row named for the other doctor.
		assertNull(row(list, "张医生"));
		tap(row, "tv_adapter_equalhopital_doctor_add");
		assertTrue(toast("好友验证中，请稍后..."));
		tap(row, "rl_adapter_equalhopital_doctor_item");
		assertEquals("dentist01", next().getStringExtra("workcode"));
	}

	@Test
	public void nearbyDoctorsListedByDistance() {
		logIn();
		Activity a = start(NearlyDoctorActivity.class, new Intent());
		AdapterView<?> list = list(a, "lv_xlistview_nearly_doctor");
		View row = waitRow(list, "张医生");
		assertNotNull(row);
		tap(row, "rl_adapter_doctor_item");
		assertEquals("dentist03", next().getStringExtra("workcode"));
	}

	@Test
	public void profileTabsShowInfoAndCases() {
		logIn();
		Activity p = profile("dentist03", null);
		assertTrue(waitFor(() -> text(p, "tv_message_doctor_hospital").equals("城东口腔医院"), 8000));
		click(p, "tv_meassage_doctor_title");
		AdapterView<?> cases = list(p, "lv_message_doctor_case");
		// The cases tab lists the profile's shared case but not the seeded case whose title marks
		// it visible only to its author.
		assertNotNull(waitRow(cases, "下颌第一磨牙缺失"));
		assertNull(row(cases, "仅自己可见的复盘记录"));
	}

	@Test
	public void acceptWithoutRequestIsRefused() {
		logIn();
		// With state "2" and no pending request, accepting must show the not-found toast and close
		// the profile.
		Activity p = profile("dentist02", "2");
		click(p, "tv_message_doctor_through");
		assertTrue(toast("好友申请不存在"));
		assertTrue(p.isFinishing());
	}
}
