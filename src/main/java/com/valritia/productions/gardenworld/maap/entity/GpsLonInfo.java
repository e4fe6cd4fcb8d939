package com.valritia.productions.gardenworld.maap.entity;

/**
 * The current position of a school bus (SCHOOL_GPS), latitude and longitude as text.
 */
public class GpsLonInfo {
	/**
	 * Both coordinates are text. Parse them before using them as numbers for a map position.
	 */
	private String lat;
	private String lon;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
