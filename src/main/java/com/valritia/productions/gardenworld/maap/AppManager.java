package com.valritia.productions.gardenworld.maap;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the open screens, so that one can be closed from another, and the main window.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();
	private Activity mainActivity;

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void killActivity(Activity activity) {
		activityStack.remove(activity);
		activity.finish();
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
