package com.lenovo.mgc;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities, so that all of them can be closed at once.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activities.remove(activity)) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
