/*
 * Holds the kindergarten page fields in the shape used for saving, as plain get/set text with no
 * checks; unlike ParkEntity it adds ouid and has no overallview field.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * The kindergarten's page as it is saved.
 */
public class ParkEntityPost {
	private String introduction;
	private String img;
	private String phone;
	private String addr;
	private String contacts;
	/**
	 * LoginActivity keeps an ouid on BaseApplication at sign-in; nothing here fills this field
	 * from it.
	 */
	private String ouid;

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getOuid() {
		return ouid;
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}
}
