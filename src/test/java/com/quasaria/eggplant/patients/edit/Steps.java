package com.quasaria.eggplant.patients.edit;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quasaria.eggplant.AppDriver;
import com.quasaria.eggplant.patient.activity.NewPatientActivity;

import org.robolectric.shadows.ShadowToast;

/** Shared steps of the patients-edit tests. */
final class Steps {
	private Steps() {
	}

	/**
	 * The suffix is nanoTime mod 1000000 in base 36, at most four characters; e.g. 123456 gives
	 * "2n9c". Names are only likely to differ, not guaranteed.
	 */
	static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 1000000, 36);
	}

	/**
	 * On these screens the right title text is the save button; toasts are reset so assertToast
	 * sees only this save's outcome.
	 */
	static void save(Activity a) {
		ShadowToast.reset();
		click(a, "tv_main_title_setting");
	}

	/**
	 * Polls up to 8000 ms for the latest toast to equal text; an older toast with the same text
	 * also matches, hence the resets before each step.
	 */
	static boolean toast(String text) {
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
	}

	static void assertToast(String text) {
		assertTrue("toast " + text + ", was " + ShadowToast.getTextOfLatestToast(), toast(text));
	}

	static boolean shows(Activity a, String text) {
		return waitFor(() -> screen(a).contains(text), 8000);
	}

	/** Starts the screen the app started last, which must be of the given type. */
	static <T extends Activity> T next(Class<T> type) {
		// When nothing was started, the message shows the latest toast, often the reason a save
		// was refused.
		Activity next = follow();
		assertNotNull("no screen opened, toast " + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(type.getName(), next.getClass().getName());
		return type.cast(next);
	}

	static Intent intent(Class<? extends Activity> type) {
		return new Intent(app(), type);
	}

	/**
	 * Sets up data that only other areas' screens create: posts a request signed as the app signs it
	 * ([base] fields + EncryptUtil.getSign1), values given as key, value (String or JsonElement).
	 */
	static com.google.gson.JsonObject post(String path, Object... kv) throws Exception {
		// map feeds the signature and json becomes the body; both receive the same fields.
		java.util.Map<String, String> map = new java.util.HashMap<>();
		com.google.gson.JsonObject json = new com.google.gson.JsonObject();
		// Base fields come from the preferences of the logged-in user, so logIn must run first.
		String[] base = {"ToKenType", "0", "Nonce", com.quasaria.eggplant.util.EncryptUtil.getNonce(),
				"Timestamp", com.quasaria.eggplant.util.EncryptUtil.getTime(), "UID", pref("user_uid"), "HospitalCode", pref("user_hoscode"),
				"WorkerCode", pref("DoctorCode"), "WorkerName", pref("DoctorName")};
		for (int i = 0; i < base.length; i += 2) {
			map.put(base[i], base[i + 1]);
			json.addProperty(base[i], base[i + 1]);
		}
		// kv alternates key and value; an odd length throws ArrayIndexOutOfBoundsException, and
		// values other than String or JsonArray throw ClassCastException.
		for (int i = 0; i < kv.length; i += 2) {
			// For the signature an array is flattened: each object's fields sorted by key, written
			// as key then value; e.g. {Type:"0", Content:"a"} gives "ContentaType0".
			if (kv[i + 1] instanceof com.google.gson.JsonArray) {
				StringBuilder flat = new StringBuilder();
				for (com.google.gson.JsonElement e : (com.google.gson.JsonArray) kv[i + 1])
					for (java.util.Map.Entry<String, com.google.gson.JsonElement> f : new java.util.TreeMap<>(e.getAsJsonObject().asMap()).entrySet())
						flat.append(f.getKey()).append(f.getValue().getAsString());
				map.put((String) kv[i], flat.toString());
				json.add((String) kv[i], (com.google.gson.JsonArray) kv[i + 1]);
			} else {
				map.put((String) kv[i], (String) kv[i + 1]);
				json.addProperty((String) kv[i], (String) kv[i + 1]);
			}
		}
		// The signature covers the fields in map only and is added last, so it is not part of its
		// own input.
		json.addProperty("Signature", com.quasaria.eggplant.util.EncryptUtil.getSign1(map));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.example/1.4.2/api" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		c.getOutputStream().write(json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		com.google.gson.JsonObject out = com.google.gson.JsonParser.parseReader(
				new java.io.InputStreamReader(c.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
		// Any ErrorCode other than 0 fails the test, with path and reply in the message.
		assertEquals(path + " " + out, 0, out.get("ErrorCode").getAsInt());
		return out;
	}

	private static String pref(String key) {
		return com.quasaria.eggplant.util.PreferencesUtil.getPreferences(key, "", app());
	}

	/** Adds a patient with the app's own form; answers {PatientCode, Id}. */
	static String[] addPatient(String name) {
		// Started with is_appoint_new "1"; after saving, the form finishes and the extras of the
		// screen it starts carry the patient's codes.
		Activity a = start(NewPatientActivity.class, intent(NewPatientActivity.class).putExtra("is_appoint_new", "1"));
		type(a, "et_newpatient_name", name);
		save(a);
		assertTrue(waitFor(() -> a.isFinishing(), 8000));
		Intent info = shadowOf(app()).getNextStartedActivity();
		return new String[] {info.getStringExtra("case_fragment_code"), info.getStringExtra("patient_fragment_id")};
	}

	/** Taps the row of the list (or grid) whose view shows text. */
	static void tapRow(Activity a, String listId, String text) {
		AdapterView<?> list = (AdapterView<?>) view(a, listId);
		assertTrue(text + " not in " + listId, waitFor(() -> position(list, text) >= 0, 8000));
		// Looked up again because the waiting lambda cannot hand the position out.
		int p = position(list, text);
		AppDriver.tapRow(list, p);
		settle(100);
	}

	/**
	 * Answers -1 when the adapter is missing or no row contains text. The match is a substring, so
	 * the first row containing text wins.
	 */
	static int position(AdapterView<?> list, String text) {
		if (list.getAdapter() == null)
			return -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		return -1;
	}

	/**
	 * Texts of the view tree, depth-first, each followed by '|'; e.g. a row showing "A" and "B"
	 * gives "A|B|".
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Puts the keyboard focus on the view, as a tap would on the device (Robolectric keeps its own current focus). */
	static void focus(Activity a, String id) {
		view(a, id).requestFocus();
		// Both are needed: requestFocus for the view, and setCurrentFocus for what the activity
		// reports as focused.
		shadowOf(a).setCurrentFocus(view(a, id));
	}

	/** Clicks the shown text view with exactly this text; false when there is none. */
	static boolean clickText(Activity a, String text) {
		return clickText(a.getWindow().getDecorView(), text);
	}

	static boolean clickText(View root, String text) {
		View v = find(root, text);
		if (v == null)
			return false;
		tap(v);
		settle(100);
		return true;
	}

	private static View find(View v, String text) {
		// Views that are not VISIBLE are skipped along with their children; unlike position, the
		// text must match exactly.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The view with this id in the popup window shown last. */
	static View popup(Activity a, String id) {
		// A popup window must have been shown before this is called.
		View v = shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
		assertNotNull("no " + id + " in popup", v);
		return v;
	}

	/** Clicks the view with this id inside the row that shows text. */
	static void clickInRow(Activity a, String listId, String text, String id) {
		AdapterView<?> list = (AdapterView<?>) view(a, listId);
		assertTrue(text + " not in " + listId, waitFor(() -> position(list, text) >= 0, 8000));
		tap(shownRow(list, position(list, text))
				.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())));
		settle(100);
	}

	/** Taps the row showing text in a list of the dialog shown last. */
	static void tapDialogRow(String text) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		tapRowIn(d.getWindow().getDecorView(), text);
	}

	/** Taps the row showing text in a list of the popup window shown last. */
	static void tapPopupRow(String text) {
		// Waits until a popup exists and one of its lists shows text.
		assertTrue(text + " not in popup", waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null
				&& listWith(shadowOf(app()).getLatestPopupWindow().getContentView(), text) != null, 8000));
		tapRowIn(shadowOf(app()).getLatestPopupWindow().getContentView(), text);
	}

	private static void tapRowIn(View root, String text) {
		AdapterView<?> list = listWith(root, text);
		assertNotNull(text + " not shown", list);
		AppDriver.tapRow(list, position(list, text));
		settle(100);
	}

	/**
	 * Answers the first AdapterView, depth-first, with a row containing text, or null.
	 */
	private static AdapterView<?> listWith(View v, String text) {
		if (v instanceof AdapterView && position((AdapterView<?>) v, text) >= 0)
			return (AdapterView<?>) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> f = listWith(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Types into the EditText of one adapter row (the row's text watcher takes it, as the list would). */
	static void typeInRow(Activity a, String listId, int position, String rowEditId, String text) {
		AdapterView<?> list = (AdapterView<?>) view(a, listId);
		// A fresh row from the adapter, not the one on screen; the typed text reaches the adapter
		// only through the row's text watcher.
		View row = list.getAdapter().getView(position, null, list);
		((TextView) row.findViewById(a.getResources().getIdentifier(rowEditId, "id", a.getPackageName()))).setText(text);
	}

	static boolean listShows(Activity a, String listId, String text) {
		AdapterView<?> list = (AdapterView<?>) view(a, listId);
		return waitFor(() -> position(list, text) >= 0, 8000);
	}
}
