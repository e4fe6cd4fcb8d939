package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;
import java.util.List;

public class ToDoTaskMsgInfo implements Serializable {
	private String mainid;
	private String title;
	/**
	 * Boxed Long, so it stays null until set, and unboxing it to a long while it is null throws
	 * NullPointerException.
	 */
	private Long sendtime;
	private String content;
	private int readnum;
	private int state;
	private String imtype;
	private String sendname;
	private List<ToDoTaskMsgOtherInfo> resource;
	/**
	 * Held as a String rather than a boolean or int, so comparing it needs string equality.
	 */
	private String isdel;
	private int receivenum;
	
	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImtype() {
		return imtype;
	}

	public void setImtype(String imtype) {
		this.imtype = imtype;
	}

	public String getSendname() {
		return sendname;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	public String getMainid() {
		return mainid;
	}

	public void setMainid(String mainid) {
		this.mainid = mainid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getSendtime() {
		return sendtime;
	}

	public void setSendtime(Long sendtime) {
		this.sendtime = sendtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ToDoTaskMsgOtherInfo> getResource() {
		return resource;
	}

	public void setResource(List<ToDoTaskMsgOtherInfo> resource) {
		this.resource = resource;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public int getReceivenum() {
		return receivenum;
	}

	public void setReceivenum(int receivenum) {
		this.receivenum = receivenum;
	}

	@Override
	public String toString() {
		// Includes resource, whose text comes from the list's own toString; a null list prints as
		// null.
		return "ToDoTaskMsgInfo [mainid=" + mainid + ", title=" + title
				+ ", sendtime=" + sendtime + ", content=" + content
				+ ", readnum=" + readnum + ", state=" + state + ", imtype="
				+ imtype + ", sendname=" + sendname + ", resource=" + resource
				+ ", isdel=" + isdel + ", receivenum=" + receivenum + "]";
	}

}
