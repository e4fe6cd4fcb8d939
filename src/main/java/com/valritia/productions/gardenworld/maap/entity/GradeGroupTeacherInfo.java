/*
 * Serializable bean holding a name, a child name, an image string, a relationship name and an int
 * count called appnum, read and written only through plain getters and setters.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class GradeGroupTeacherInfo implements Serializable {
	/**
	 * Primitive int, so a missing value reads as zero rather than null.
	 */
	private int appnum;
	private String childname;
	private String img;
	private String name;
	private String relationshipname;

	public int getAppnum() {
		return appnum;
	}

	public void setAppnum(int appnum) {
		this.appnum = appnum;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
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

	public String getRelationshipname() {
		return relationshipname;
	}

	public void setRelationshipname(String relationshipname) {
		this.relationshipname = relationshipname;
	}

	@Override
	public String toString() {
		// Includes all five fields; null strings print as null.
		return "GradeGroupTeacherInfo [appnum=" + appnum + ", childname="
				+ childname + ", img=" + img + ", name=" + name
				+ ", relationshipname=" + relationshipname + "]";
	}

}
