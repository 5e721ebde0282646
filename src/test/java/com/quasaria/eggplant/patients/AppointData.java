package com.quasaria.eggplant.patients;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quasaria.eggplant.AppDriver;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.AdapterView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Test data made through the endpoints the app uses, signed as a logged-in doctor (after AppDriver.logIn()). */
final class AppointData {
	/** Time to wait for a server answer (the first https call of a run takes seconds). */
	static final int NET = 15000;
	/**
	 * Used as the single photo of every case record made here.
	 */
	static final String PHOTO = "http://api.example/Static/Images/head.png";
	private static final AtomicInteger SEQ = new AtomicInteger();

	private AppointData() {
	}

	/** A patient name no other test uses (2-20 characters). */
	static String name(String prefix) {
		// Prefix, up to five digits of the clock, then a counter. For example, "预约" + 12345 + 1
		// gives "预约123451", eight characters.
		return prefix + (System.nanoTime() % 100000) + SEQ.incrementAndGet();
	}

	/**
	 * Signs and posts a request in the app's format, and fails the test on any non-zero ErrorCode.
	 */
	static JsonObject post(String path, Map<String, String> fields, JsonObject extra) throws Exception {
		Map<String, String> map = new HashMap<>();
		JsonObject json = extra == null ? new JsonObject() : extra;
		map.put("ToKenType", "0");
		map.put("Nonce", EncryptUtil.getNonce());
		map.put("Timestamp", EncryptUtil.getTime());
		for (String k : new String[] {"UID", "HospitalCode", "WorkerCode", "WorkerName"}) {
			// Maps each request field to the preference the logged-in session stored it under.
			String pref = k.equals("UID") ? "user_uid" : k.equals("HospitalCode") ? "user_hoscode" : k.equals("WorkerCode") ? "DoctorCode" : "DoctorName";
			map.put(k, PreferencesUtil.getPreferences(pref, "", AppDriver.app()));
		}
		// Caller fields override the session fields of the same name.
		map.putAll(fields);
		// A key already in extra keeps extra's value in the body. The signature below is still
		// computed from the map's values.
		for (Map.Entry<String, String> e : map.entrySet())
			if (!json.has(e.getKey()))
				json.addProperty(e.getKey(), e.getValue());
		// Sent as a number, although it is signed as the string "0".
		json.addProperty("ToKenType", 0);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/1.4.2/api" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A non-zero ErrorCode fails the test with the whole reply in the message.
		JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		if (reply.get("ErrorCode").getAsInt() != 0)
			throw new AssertionError(path + ": " + reply);
		return reply;
	}

	/** Creates a patient as NewPatientActivity does; answers {PatientId, PatientCode}. */
	static String[] patient(String name, String tel) throws Exception {
		Map<String, String> f = new HashMap<>();
		f.put("PatientName", name);
		f.put("Tel", tel);
		f.put("Sex", "1");
		JsonObject r = post("/Patient/CreatePatient_1_1", f, null);
		return new String[] {r.get("PatientId").getAsString(), r.get("PatientCode").getAsString()};
	}

	/** Books the patient at the given time as Add_New_Appoint does; answers the new booking's Id. */
	static String booking(String code, String name, LocalDateTime at, String aim) throws Exception {
		Map<String, String> f = new HashMap<>();
		// Minute precision with a space separator, unlike the ISO form the server answers with.
		f.put("Date", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		f.put("PatlogType", "0");
		f.put("PatientName", name);
		f.put("PatientCode", code);
		f.put("WorkHourLong", "30");
		f.put("DoctorCode", PreferencesUtil.getPreferences("DoctorCode", "", AppDriver.app()));
		f.put("DoctorName", PreferencesUtil.getPreferences("DoctorName", "", AppDriver.app()));
		f.put("StrAim", aim);
		post("/Booking/CreateBooking", f, null);
		// The first entry in the patient's list is taken to be the new booking.
		return bookings(code).get(0).getAsJsonObject().get("Id").getAsString();
	}

	/** The current half hour today: a booking there is today's and still open to check-in (the server refuses a start over 30 minutes past). */
	static LocalDateTime todaySlot() {
		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		// 10:47 gives 10:30, and 10:12 gives 10:00.
		return now.withMinute(now.getMinute() < 30 ? 0 : 30);
	}

	static JsonArray bookings(String code) throws Exception {
		Map<String, String> f = new HashMap<>();
		f.put("PatientCode", code);
		// Only the first page of up to 20 bookings is read.
		f.put("PageIndex", "1");
		f.put("PageSize", "20");
		return post("/Booking/GetPatientBookingListByCode", f, null).getAsJsonArray("bookingList");
	}

	static void checkIn(String bookingId) throws Exception {
		Map<String, String> f = new HashMap<>();
		f.put("BookingId", bookingId);
		post("/Booking/BookTransToPatlog", f, null);
	}

	/** A return-visit case record as the case editor saves it, with a complaint, one diagnosis and one photo; answers its CaseCode. */
	static String caseRecord(String code, String mainSuit, String teeth, String diagnosis) throws Exception {
		Map<String, String> f = new HashMap<>();
		f.put("PatientCode", code);
		f.put("CaseType", "1");
		f.put("MainSuit", mainSuit);
		f.put("CaseImage", PHOTO);
		// The flat string is only signed. The body sends CaseItemList as the array below, since
		// extra's keys win. Diagnosis "X" on teeth "11" gives
		// "ContentXTeethStyleToothPlace11Type2".
		f.put("CaseItemList", "Content" + diagnosis + "TeethStyle" + "ToothPlace" + teeth + "Type2");
		JsonObject item = new JsonObject();
		item.addProperty("Type", "2");
		item.addProperty("ToothPlace", teeth);
		item.addProperty("TeethStyle", "");
		item.addProperty("Content", diagnosis);
		JsonArray items = new JsonArray();
		items.add(item);
		JsonObject body = new JsonObject();
		body.add("CaseItemList", items);
		return post("/Case/UpdateCase", f, body).get("CaseCode").getAsString();
	}

	/** The list's own adapter (without the pull-to-refresh header and footer). */
	static Adapter rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// Lists with pull-to-refresh wrap their adapter, so the inner one gives the real row
		// count.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of the list's own adapter as the list shows it, with the row's own listeners. */
	static View row(AdapterView<?> list, int i) {
		// Shown positions count header views, so with one header, row 0 is shown position 1.
		return AppDriver.shownRow(list, i + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0));
	}

	static View child(View row, String idName) {
		// The id is looked up by name in the app's package at run time.
		return row.findViewById(row.getResources().getIdentifier(idName, "id", AppDriver.app().getPackageName()));
	}

	/** The clinic's first appointment item {key, value}. */
	static JsonObject workItem() throws Exception {
		Map<String, String> f = new HashMap<>();
		// An empty Id asks for a new booking's form data, which includes the clinic's item list.
		f.put("Id", "");
		f.put("IsPageInformation", "true");
		JsonElement w = post("/Booking/GetPatientBooking", f, null).getAsJsonArray("WorkContent").get(0);
		return w.getAsJsonObject();
	}
}
