package com.valritia.productions.gardenworld.maap.entity;

/**
 * A camera area of the VIDEO_ALLCHANNEL reply.
 */
public class MonitoringInfo {
	/**
	 * Only the id of the camera area is kept here.
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
