package com.valritia.productions.gardenworld.maap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own preferences: values kept across starts, such as the nursery's name. */
public class SharedPreferencesUtil {

	private final SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		// A single file named maap, private to the app. Every instance reads and writes the same
		// values.
		preferences = context.getSharedPreferences("maap", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// apply writes to disk in the background. A getValue right after it already sees the new
		// value.
		preferences.edit().putString(key, value).apply();
	}
}
