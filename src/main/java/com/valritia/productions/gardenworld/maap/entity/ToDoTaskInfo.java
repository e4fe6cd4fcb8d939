package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

/**
 * One pending task of the to-do list: a notice (funcId "1001") or a class circle post awaiting
 * review (funcId "1006"); itemid is the notice or post, id the task record.
 */
public class ToDoTaskInfo implements Serializable {

	/**
	 * Serializable with no serialVersionUID, so its derived id changes whenever the fields change.
	 */
	private String id;
	/**
	 * funcId is compared as text ("1001", "1006"). Compare with equals, not by number.
	 */
	private String funcId;
	private String itemid;
	private String title;
	private String content;
	/**
	 * sendtime is a boxed Long and may be null. Check it before unboxing or doing arithmetic with
	 * it.
	 */
	private Long sendtime;
	private String sendername;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getSendtime() {
		return sendtime;
	}

	public void setSendtime(Long sendtime) {
		this.sendtime = sendtime;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}
}
