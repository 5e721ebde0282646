// Created at start-up by Eggplant.onCreate: new DemoHXSDKHelper().onInit(this);
package com.quasaria.eggplant.controller;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * The app's chat helper: keeps the screens that are in the foreground (pushActivity in onResume, popActivity
 * in onStop), so new-message notifications are only put up while none is.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/**
	 * Guarded by this object's lock, and every access is synchronized.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	public synchronized void pushActivity(Activity activity) {
		// A screen is added once, with the most recent at the front.
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	@Override
	protected synchronized boolean isForeground() {
		return !activityList.isEmpty();
	}
}
