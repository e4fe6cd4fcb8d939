/*
 * Holds one article row with every field as text, including updateTime and readnum, so display
 * code parses them before formatting a date or doing arithmetic.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * A parenting article of the resources tab; updateTime is in epoch milliseconds.
 */
public class YuRrListIInfo {
	private String id;
	private String title;
	private String img;
	/**
	 * Though it holds epoch milliseconds, this is a String; Long.parseLong throws on an empty or
	 * null value.
	 */
	private String updateTime;
	private String readnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getReadnum() {
		return readnum;
	}

	public void setReadnum(String readnum) {
		this.readnum = readnum;
	}
}
