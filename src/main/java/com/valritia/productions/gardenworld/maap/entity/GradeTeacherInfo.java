package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

/**
 * One staff row of the chat's teacher list (EMPDTL). appnum is the teacher's chat id, kept as text.
 */
public class GradeTeacherInfo implements Serializable {
	/**
	 * Serialized copies stay readable only while the fields stay compatible with this fixed
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * appnum is kept as text, so no number parsing is involved when it is used as an id.
	 */
	private String appnum;
	private String img;
	private String name;

	public String getAppnum() {
		return appnum;
	}

	public void setAppnum(String appnum) {
		this.appnum = appnum;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
