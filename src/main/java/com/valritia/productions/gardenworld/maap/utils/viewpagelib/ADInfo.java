package com.valritia.productions.gardenworld.maap.utils.viewpagelib;

/**
 * One picture of the carousel: an address (url) or a bundled drawable (urli).
 */
public class ADInfo {
	private String url;
	private int urli;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUrli() {
		return urli;
	}

	public void setUrli(int urli) {
		this.urli = urli;
	}
}
