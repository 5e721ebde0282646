/*
 * Tests the chat and messages screens, with the chat relay acting as the other party and api
 * seeding patients, bookings and case records. Incoming messages go from relay send into the app,
 * into the local Chater table (checked by arrived) and then into the message list. Outgoing ones
 * are checked by polling the relay for the recipient's queue. Every test logs in first, because
 * the app's requests and api both use the stored doctor identity. Texts and names come from
 * unique, so rows and messages from earlier runs can't satisfy the checks.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.appointment.activity.Add_New_Appoint;
import com.quasaria.eggplant.message.activity.CaseTypeActivity;
import com.quasaria.eggplant.message.activity.ChatActivity;
import com.quasaria.eggplant.message.activity.MessageReachActivity;
import com.quasaria.eggplant.message.activity.RelateActivity;
import com.quasaria.eggplant.messageinfo.activity.MSGPatientInfoActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * A text message in the shape relay send takes: sender, receiver, "txt" type, body, a unique
	 * id, the current time and empty attributes.
	 */
	static JsonObject message(String from, String to, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("from", from);
		m.addProperty("to", to);
		m.addProperty("type", "txt");
		m.addProperty("body", text);
		m.addProperty("msgId", unique("m"));
		m.addProperty("time", System.currentTimeMillis());
		m.add("attributes", new JsonObject());
		return m;
	}

	/**
	 * The whole poll answer is returned as JSON text, so callers just search it for a body or
	 * name.
	 */
	static String polled(String user) {
		JsonObject q = new JsonObject();
		q.addProperty("user", user);
		return relay("poll", q).toString();
	}

	static void arrived(String text) {
		// Checks the app's local database instead of a screen, so receipt is confirmed before any
		// list is opened.
		assertTrue(waitFor(() -> Eggplant.db.findAll(Chater.class).stream().anyMatch(c -> text.equals(c.context)), 8000));
	}

	static Activity chat(String userId, int talk) {
		return start(ChatActivity.class, new Intent().putExtra("userId", userId).putExtra("chat_talk_head_image", talk));
	}

	@Test
	public void chatWithDoctorFriendBothWays() {
		logIn();
		polled("d_dentist02");
		// Opening the chat from the friend's profile must give it the userId "d_dentist02", the
		// workcode with its "d_" prefix.
		click(start(MessageDoctorActivity.class, new Intent().putExtra("workcode", "dentist02").putExtra("state", "1")), "tv_message_doctor_send_message");
		Activity chat = follow();
		assertTrue(chat instanceof ChatActivity);
		assertEquals("d_dentist02", chat.getIntent().getStringExtra("userId"));
		String mine = unique("你好");
		type(chat, "et_chat_content", mine);
		click(chat, "tv_chat_send");
		// The sent text has to show up in the friend's relay queue.
		assertTrue(waitFor(() -> polled("d_dentist02").contains(mine), 8000));
		String theirs = unique("收到");
		// The reply travels from relay to app; afterwards both the reply and the own message must
		// show in lv_chat.
		relay("send", message("d_dentist02", "d_dentist01", theirs));
		AdapterView<?> list = list(chat, "lv_chat");
		assertNotNull(waitRow(list, theirs));
		assertNotNull(row(list, mine));
	}

	@Test
	public void incomingMessageListedInMessagesTab() {
		Activity main = logIn();
		String text = unique("来自李医生");
		relay("send", message("d_dentist02", "d_dentist01", text));
		arrived(text);
		click(main, "rl_main_message");
		// The conversation list sits under the messages tab's doctor button, so both clicks are
		// needed before it exists.
		click(main, "btn_fragment_message_doctor");
		AdapterView<?> list = list(main, "lv_fragment_message");
		View row = waitRow(list, text);
		assertNotNull(row);
		tap(row, "rl_adaptr_message_all");
		// Tapping the row must open the chat with the sender's id.
		Intent next = next();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("d_dentist02", next.getStringExtra("userId"));
	}

	@Test
	public void unlinkedUserDetailsAndAddAsPatient() {
		logIn();
		// The name is fetched from the server first, so the info screen is checked against live
		// data rather than a fixed value.
		String known = api("/WXPatientUser/GetWXPatient", "WXPatientUserOpenId", "wx0001").get("PatientName").getAsString();
		Activity chat = chat("p_wx0001", 2);
		assertTrue(view(chat, "ll_chat_unlinked").isShown());
		click(chat, "tv_chat_patient_info");
		Activity info = follow();
		assertTrue(info instanceof MSGPatientInfoActivity);
		assertTrue(waitFor(() -> text(info, "tv_patientinfo_name").contains(known), 8000));
		click(info, "add_it_as_patient");
		assertTrue(toast("添加成功!"));
		assertTrue(info.isFinishing());
		// The server returns IsCorrelation as the string "true", so it is matched in the JSON
		// text.
		assertTrue(api("/WXPatientUser/GetWXPatient", "WXPatientUserOpenId", "wx0001").toString().contains("\"IsCorrelation\":\"true\""));
	}

	@Test
	public void relateUserToPatient() {
		logIn();
		String name = unique("关联患者");
		// A fresh patient is created so the relate list has a row no earlier run left.
		api("/Patient/CreatePatient_1_1", "PatientName", name, "Tel", "13900000009", "Sex", "1");
		Activity chat = chat("p_wx0001", 2);
		click(chat, "tv_chat_relate");
		Activity relate = follow();
		assertTrue(relate instanceof RelateActivity);
		AdapterView<?> list = list(relate, "lv_fragment_relate");
		waitRow(list, name);
		clickRow(list, name);
		Dialog d = ShadowDialog.getLatestDialog();
		// The row click shows the app's own dialog, so its confirm view is looked up by id rather
		// than as a stock button.
		tap(d.findViewById(relate.getResources().getIdentifier("tv_dialog_long_delete_sure", "id", relate.getPackageName())));
		assertTrue(toast("关联成功"));
		// The chat screen is still alive behind and must switch to its linked bar within 3
		// seconds.
		assertTrue(waitFor(() -> view(chat, "ll_chat_linked").isShown(), 3000));
		JsonObject wx = api("/WXPatientUser/GetWXPatient", "WXPatientUserOpenId", "wx0001");
		assertEquals(name, wx.get("PatientName").getAsString());
	}

	@Test
	public void sendBookingRecordIntoChat() {
		logIn();
		String name = unique("预约患者");
		String code = api("/Patient/CreatePatient_1_1", "PatientName", name, "Tel", "13900000008", "Sex", "0").get("PatientCode").getAsString();
		// The booking is set five minutes ahead in the server's date format; ErrorCode 0 means it
		// was created.
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5 * 60000));
		assertEquals(0, api("/Booking/CreateBooking", "PatientCode", code, "Date", when, "StrAim", "1").get("ErrorCode").getAsInt());
		polled("p_wx0002");
		Activity chat = start(ChatActivity.class, new Intent().putExtra("userId", "p_wx0002").putExtra("chat_talk_head_image", 0)
				.putExtra("chat_head_photo", code));
		click(chat, "tv_chat_book");
		Activity pick = follow();
		assertTrue(pick instanceof CaseTypeActivity);
		AdapterView<?> list = list(pick, "lv_activity_case_type");
		waitRow(list, name);
		clickRow(list, name);
		// Choosing a row makes the send button show the count of chosen records.
		assertEquals("发送(1)", text(pick, "tv_main_title_setting"));
		click(pick, "tv_main_title_setting");
		// The booking record reaches the relay with the patient's name in it.
		assertTrue(waitFor(() -> polled("p_wx0002").contains(name), 8000));
	}

	@Test
	public void searchConversationsByName() {
		Activity main = logIn();
		String text = unique("来自张医生");
		relay("send", message("d_dentist03", "d_dentist01", text));
		arrived(text);
		click(main, "rl_main_message");
		click(main, "btn_fragment_message_doctor");
		// Waiting on the conversation list makes sure dentist03's conversation exists before
		// searching.
		assertNotNull(waitRow(list(main, "lv_fragment_message"), "张医生"));
		Activity search = start(MessageReachActivity.class, new Intent());
		// One character must match dentist03's conversation but not dentist02's.
		type(search, "edt_message_search", "张");
		AdapterView<?> list = list(search, "lv_message_doctor_name");
		View row = waitRow(list, "dentist03");
		assertNull(row(list, "dentist02"));
		tap(row, "ll_adater_message_search");
		assertEquals("d_dentist03", next().getStringExtra("userId"));
	}

	@Test
	public void sendCaseRecordIntoChat() {
		logIn();
		String code = api("/Patient/CreatePatient_1_1", "PatientName", unique("病历患者"), "Tel", "13900000007", "Sex", "0").get("PatientCode").getAsString();
		String complaint = unique("牙痛三天");
		// The case record carries a unique complaint, which must then appear in the relayed
		// message.
		assertEquals(0, api("/Case/UpdateCase", "PatientCode", code, "CaseType", "0", "MainSuit", complaint, "MedicalHistory", "无").get("ErrorCode").getAsInt());
		polled("p_wx0003");
		Activity chat = start(ChatActivity.class, new Intent().putExtra("userId", "p_wx0003").putExtra("chat_talk_head_image", 0)
				.putExtra("chat_head_photo", code));
		click(chat, "tv_chat_case");
		Activity pick = follow();
		AdapterView<?> list = list(pick, "lv_activity_case_type");
		waitRow(list, "初诊");
		// Half a second more lets the list finish updating before clickRow builds adapter views.
		settle(500);
		clickRow(list, "初诊");
		click(pick, "tv_main_title_setting");
		assertTrue(waitFor(() -> polled("p_wx0003").contains(complaint), 8000));
	}

	@Test
	public void deleteConversation() {
		Activity main = logIn();
		String text = unique("待删除会话");
		relay("send", message("d_dentist02", "d_dentist01", text));
		arrived(text);
		click(main, "rl_main_message");
		click(main, "btn_fragment_message_doctor");
		AdapterView<?> list = list(main, "lv_fragment_message");
		tap(waitRow(list, text), "ll_adapter_message_detele1");
		// Checked without waiting, after the tap's 100 ms settle; the conversation must also be
		// gone from the local database.
		assertNull(row(list, text));
		assertTrue(Eggplant.db.findAll(Chater.class).stream().noneMatch(c -> text.equals(c.context)));
	}

	@Test
	public void addUserAndBookAppointment() {
		logIn();
		Activity info = start(MSGPatientInfoActivity.class, new Intent().putExtra("OpenId", "wx0001"));
		assertTrue(waitFor(() -> !text(info, "tv_patientinfo_name").isEmpty(), 8000));
		// This button links the user and opens Add_New_Appoint with the new patient code, which
		// must exist on the server.
		click(info, "order_see_a_doctor");
		assertTrue(toast("关联成功患者"));
		Intent next = next();
		assertEquals(Add_New_Appoint.class.getName(), next.getComponent().getClassName());
		String code = next.getStringExtra("add_new_patient_code");
		assertEquals(code, api("/Patient/GetPatient_1_1", "PatientCode", code).get("PatientCode").getAsString());
		Activity relate = start(RelateActivity.class, new Intent().putExtra("relate_username", "p_wx0001"));
		click(relate, "edt_relate_search");
		// Tapping the search field starts a screen that is passed the chat user's openId.
		assertEquals("p_wx0001", next().getStringExtra("openId"));
	}

	@Test
	public void relateUserWithRowLinkIcon() {
		logIn();
		String name = unique("图标关联");
		api("/Patient/CreatePatient_1_1", "PatientName", name, "Tel", "13900000006", "Sex", "0");
		Activity relate = start(RelateActivity.class, new Intent().putExtra("relate_username", "p_wx0001"));
		tap(waitRow(list(relate, "lv_fragment_relate"), name), "guanlian_huanzhe_kehu");
		// This path uses a stock AlertDialog, so its positive button is tapped, unlike the custom
		// dialog in relateUserToPatient.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(toast("关联成功"));
		assertEquals(name, api("/WXPatientUser/GetWXPatient", "WXPatientUserOpenId", "wx0001").get("PatientName").getAsString());
	}
}
