/*
 * Helpers for the cases-area tests, mixing screen lookups with direct server calls. row, inRows
 * and clickRow find a position by asking the adapter to build a detached view for each item and
 * searching its texts, then have AppDriver scroll that position into view and return the child the
 * list really shows. waitRow, shownRow and toast poll for up to 8 seconds and return null or false
 * instead of failing. api and relay post JSON through post; api signs its request with the
 * doctor's stored preferences, so a login must come first.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;

import com.quasaria.eggplant.AppDriver;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Helpers shared by the tests of the cases area. */
final class Cases {
	private Cases() {
	}

	/** Logs in through the login screen with the given seeded account, answers the next screen. */
	static Activity logInAs(String account) {
		Activity login = start(LoginActivity.class, new Intent());
		type(login, "edt_frist_login_accout", account);
		type(login, "edt_frist_login_password", PASSWORD);
		click(login, "btn_frist_login_immediately");
		// Unlike AppDriver.logIn, a failed login is not asserted here: follow then returns null.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 15000);
		return follow();
	}

	static String unique(String prefix) {
		// The nanosecond clock modulo 100000000, written in base 36, gives a suffix of at most six
		// characters, since 36^6 exceeds 10^8.
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	static AdapterView<?> list(View root, String idName) {
		return (AdapterView<?>) root.findViewById(root.getResources().getIdentifier(idName, "id", app().getPackageName()));
	}

	static AdapterView<?> list(Activity a, String idName) {
		return list(a.getWindow().getDecorView(), idName);
	}

	/** The first row (not header) that shows the text, as the list shows it; null when none. */
	static View row(AdapterView<?> list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// When a ListView has headers, its adapter's positions include them, so starting at the
		// header count skips headers while keeping positions valid for shownRow.
		for (int i = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convert view gives a detached copy used only for matching; the row returned
			// is the one the list shows at that position.
			View v = adapter.getView(i, null, (ViewGroup) list);
			if (v != null && texts(v).contains(text)) {
				return AppDriver.shownRow(list, i);
			}
		}
		return null;
	}

	/** The first view with that id in the list's rows or headers, as the list shows it. */
	static View inRows(AdapterView<?> list, String idName) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		int id = list.getResources().getIdentifier(idName, "id", app().getPackageName());
		// Starting at 0 means header rows are searched too, unlike row.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, (ViewGroup) list);
			if (v != null && v.findViewById(id) != null) {
				return AppDriver.shownRow(list, i).findViewById(id);
			}
		}
		throw new AssertionError("no row view " + idName);
	}

	static void tapInRows(Activity a, String listId, String idName) {
		AppDriver.tap(inRows(list(a, listId), idName));
		settle(100);
	}

	/** The row view the list itself shows with the text (for adapters whose getView changes their data). */
	static View shownRow(AdapterView<?> list, String text) {
		// Only children the list has attached are searched and the list is never scrolled, so the
		// row must already be on screen; null after 8 seconds.
		View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		}, 8000);
		return found[0];
	}

	/** Taps the first row showing the text as the list's item click does. */
	static void clickRow(AdapterView<?> list, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, (ViewGroup) list);
			if (v != null && texts(v).contains(text)) {
				AppDriver.tapRow(list, i);
				settle(100);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static View waitRow(AdapterView<?> list, String text) {
		View[] found = new View[1];
		// Returns null rather than failing when time runs out, so callers assert on the result.
		waitFor(() -> (found[0] = row(list, text)) != null, 8000);
		return found[0];
	}

	/**
	 * Joins every visible TextView's text, each followed by '|', depth-first: a row showing "A"
	 * and "1" gives "A|1|".
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// An INVISIBLE or GONE view hides its whole subtree from texts, so matches follow what a
		// user sees.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	static void tap(View root, String idName) {
		View v = root.findViewById(root.getResources().getIdentifier(idName, "id", app().getPackageName()));
		if (v == null) {
			throw new AssertionError("no view " + idName);
		}
		// Goes through AppDriver.tap's visibility and size checks, then runs the looper 100 ms so
		// the click's effects land.
		AppDriver.tap(v);
		settle(100);
	}

	static String textIn(View root, String idName) {
		return ((TextView) root.findViewById(root.getResources().getIdentifier(idName, "id", app().getPackageName()))).getText().toString();
	}

	static boolean toast(String text) {
		// Only the latest toast is compared, so a matching toast left by an earlier step also
		// counts.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
	}

	/** Sets up data as the logged-in doctor: a signed POST to the server, built as initjson() does. */
	static JsonObject api(String path, String... fields) {
		JsonObject json = new JsonObject();
		Map<String, String> map = new HashMap<>();
		// Base fields are the token type, a fresh nonce and timestamp and the doctor's ids from
		// preferences written at login; extra fields come as name, value pairs.
		String[] base = { "ToKenType", "0", "Nonce", EncryptUtil.getNonce(), "Timestamp", EncryptUtil.getTime(),
				"UID", pref("user_uid"), "HospitalCode", pref("user_hoscode"), "WorkerCode", pref("DoctorCode"), "WorkerName", pref("DoctorName") };
		// Every field goes into both the JSON body and the signing map, so a field in fields with
		// a base name replaces it in both.
		for (String[] kv : new String[][] { base, fields }) {
			for (int i = 0; i < kv.length; i += 2) {
				json.addProperty(kv[i], kv[i + 1]);
				map.put(kv[i], kv[i + 1]);
			}
		}
		// The signing map never holds Signature itself, so the signature covers every other field
		// sent.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		return post("http://openapi.example/1.4.2/api" + path, json);
	}

	private static String pref(String key) {
		return String.valueOf(PreferencesUtil.getPreferences(key, "", app()));
	}

	/** Acts as another chat user through the chat relay ("send", "poll"). */
	static JsonObject relay(String action, JsonObject body) {
		return post("http://chat.relay.example/easemob/" + action, body);
	}

	/**
	 * The body is sent as UTF-8 JSON and the whole answer parsed as one JSON object; an HTTP error
	 * status makes getInputStream throw, which surfaces as IllegalStateException like any other
	 * failure.
	 */
	static JsonObject post(String url, JsonObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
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

	static Intent next() {
		// Peeks, so the intent stays queued and a later follow can still start it.
		return shadowOf(app()).peekNextStartedActivity();
	}
}
