/*
 * Test helpers for the "me" area that start the replacement server and work with it both directly
 * and through the app. register() creates a fresh doctor with an SMS code and an RSA-encrypted
 * password. call() and plain() build signed request bodies the way the app does, post() sends them
 * and parses the answer, and check() rejects any answer whose ErrorCode is not 0. The rest log in
 * through the login screen, open tabs and entries, find list rows by their text, and wait on
 * toasts and started screens.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;

import com.quasaria.eggplant.AppDriver;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quasaria.eggplant.RSA.Base64Utils;
import com.quasaria.eggplant.RSA.RSAUtils;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps shared by the tests of the "me" area (sections A-D): fresh accounts, the "me" tab, lists, toasts. */
public final class MeAccount {
	/**
	 * The login name, phone and plain password of an account made by register().
	 */
	final String login, tel, password;

	private MeAccount(String login, String tel, String password) {
		this.login = login;
		this.tel = tel;
		this.password = password;
	}

	static String unique(String prefix) {
		// Keeps nanoTime below 10^9 and writes it in base 36, which takes at most six characters.
		// Example: 123456789 becomes "21i3v9", so unique("doc") gives "doc21i3v9".
		return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
	}

	static String freshTel() {
		// Builds an 11-digit number from "158" and the microsecond clock modulo 10^8, zero-padded
		// to 8 digits; 1234567 gives "15801234567". Two calls in the same microsecond give the
		// same number.
		return "158" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** Registers a new doctor through the server's own endpoints (SMS code from the server log, RSA password). */
	static MeAccount register(String name) {
		com.quasaria.eggplant.ReplacementServer.start();
		// The password is "pw", a unique suffix and "123", for example "pw21i3v9123".
		MeAccount a = new MeAccount(unique("doc"), freshTel(), "pw" + unique("") + "123");
		// The SMS step has to succeed before smsCode can find a code in the log.
		JsonObject sms = post("/USER/SMSSENDCHECKCODE", plain("Tel", a.tel, "SendType", "0"));
		check(sms);
		JsonObject key = post("/USER/GetPublicKey", plain());
		try {
			// The password is encrypted with the server's public key, after the literal
			// backslash-r sequences are dropped from the key text, and then Base64-encoded. Any
			// failure in key loading, encryption or registration surfaces as
			// IllegalStateException.
			String pwd = Base64Utils.encode(RSAUtils.encryptData(a.password.getBytes(),
					RSAUtils.loadPublicKey(key.get("PublicKey").getAsString().replace("\\r", ""))));
			check(post("/USER/REGISTER_1_1", plain("Tel", a.tel, "CheckCode", smsCode(a.tel), "Pwd", pwd, "Name", name,
					"HospitalName", "测试诊所", "WorkerCode", a.login, "Sex", "0", "BirthDate", "1990-01")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return a;
	}

	/** The last SMS code the server logged for that phone. */
	static String smsCode(String tel) {
		// The log lives under the build.dir system property, or under target when that property is
		// unset.
		File log = new File(System.getProperty("build.dir", "target"), "server/server.log");
		String code = null;
		// Polls every 50 ms for up to 5 s and stops at the first read that finds a code. The inner
		// loop keeps the last match, so the newest code for that phone wins. Returns null when
		// none appears, while a read error, such as the log not existing yet, throws at once.
		for (long end = System.currentTimeMillis() + 5000; code == null && System.currentTimeMillis() < end; settle(50)) {
			try {
				Matcher m = Pattern.compile("SMS code for " + tel + " \\(SendType \\d\\): (\\d+)").matcher(Files.readString(log.toPath()));
				while (m.find()) code = m.group(1);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return code;
	}

	/** Logs in through the login screen and answers the screen it opens (MainActivity). */
	Activity logIn() {
		Activity login = start(LoginActivity.class, new Intent());
		type(login, "edt_frist_login_accout", this.login);
		type(login, "edt_frist_login_password", password);
		click(login, "btn_frist_login_immediately");
		// Waits up to 15 s for the login to start the next screen, then follow() opens it.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 15000);
		return follow();
	}

	/** Opens the "me" tab of MainActivity by its tab button. */
	static Activity meTab(Activity main) {
		click(main, "btn_main_my");
		// Waits up to 5 s for the tab's settings entry to exist, then lets the tab settle for 300
		// ms.
		waitFor(() -> main.findViewById(id("tv_my_set")) != null, 5000);
		settle(300);
		return main;
	}

	/** Clicks an entry and answers the screen it starts. */
	static Activity open(Activity from, String idName) {
		click(from, idName);
		// Waits up to 8 s for a start; follow() then runs on whatever is queued, even after a
		// timeout.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 8000);
		return follow();
	}

	static int id(String idName) {
		// Returns 0 when the name is not an id resource.
		return app().getResources().getIdentifier(idName, "id", app().getPackageName());
	}

	/** A logged-in call made as the app makes it (common fields from the prefs, getSign1), for setting up data;
	 * a String[] value goes as a JSON array, signed as its items run together. */
	public static JsonObject call(String path, Object... extra) {
		// The TreeMap keeps keys sorted, so getSign1 sees the same field order whatever order the
		// caller uses. Common fields come from the prefs and extras are put after them, so an
		// extra with the same key wins.
		Map<String, String> map = new TreeMap<>();
		map.put("ToKenType", "0");
		map.put("Nonce", EncryptUtil.getNonce());
		map.put("Timestamp", EncryptUtil.getTime());
		for (String[] k : new String[][] { { "UID", "user_uid" }, { "HospitalCode", "user_hoscode" }, { "WorkerCode", "DoctorCode" },
				{ "WorkerName", "DoctorName" } })
			map.put(k[0], PreferencesUtil.getPreferences(k[1], "", app()));
		for (int i = 0; i < extra.length; i += 2)
			map.put((String) extra[i], extra[i + 1] instanceof String[] ? String.join("", (String[]) extra[i + 1]) : (String) extra[i + 1]);
		JsonObject body = new JsonObject();
		map.forEach(body::addProperty);
		// The signature is computed before the arrays are swapped in, so the server receives a
		// JSON array in a field whose joined text was signed.
		body.addProperty("Signature", EncryptUtil.getSign1(map));
		for (int i = 0; i < extra.length; i += 2)
			if (extra[i + 1] instanceof String[]) body.add((String) extra[i], new com.google.gson.Gson().toJsonTree(extra[i + 1]));
		JsonObject out = post(path, body);
		check(out);
		return out;
	}

	static JsonObject plain(String... kv) {
		JsonObject body = new JsonObject();
		// Only the nonce and time are signed; the fields added afterwards are not covered by the
		// signature.
		String nonce = EncryptUtil.getNonce(), time = EncryptUtil.getTime();
		body.addProperty("Nonce", nonce);
		body.addProperty("Timestamp", time);
		body.addProperty("Signature", EncryptUtil.getSign(nonce, time));
		for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
		return body;
	}

	static JsonObject post(String path, JsonObject body) {
		try {
			// Any failure in connecting, an HTTP error status or a parse failure is rethrown as
			// IllegalStateException; an error status fails in getInputStream.
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/1.4.2/api" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void check(JsonObject answer) {
		// Any ErrorCode other than 0 fails with the whole answer in the message.
		if (answer.get("ErrorCode").getAsInt() != 0) throw new IllegalStateException("server said " + answer);
	}

	static boolean toast(String text) {
		// Compares against the latest toast only, polling for up to 8 s.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
	}

	static Intent next() {
		// Peeks without removing, so repeated calls return the same intent until skip() takes it.
		return shadowOf(app()).peekNextStartedActivity();
	}

	static AdapterView<?> list(Activity a, String idName) {
		return (AdapterView<?>) view(a, idName);
	}

	/** The row of the list showing the text, as the list shows it; null when none. */
	static View row(AdapterView<?> list, String text) {
		// Each position, headers included, gets a fresh view only to read its text, and a match
		// returns that position's view as the list shows it. The match is by substring of texts(),
		// so a short text also matches a row that holds a longer one.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, (ViewGroup) list);
			if (v != null && texts(v).contains(text)) return AppDriver.shownRow(list, i);
		}
		return null;
	}

	static View waitRow(AdapterView<?> list, String text) {
		View[] found = new View[1];
		waitFor(() -> (found[0] = row(list, text)) != null, 8000);
		return found[0];
	}

	static boolean gone(AdapterView<?> list, String text) {
		return waitFor(() -> row(list, text) == null, 8000);
	}

	/** Takes the started screen off the queue without opening it (it belongs to another area). */
	static Intent skip() {
		// Pops the intent, so the next peek sees the following start.
		return shadowOf(app()).getNextStartedActivity();
	}

	static String texts(View v) {
		// Each TextView's text is followed by "|", depth-first; a row with a name and an agree
		// button reads like "name|agree|".
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static void tap(View root, String idName) {
		// A missing part fails with an AssertionError naming the id; after the tap the UI settles
		// for 100 ms.
		View v = root.findViewById(id(idName));
		if (v == null) throw new AssertionError("no view " + idName);
		AppDriver.tap(v);
		settle(100);
	}
}
