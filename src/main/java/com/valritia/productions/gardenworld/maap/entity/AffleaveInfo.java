/*
 * Serializable bean holding a card id and card type, a machine id, check-in and record times, a
 * child name, an image name, an owner and two more int values. Values pass straight through the
 * setters and getters with no parsing, so times stay as strings in whatever format the source
 * supplied. TeacherDailInfo holds one of these under its affleave field.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class AffleaveInfo implements Serializable {
	/**
	 * attype, cardType and isDone are ints, so an unset one reads as zero.
	 */
	private int attype;
	private String cardId;
	private int cardType;
	private String checkinTime;
	private String childname;
	private String imageName;
	private int isDone;
	private String machineId;
	/**
	 * The field and its accessors keep the spelling onwer, so anything that maps by name must use
	 * that spelling.
	 */
	private String onwer;
	private String recordTime;

	public int getAttype() {
		return attype;
	}

	public void setAttype(int attype) {
		this.attype = attype;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getCheckinTime() {
		return checkinTime;
	}

	public void setCheckinTime(String checkinTime) {
		this.checkinTime = checkinTime;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getIsDone() {
		return isDone;
	}

	public void setIsDone(int isDone) {
		this.isDone = isDone;
	}

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public String getOnwer() {
		return onwer;
	}

	public void setOnwer(String onwer) {
		this.onwer = onwer;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	@Override
	public String toString() {
		return "TeacherDailDetailInfo [attype=" + attype + ", cardId=" + cardId
				+ ", cardType=" + cardType + ", checkinTime=" + checkinTime
				+ ", childname=" + childname + ", imageName=" + imageName
				+ ", isDone=" + isDone + ", machineId=" + machineId
				+ ", onwer=" + onwer + ", recordTime=" + recordTime + "]";
	}
	
}
