package com.valritia.productions.gardenworld.maap.utils;

public class StringUtils {

	/**
	 * Only null and "" count as empty; "  " does not.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
