package com.valritia.productions.gardenworld.maap.utils.viewpagelib;

/**
 * One picture of the carousel: an address (url) or a bundled drawable (resId).
 */
public class ADInfo {
	private String url;
	private int resId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
