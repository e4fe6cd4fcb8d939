package com.valritia.productions.gardenworld.maap.entity;

/**
 * A kindergarten, as the web service's kindergarten lookup gives it.
 */
public class NKInfo {
	/**
	 * Only the kindergarten's unique id is kept, and it stays text.
	 */
	private String uniqueId;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
