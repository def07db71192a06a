package com.mellanix.commonlibrary.common;

import android.app.Activity;

import java.util.Stack;

/**
 * The open activities of the library's screens, so that logout can close them all.
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		// finish() only schedules the close; onDestroy, and its removeActivity, run later, so the
		// stack does not change during this loop.
		for (Activity activity : activities) {
			// Activities already closing are not finished again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
