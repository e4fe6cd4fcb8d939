/*
 * Holds one comment under a class circle post as plain get/set fields with no checks, so whatever
 * fills it decides every value; FriendCircleEntity keeps a list of these in its listComment field.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.util.Date;

/**
 * One comment (or reply) under a class circle post.
 */
public class FriendCircleCommentEntity {
	private String id;
	private String context;
	private String sendername;
	private Date sendtime;
	private String exchangeid;
	/**
	 * The sender and receiver ids sit beside their display names, sendername and receivername;
	 * nothing here keeps each pair in step, so a caller sets both.
	 */
	private String sender;
	private String receiver;
	private String receivername;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public Date getSendtime() {
		return sendtime;
	}

	public void setSendtime(Date sendtime) {
		this.sendtime = sendtime;
	}

	public String getExchangeid() {
		return exchangeid;
	}

	public void setExchangeid(String exchangeid) {
		this.exchangeid = exchangeid;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceivername() {
		return receivername;
	}

	public void setReceivername(String receivername) {
		this.receivername = receivername;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
