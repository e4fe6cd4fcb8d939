package com.valritia.productions.gardenworld.maap;

import android.app.Activity;

/**
 * Closes screens from other screens, and keeps the main window.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private Activity mainActivity;

	public static AppManager getInstance() {
		return instance;
	}

	public void killActivity(Activity activity) {
		activity.finish();
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
