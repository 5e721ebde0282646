/*
 * Holds helpers shared by the core tests. They make random phone numbers and names, read SMS codes
 * that a local test server writes to its log, and drive the two registration screens and the login
 * screen. They also post signed API calls and chat-relay messages over HTTP to set up data the UI
 * tests then look for. Most helpers wait for a started activity or a toast before reading results,
 * so they must run on the test thread after the app's screens are set up.
 */
package com.quasaria.eggplant.core;

import static com.quasaria.eggplant.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.login.activity.RegisterActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps the core tests share: unique sign-up data, SMS codes from the server log, registration, signed calls. */
final class CoreSteps {
	/**
	 * An unseeded Random gives different numbers on each run. Uniqueness is only likely, drawn
	 * from 10^8 values.
	 */
	private static final Random RANDOM = new Random();

	private CoreSteps() {
	}

	/**
	 * Always 11 digits: nextInt(100000000) is zero-padded to 8 digits, so 42 becomes
	 * "13800000042".
	 */
	static String phone() {
		return "138" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** prefix + 8 random digits, so no unique name contains another. */
	static String unique(String prefix) {
		return prefix + String.format("%08d", RANDOM.nextInt(100000000));
	}

	static String loginName() {
		return unique("user");
	}

	/**
	 * Answers null when no toast has been shown since the last reset. logIn relies on this.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The SMS code the server printed for (tel, sendType). */
	static String smsCode(String tel, int sendType) {
		// The log path follows the build.dir system property and falls back to "target".
		File log = new File(System.getProperty("build.dir", "target"), "server/server.log");
		// sendType separates purposes: registration reads 0 and password reset reads 1.
		Pattern p = Pattern.compile("SMS code for " + tel + " \\(SendType " + sendType + "\\): (\\d+)");
		String[] code = new String[1];
		waitFor(() -> {
			try {
				// The whole log is reread on each poll, and the loop keeps the last match, so the
				// newest code for that number wins.
				Matcher m = p.matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
				while (m.find()) code[0] = m.group(1);
			} catch (Exception e) {
				// The lambda cannot throw checked exceptions. A missing or unreadable log
				// therefore surfaces as IllegalStateException from inside the condition.
				throw new IllegalStateException(e);
			}
			return code[0] != null;
		}, 5000);
		// waitFor's result is ignored, and this null check turns a timeout into a clear failure.
		if (code[0] == null) throw new AssertionError("no SMS code for " + tel);
		return code[0];
	}

	/** RegisterActivity step 1 for tel with a code read from the server log; answers the UserInfoActivity it opens. */
	static Activity registerStep1(String tel, String password) {
		Activity reg = start(RegisterActivity.class, new Intent());
		type(reg, "et_register_phone", tel);
		click(reg, "tv_register_send_code");
		type(reg, "et_register_code", smsCode(tel, 0));
		type(reg, "et_register_password", password);
		click(reg, "btn_frist_register_immediately");
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
		// A null from follow() counts as a refused step, and the latest toast goes into the
		// failure message.
		Activity info = follow();
		if (info == null) throw new AssertionError("step 1 refused: " + toast());
		return info;
	}

	static void fillUserInfo(Activity info, String login) {
		type(info, "et_doctor_username", "测试诊所");
		type(info, "et_login_username", login);
		type(info, "et_UserInfo_username", "李医生");
	}

	/** A new doctor signed up through both registration screens; answers the MainActivity it opens. */
	static Activity register(String tel, String login, String password) {
		Activity info = registerStep1(tel, password);
		fillUserInfo(info, login);
		click(info, "btn_user_info_complete");
		// The second screen gets a 10000 ms wait, double the 5000 ms used for step 1.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000);
		Activity main = follow();
		if (main == null) throw new AssertionError("registration refused: " + toast());
		return main;
	}

	static Activity logIn(String account, String password) {
		Activity login = start(LoginActivity.class, new Intent());
		type(login, "edt_frist_login_accout", account);
		type(login, "edt_frist_login_password", password);
		// Toasts are cleared first so that an older toast cannot end the wait below.
		ShadowToast.reset();
		click(login, "btn_frist_login_immediately");
		// The wait ends on either a started activity or any toast. A refused login thus returns
		// whatever follow() gives with no activity pending, which ForgetPasswordTest expects to be
		// null.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null || toast() != null, 10000);
		return follow();
	}

	static String pref(String key) {
		// Missing keys read as "", so callers test with isEmpty rather than null.
		return PreferencesUtil.getPreferences(key, "", app());
	}

	/** The view of the dialog shown last. */
	static View dialogView(String idName) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The id is resolved by name in the app package. A view missing from the dialog fails
		// loudly instead of returning null.
		View v = d.findViewById(app().getResources().getIdentifier(idName, "id", app().getPackageName()));
		if (v == null) throw new AssertionError("no view " + idName + " in the dialog");
		return v;
	}

	/** The texts of every row the list's adapter holds. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// getView(i, null, list) builds a fresh view for every row, including rows off screen. A
		// null adapter yields "".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		// A depth-first walk that puts '|' after each TextView. A row holding "A" and "B" gives
		// "A|B|".
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** A logged-in call signed as the app signs it (base fields of the session plus extra), for test data. */
	static JsonObject call(String path, JsonObject extra) throws Exception {
		JsonObject json = new JsonObject();
		Map<String, String> map = new HashMap<>();
		// Nonce and timestamp are freshly made for each call. The identity fields come from the
		// session's stored preferences.
		String[][] base = { { "ToKenType", "0" }, { "Nonce", EncryptUtil.getNonce() }, { "Timestamp", EncryptUtil.getTime() },
				{ "UID", pref("user_uid") }, { "HospitalCode", pref("user_hoscode") }, { "WorkerCode", pref("DoctorCode") },
				{ "WorkerName", pref("DoctorName") } };
		for (String[] kv : base) {
			json.addProperty(kv[0], kv[1]);
			map.put(kv[0], kv[1]);
		}
		for (String k : extra.keySet()) {
			json.add(k, extra.get(k));
			// Extra values are signed in their string form, so extra must hold primitive values. A
			// key that repeats a base name replaces that base value in both the body and the map.
			map.put(k, extra.get(k).getAsString());
		}
		// The signature covers every field except itself, so it must be computed after all fields
		// are added.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/1.4.2/api" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws an IOException here on an error HTTP status.
		JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		// Any non-zero ErrorCode fails the test with the whole answer attached.
		if (answer.get("ErrorCode").getAsInt() != 0) throw new AssertionError(path + ": " + answer);
		return answer;
	}

	/** A text message from an outside chat user, posted to the chat relay as its own client would. */
	static void chatFrom(String from, String to, String text) throws Exception {
		JsonObject m = new JsonObject();
		m.addProperty("from", from);
		m.addProperty("to", to);
		m.addProperty("type", "txt");
		m.addProperty("body", text);
		// The sender plus nanoTime gives each message its own id.
		m.addProperty("msgId", from + System.nanoTime());
		m.addProperty("time", System.currentTimeMillis());
		m.add("attributes", new JsonObject());
		HttpURLConnection c = (HttpURLConnection) new URL("http://chat.relay.example/easemob/send").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(m.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The relay counts as accepting only if its reply text contains "true".
		if (!new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("true")) throw new AssertionError("relay refused");
	}

	static String newPatient(String name) throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("PatientName", name);
		p.addProperty("Tel", phone());
		p.addProperty("Sex", "1");
		// The patient gets a random phone number and Sex "1", and only the server-assigned code is
		// returned.
		return call("/Patient/CreatePatient_1_1", p).get("PatientCode").getAsString();
	}
}
