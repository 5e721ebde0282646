package com.quasaria.eggplant.me.points;

import static com.quasaria.eggplant.AppDriver.click;
import static com.quasaria.eggplant.AppDriver.follow;
import static com.quasaria.eggplant.AppDriver.start;
import static com.quasaria.eggplant.AppDriver.text;
import static com.quasaria.eggplant.AppDriver.type;
import static com.quasaria.eggplant.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quasaria.eggplant.AppDriver;
import com.quasaria.eggplant.login.activity.LoginActivity;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the points/shop tests: new doctors registered and certified through the app's own screens. */
final class Points {
	/**
	 * Source of the random part of each new doctor's phone number.
	 */
	private static final Random RANDOM = new Random();

	private Points() {
	}

	static void await(String what, BooleanSupplier condition) {
		// Polls for up to 10 s. The last toast in the message usually tells why a step stopped.
		if (!waitFor(condition, 10000)) {
			throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resets the toast so a later wait for the same text cannot match this one.
		ShadowToast.reset();
	}

	/** Clicks an entry of the "me" tab of MainActivity and answers the screen it opens. */
	static Activity fromMe(Activity main, String entry) {
		click(main, "btn_main_my");
		click(main, entry);
		return next();
	}

	/** The screen the app started last; fails when none was started. */
	static Activity next() {
		Activity a = follow();
		if (a == null) {
			throw new AssertionError("no screen was started; last toast: " + ShadowToast.getTextOfLatestToast());
		}
		return a;
	}

	/** Clicks the view and answers the screen that click started. */
	static Activity open(Activity from, String idName) {
		click(from, idName);
		return next();
	}

	/** Waits for the screen the app starts next and answers it. */
	static Activity awaitNext() {
		// Peeking does not consume the intent, so next() can still take it.
		await("next screen", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
		return next();
	}

	/** Registers a new doctor through the login screen's register flow and answers the MainActivity it opens. */
	static Activity newDoctor() {
		// n has 8 digits (10000000 to 99999999), so tel is 11 digits, e.g. "158" + "12345678". The
		// login name "pt" + n reuses it.
		String n = String.valueOf(10000000 + RANDOM.nextInt(90000000)), tel = "158" + n;
		Activity login = start(LoginActivity.class, new Intent());
		click(login, "btn_frist_login_reginster");
		Activity reg = next();
		type(reg, "et_register_phone", tel);
		click(reg, "tv_register_send_code");
		String[] code = new String[1];
		// The array lets the lambda keep the code it found. Polling goes on until the log has a
		// line for tel.
		await("SMS code", () -> (code[0] = smsCode(tel)) != null);
		type(reg, "et_register_code", code[0]);
		type(reg, "et_register_password", "pass1234");
		click(reg, "btn_frist_register_immediately");
		Activity info = awaitNext();
		type(info, "et_doctor_username", "积分测试诊所");
		type(info, "et_login_username", "pt" + n);
		type(info, "et_UserInfo_username", "积分医生");
		click(info, "btn_user_info_complete");
		return awaitNext();
	}

	/** The code the server "texted" to tel (written to its log, as no SMS can be sent). */
	private static String smsCode(String tel) {
		try {
			// The log lies under the build.dir property, default "target". The last match wins, so
			// a resent code replaces the earlier one. Any read error gives null, which keeps await
			// polling.
			File log = new File(System.getProperty("build.dir", "target"), "server/server.log");
			Matcher m = Pattern.compile("SMS code for " + tel + " \\(SendType 0\\): (\\d+)")
					.matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
			String code = null;
			while (m.find()) {
				code = m.group(1);
			}
			return code;
		} catch (Exception e) {
			return null;
		}
	}

	/** Submits the doctor certification from the "me" tab with a photo from the gallery and waits for the review. */
	static void certify(Activity main) throws Exception {
		Activity doctor = fromMe(main, "tv_my_renzheng");
		await("certification state", () -> "未认证".equals(text(doctor, "tv_Doctor_remind")));
		type(doctor, "et_doctor_name", "积分医生");
		click(doctor, "rl_doctor_rank");
		PopupWindow menu = shadowOf(AppDriver.app()).getLatestPopupWindow();
		View wheel = menu.getContentView().findViewById(id(doctor, "wheelView_office_name"));
		// A 50-pixel upward drag turns the wheel before the choice is confirmed.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_UP, 150 } }) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		AppDriver.tap(menu.getContentView().findViewById(id(doctor, "tv_rank_ok")));
		File photo = new File(Environment.getExternalStorageDirectory(), "certificate.png");
		// The image is written only once and reused by later tests.
		if (!photo.exists()) {
			photo.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		ViewGroup grid = (ViewGroup) AppDriver.view(doctor, "add_delete_renzheng_photo");
		// The last grid cell is the add tile.
		AppDriver.tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(id(doctor, "iv_adapter_Addcase_gridview")));
		AppDriver.tap(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(id(doctor, "tv_view_girl")));
		// Taken before next() consumes it, because receiveResult needs the original request.
		Intent pick = shadowOf(AppDriver.app()).peekNextStartedActivity();
		Activity chooser = next();
		AdapterView<?> list = find(chooser.getWindow().getDecorView(), AdapterView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (photo.getAbsolutePath().equals(list.getAdapter().getItem(i))) {
				AppDriver.tapRow(list, i);
			}
		}
		clickText(chooser.getWindow().getDecorView(), "确定");
		// Hands the chooser's result back to the certification screen as a returning activity
		// would.
		shadowOf(doctor).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		click(doctor, "tv_main_title_setting");
		awaitToast("提交成功");
		// Reopens the state every second for up to 15 s. Each check screen is finished so they do
		// not pile up.
		for (long end = System.currentTimeMillis() + 15000; ; AppDriver.settle(1000)) {
			Activity check = fromMe(main, "tv_my_renzheng");
			await("certification state", () -> text(check, "tv_Doctor_remind").length() > 0);
			check.finish();
			if ("认证通过".equals(text(check, "tv_Doctor_remind"))) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("certification not passed: " + text(check, "tv_Doctor_remind"));
			}
		}
	}

	/** A new doctor whose certification the server has passed (50 points for it), on MainActivity. */
	static Activity certifiedDoctor() throws Exception {
		Activity main = newDoctor();
		certify(main);
		return main;
	}

	/** Calls the app's JavaScript interface "native" of the screen's WebView as the H5 page would. */
	static void bridge(Activity a, String method, String... args) throws Exception {
		WebView web = find(a.getWindow().getDecorView(), WebView.class);
		Object js = shadowOf(web).getJavascriptInterface("native");
		// The method must take exactly as many String parameters as there are args.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = js.getClass().getMethod(method, types);
		m.invoke(js, (Object[]) args);
		AppDriver.settle(100);
	}

	/** Brings a screen back to the front after the one started from it has finished. */
	static Activity back(Activity a) {
		// Replays pause through resume so the screen reloads whatever its lifecycle reloads.
		android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
		AppDriver.settle(100);
		return a;
	}

	/** Waits for a row of the list showing the text and taps it (positions count the list's header rows). */
	static void clickRow(Activity a, String list, String text) {
		AdapterView<?> view = (AdapterView<?>) AppDriver.view(a, list);
		int at = position(view, text);
		AppDriver.tapRow(view, at);
		AppDriver.settle(100);
	}

	/** Waits for a row of the list showing the text and taps its view of that id. */
	static void clickInRow(Activity a, String list, String text, String idName) {
		AdapterView<?> view = (AdapterView<?>) AppDriver.view(a, list);
		AppDriver.tap(AppDriver.shownRow(view, position(view, text)).findViewById(id(a, idName)));
		AppDriver.settle(100);
	}

	/** The position of the first row showing the text, once there is one. */
	static int position(AdapterView<?> list, String text) {
		// The array lets the lambda pass out the position it found.
		int[] at = { -1 };
		await("row " + text, () -> (at[0] = find(list, text)) >= 0);
		return at[0];
	}

	static int find(AdapterView<?> list, String text) {
		// A missing adapter gives -1. Rows are built afresh through getView, so rows off screen
		// are searched too.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v != null && texts(v).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Every text the view shows, each followed by "|". */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof android.widget.TextView) {
			b.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** A finger drawn from one height to another over the view: down from 100 to 400 pulls to refresh, up asks for more. */
	static void pull(View view, int from, int to) {
		// Moves in three equal steps. For 400 to 100 they are 300, 200 and 100.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 3, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
		AppDriver.settle(100);
	}

	static int id(Activity a, String name) {
		// Yields 0 when the name is no id of the app.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	static <T> T find(View v, Class<T> type) {
		// Depth-first: yields the first match, or null when there is none.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static void clickText(View v, String prefix) {
		// Taps every text view whose text starts with prefix. The search goes on after a tap.
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(prefix)) {
			AppDriver.tap(v);
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), prefix);
			}
		}
	}
}
