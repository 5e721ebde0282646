/*
 * Checks how chat messages from outside users reach the app's local Chater table and how a chat
 * user gets linked to a patient record. Messages are posted through the chat relay and a patient
 * is created through a signed server call. The patient search screen is then opened with the chat
 * user's openId, and a result row is chosen. The link is confirmed three ways: the local row's
 * patient code, the message tab lists, and the server's correlation lookup.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.core.CoreSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.base.Patient_NewSearch;
import com.quasaria.eggplant.message.entity.Chater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatLinkTest {

	/**
	 * Every Chater row with the given statue is read, and the first whose user name equals user is
	 * returned, or null. The senders below are "p_" and "d_" plus user, so a match requires the
	 * row to store the bare name.
	 */
	private static Chater chat(int statue, String user) {
		for (Chater c : Eggplant.db.findAllByWhere(Chater.class, "statue=" + statue))
			if (user.equals(c.getUserName())) return c;
		return null;
	}

	@Test
	public void incomingChatsAreFiledAndLinkedToPatient() throws Exception {
		Activity main = logIn();
		// Chats are sent only after the session token is stored, so the app is ready to receive
		// them.
		assertTrue("chat log-in", waitFor(() -> !pref("user_token").isEmpty(), 5000));
		// Fresh random names per run keep rows left by earlier runs from matching these lookups.
		String user = unique("chat"), name = unique("关联");
		chatFrom("p_" + user, "d_dentist01", "医生您好");
		chatFrom("d_" + user, "d_dentist01", "同行你好");
		// The two senders must land as separate rows under two different statues.
		assertTrue(waitFor(() -> chat(333, user) != null && chat(222, user) != null, 8000));
		click(main, "btn_container_message");
		click(main, "btn_fragment_message_doctor");
		// rows renders every adapter row, so a message is found even if its row is off screen.
		assertTrue(rows((ListView) view(main, "lv_fragment_message")).contains("同行你好"));
		click(main, "btn_fragment_message_news");
		assertTrue(rows((ListView) view(main, "lv_fragment_message")).contains("医生您好"));
		String code = newPatient(name);
		// Type "2" with the patient-side sender's openId makes the search screen link the chosen
		// patient to that chat user.
		Activity search = start(Patient_NewSearch.class, new Intent().putExtra("type", "2").putExtra("openId", "p_" + user));
		type(search, "et_showserch", name);
		ListView rows = (ListView) view(search, "lv_showserach");
		// When header or footer views are present, the adapter's count includes them, so exactly
		// one patient row must match the unique name.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1 + rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 5000));
		tapRow(rows, 1);
		assertTrue(waitFor(() -> "关联成功".equals(toast()), 5000));
		assertTrue(search.isFinishing());
		// After linking, the chat row is found under statue 111 and carries the new patient's
		// code.
		assertEquals(code, chat(111, user).getPatientCode());
		click(main, "btn_fragment_message_patient");
		assertTrue(rows((ListView) view(main, "lv_fragment_message")).contains("医生您好"));
		click(main, "btn_fragment_message_news");
		// The linked chat must move out of the news tab, not merely show up in the patient tab as
		// well.
		assertFalse(rows((ListView) view(main, "lv_fragment_message")).contains("医生您好"));
		JsonObject q = new JsonObject();
		q.addProperty("WXPatientUserOpenId", user);
		// The server must report the same link for the bare user name.
		assertEquals(code, call("/WXPatientUser/FindCorrelation", q).get("PatientCode").getAsString());
	}

	@Test
	public void relateButtonLinksAfterConfirming() throws Exception {
		logIn();
		String user = unique("link"), name = unique("按钮");
		String code = newPatient(name);
		Activity search = start(Patient_NewSearch.class, new Intent().putExtra("type", "2").putExtra("openId", "p_" + user));
		type(search, "et_showserch", name);
		ListView rows = (ListView) view(search, "lv_showserach");
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1 + rows.getHeaderViewsCount() + rows.getFooterViewsCount(), 5000));
		// The first row after the header views is rendered, and its relate icon is tapped
		// directly.
		View row = shownRow(rows, rows.getHeaderViewsCount());
		tap(row.findViewById(search.getResources().getIdentifier("iv_adapter_search_relate", "id", search.getPackageName())));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定进行关联？", shadowOf(confirm).getTitle().toString());
		// The link is made only after the confirm dialog's positive button is pressed.
		tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(waitFor(() -> "关联成功".equals(toast()), 5000));
		assertTrue(search.isFinishing());
		JsonObject q = new JsonObject();
		q.addProperty("WXPatientUserOpenId", user);
		assertEquals(code, call("/WXPatientUser/FindCorrelation", q).get("PatientCode").getAsString());
	}
}
