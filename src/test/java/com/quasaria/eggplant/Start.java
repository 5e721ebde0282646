package com.quasaria.eggplant;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher would, on a fresh install, with Robolectric as its host: launches the manifest's
 * launcher activity, follows every activity the app starts and prints what each screen shows.
 * Optional steps, run in order on the screen at hand: -Dstart.steps="click:id;type:id=text;back;wait:ms"
 * (`mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.steps=...`).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		// This is null when the manifest has no launcher activity, and the next line then fails.
		Intent launch = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
		@SuppressWarnings("unchecked")
		Activity screen = AppDriver.start((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		screen = show(screen);
		String steps = System.getProperty("start.steps", "");
		// The empty default splits into one blank step, which is skipped.
		for (String step : steps.split(";")) {
			if (step.isBlank()) {
				continue;
			}
			// Splits at the first colon only, so the rest may contain colons. A click, type or
			// wait step without a colon fails on part[1].
			String[] part = step.split(":", 2);
			switch (part[0].trim()) {
			case "click":
				AppDriver.click(screen, part[1].trim());
				break;
			case "type":
				// The text after the first '=' is kept untrimmed, so its spaces are typed.
				String[] value = part[1].split("=", 2);
				AppDriver.type(screen, value[0].trim(), value[1]);
				break;
			case "back":
				screen.onBackPressed();
				break;
			case "wait":
				AppDriver.settle(Long.parseLong(part[1].trim()));
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			// Every step gets 1.5 s before the screen is printed.
			AppDriver.settle(1500);
			System.out.println("-- " + step);
			screen = show(screen);
		}
	}

	/** Prints the screen, then follows each activity it started until none is left; answers the one on top. */
	private static Activity show(Activity screen) {
		System.out.print(AppDriver.screen(screen));
		// Follows chains of started activities until the app starts no more.
		for (Activity next = AppDriver.follow(); next != null; next = AppDriver.follow()) {
			screen = next;
			System.out.print(AppDriver.screen(screen));
		}
		return screen;
	}
}
