/*
 * Serializable bean pairing an account's id, name and image with a string called no and an int
 * total; the accessors store and return values unchanged.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class InteractionInfo implements Serializable {
	private String accid;
	private String accimg;
	private String accname;
	private String no;
	/**
	 * The field and its accessors keep the spelling totalintergral, which any name-based mapping
	 * must match; when unset it reads as zero.
	 */
	private int totalintergral;

	public int getTotalintergral() {
		return totalintergral;
	}

	public void setTotalintergral(int totalintergral) {
		this.totalintergral = totalintergral;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getAccimg() {
		return accimg;
	}

	public void setAccimg(String accimg) {
		this.accimg = accimg;
	}

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getAccname() {
		return accname;
	}

	public void setAccname(String accname) {
		this.accname = accname;
	}

	@Override
	public String toString() {
		// Lists totalintergral first, not in declaration order.
		return "InteractionInfo [totalintergral=" + totalintergral + ", no="
				+ no + ", accimg=" + accimg + ", accid=" + accid + ", accname="
				+ accname + "]";
	}

}
