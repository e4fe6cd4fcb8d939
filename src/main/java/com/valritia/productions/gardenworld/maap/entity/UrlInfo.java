/*
 * Holds the two server base addresses as plain text with get/set pairs and no checks; both stay
 * null until set.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * The image and video servers' addresses (RDSERVER).
 */
public class UrlInfo {
	private String img;
	private String uservideo;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUservideo() {
		return uservideo;
	}

	public void setUservideo(String uservideo) {
		this.uservideo = uservideo;
	}
}
