package com.valritia.productions.gardenworld.maap.common;

/** Shared enumerations of the common classes. */
public class CommonEnumConstants {

	/** Date text patterns. */
	public enum DateFormatEnum {
		CHINA_TIME("yyyy-MM-dd HH:mm");

		private final String pattern;

		DateFormatEnum(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}
}
