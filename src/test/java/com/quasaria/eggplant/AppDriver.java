package com.quasaria.eggplant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Drives the app's screens under Robolectric the way a user would: start, tap, type, wait for the server. */
public final class AppDriver {

	private AppDriver() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The replacement server is started first, so the activity's first requests have something to
	 * answer; it then gets 300 ms to settle.
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ReplacementServer.start();
		// 1000000000 ms is about 11.6 days, so a clock that already holds a real time is left
		// alone.
		if (SystemClock.uptimeMillis() < 1000000000L) {
			// the host's clock starts at 0 (1970): set it to the real time once, before the app runs
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle(300);
		return activity;
	}

	/** The account seeded in stubs/server/seed/core.json. */
	public static final String ACCOUNT = "dentist01", PASSWORD = "eggplant123";

	/** Logs in through the app's own login screen with the seeded account and answers the MainActivity it opens. */
	public static Activity logIn() {
		Activity login = start(com.quasaria.eggplant.login.activity.LoginActivity.class, new Intent());
		type(login, "edt_frist_login_accout", ACCOUNT);
		type(login, "edt_frist_login_password", PASSWORD);
		click(login, "btn_frist_login_immediately");
		Intent[] next = new Intent[1];
		// Waits up to 15 s. Peek leaves the intent queued, so follow() can take it next.
		waitFor(() -> (next[0] = shadowOf(app()).peekNextStartedActivity()) != null, 15000);
		Activity main = follow();
		if (main == null) {
			// The latest toast goes into the message, so a refused log-in names what the app
			// showed.
			throw new AssertionError("log-in did not open a screen: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		return main;
	}

	/**
	 * Starts the activity the app started last, as the system would (its extras copied through a Parcel, so
	 * Serializable extras arrive as copies); null when none was started.
	 */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// followed only once.
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		next.writeToParcel(parcel, 0);
		// Rewinds before reading; otherwise createFromParcel would start reading at the end of
		// what was written.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		try {
			// The class comes from the explicit component, so an intent without one fails here
			// with a NullPointerException.
			return start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), copy);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for about the given time, so that server answers reach their callbacks. */
	public static void settle(long millis) {
		// The condition is never true, so this always runs for the full time.
		waitFor(() -> false, millis);
	}

	/** Runs the main looper until the condition holds; false when the time ran out first. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// do-while gives at least one idle pass, even for 0 or negative millis.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The real-time sleep lets background threads, such as network calls, make
				// progress between idle passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and gives up as if the time had run out.
				Thread.currentThread().interrupt();
				return false;
			}
		} while (System.currentTimeMillis() < end);
		// One last check after the deadline, so a condition met during the final sleep still
		// counts.
		return condition.getAsBoolean();
	}

	public static View view(Activity activity, String idName) {
		// getIdentifier answers 0 for an unknown name, and findViewById(0) finds nothing, so a
		// wrong name fails below with that name.
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	public static void click(Activity activity, String idName) {
		tap(view(activity, idName));
		settle(100);
	}

	/** Taps the view as a user would; fails, naming the view, when a user could not see or reach it. */
	public static void tap(View view) {
		tappable(view).performClick();
	}

	/** The view, once it is one a user could tap: shown, laid out wider and higher than 0, an image with something to draw. */
	public static View tappable(View view) {
		if (view == null) {
			throw new AssertionError("no view to tap");
		}
		// Waits up to 300 ms for a pending layout but does not fail on it; the checks below
		// decide.
		if (!view.isLaidOut() || view.isLayoutRequested()) {
			waitFor(() -> view.isLaidOut() && !view.isLayoutRequested(), 300);
		}
		// Checks run in this order, and only the first failing reason is reported.
		String why = !view.isShown() ? "not shown" : view.getWidth() <= 0 || view.getHeight() <= 0
				? "laid out " + view.getWidth() + "x" + view.getHeight()
				: view instanceof ImageView && ((ImageView) view).getDrawable() == null && view.getBackground() == null
						? "an image with nothing to draw" : null;
		if (why != null) {
			throw new AssertionError("a user can't tap " + name(view) + ": " + why);
		}
		return view;
	}

	/** The list's row at this position (header rows counted) as the list shows it, scrolled into view. */
	public static View shownRow(AdapterView<?> list, int position) {
		// A row counts as shown only after layout has finished and with the position between the
		// first and last visible ones.
		BooleanSupplier shown = () -> !list.isLayoutRequested() && position >= list.getFirstVisiblePosition()
				&& position <= list.getLastVisiblePosition() && list.getChildCount() > 0;
		waitFor(shown, 300);
		// At most 100 drags. Only an AbsListView can scroll, and an empty list stops the loop.
		for (int i = 0; i < 100 && !shown.getAsBoolean() && list instanceof AbsListView && list.getChildCount() > 0; i++) {
			// the finger drags the list half its height towards the row
			int step = Math.max(list.getHeight() / 2, 1);
			((AbsListView) list).scrollListBy(position < list.getFirstVisiblePosition() ? -step : step);
			waitFor(() -> !list.isLayoutRequested(), 100);
		}
		// Example: position 7 with position 5 first visible is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			throw new AssertionError("row " + position + " of " + name(list) + " is not shown");
		}
		return row;
	}

	/** Taps the list's row at this position (header rows counted) as a user would. */
	public static void tapRow(AdapterView<?> list, int position) {
		// Goes through performItemClick rather than a touch, but only after tappable has checked
		// that a user could see the row.
		list.performItemClick(tappable(shownRow(list, position)), position, list.getItemIdAtPosition(position));
	}

	static String name(View view) {
		// An id whose top byte is 0x7f belongs to the app's own resources and has an entry name;
		// any other id falls back to the class name.
		return view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
	}

	public static void type(Activity activity, String idName, String text) {
		((TextView) view(activity, idName)).setText(text);
	}

	public static String text(Activity activity, String idName) {
		return ((TextView) view(activity, idName)).getText().toString();
	}

	/** What the screen shows: each visible text, by view id. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; views without an app resource id are listed as "-".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
					? view.getResources().getResourceEntryName(view.getId()) : "-";
			out.append("  ").append(name).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
