package com.valritia.productions.gardenworld.maap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The school bus last chosen (id, name, model), kept in the app's preferences. newInstance binds the
 * preferences; the getters give the text "null" when nothing is stored.
 */
public class MySharedPreferences {
	private static final String NAME = "school_bus";
	private static SharedPreferences preferences;

	public static MySharedPreferences newInstance(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return new MySharedPreferences();
	}

	public static String getStringCardId() {
		return preferences.getString("card_id", "null");
	}

	public static String getStringCardName() {
		return preferences.getString("card_name", "null");
	}

	public static String getStringCardNumber() {
		return preferences.getString("card_number", "null");
	}

	public static void setStringCardId(String value) {
		preferences.edit().putString("card_id", value).apply();
	}

	public static void setStringCardName(String value) {
		preferences.edit().putString("card_name", value).apply();
	}

	public static void setStringCardNumber(String value) {
		preferences.edit().putString("card_number", value).apply();
	}
}
