package com.valritia.productions.gardenworld.maap.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

public class CommonTools {

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** The value's text, or "" when the key is absent or null. */
	public static String getStringByMap(Map<String, ?> map, String key) {
		// A null map counts the same as an absent key.
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	/** The value as a number, or 0 when the key is absent or not a number. */
	public static Integer getIntegerByMap(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		// Numbers are truncated, so 2.9 gives 2.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Anything else goes through its text: "12" gives 12, but "1.5" and a null value, which
		// becomes "null", both end as 0.
		try {
			return Integer.valueOf(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
