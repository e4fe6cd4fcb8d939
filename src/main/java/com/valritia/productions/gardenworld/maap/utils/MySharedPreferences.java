package com.valritia.productions.gardenworld.maap.utils;

import android.content.Context;

/**
 * The school bus last chosen (id, name, model), kept in the app's preferences (SharedPreferencesUtil).
 * newInstance binds the preferences; the getters give the text "null" when nothing is stored.
 */
public class MySharedPreferences {
	/**
	 * Static, and replaced by each newInstance. The getters and setters throw NullPointerException
	 * until newInstance has run once.
	 */
	private static SharedPreferencesUtil preferences;

	public static MySharedPreferences newInstance(Context context) {
		// The application context, so the static field holds no activity.
		preferences = new SharedPreferencesUtil(context.getApplicationContext());
		return new MySharedPreferences();
	}

	public static String getStringCardId() {
		// Callers must compare with the text "null", not with null.
		return preferences.getValue("card_id", "null");
	}

	public static String getStringCardName() {
		return preferences.getValue("card_name", "null");
	}

	public static String getStringCardNumber() {
		return preferences.getValue("card_number", "null");
	}

	public static void setStringCardId(String value) {
		preferences.setValue("card_id", value);
	}

	public static void setStringCardName(String value) {
		preferences.setValue("card_name", value);
	}

	public static void setStringCardNumber(String value) {
		preferences.setValue("card_number", value);
	}
}
