/*
 * Carries the kindergarten page fields as plain text through get/set pairs with no checks. img
 * stays one string, so splitting its comma-separated names is left to the caller.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * The kindergarten's page as the backend sends it: contact, phone, address, introduction, the page's
 * address and the photos' names (comma-separated).
 */
public class ParkEntity {
	private String contacts;
	/**
	 * ParkEntityPost has no telphone or address field; its nearest fields are named phone and
	 * addr, so copying between the two classes maps them by hand.
	 */
	private String telphone;
	private String address;
	private String introduction;
	/**
	 * overallview is plain text like the rest; nothing here checks its form.
	 */
	private String overallview;
	private String img;

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getOverallview() {
		return overallview;
	}

	public void setOverallview(String overallview) {
		this.overallview = overallview;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
