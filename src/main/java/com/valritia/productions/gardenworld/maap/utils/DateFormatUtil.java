package com.valritia.productions.gardenworld.maap.utils;

import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	public static String formatDate(Date date, CommonEnumConstants.DateFormatEnum format) {
		// A new formatter on each call. It uses the default locale and time zone.
		return new SimpleDateFormat(format.getPattern()).format(date);
	}
}
