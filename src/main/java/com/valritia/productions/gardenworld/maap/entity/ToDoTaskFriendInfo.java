package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;
import java.util.List;

public class ToDoTaskFriendInfo implements Serializable {
	private String exchange_imghead;
	private String exchange_sender;
	private String exchange_nickname;
	private boolean exchange_isMyself;
	private String exchange_content;
	private long exchange_sendtime;
	private String exchange_id;
	private List<ToDOTaskFriendOtherInfo> circle_resource;

	public String getExchange_imghead() {
		return exchange_imghead;
	}

	public void setExchange_imghead(String exchange_imghead) {
		this.exchange_imghead = exchange_imghead;
	}

	public String getExchange_sender() {
		return exchange_sender;
	}

	public void setExchange_sender(String exchange_sender) {
		this.exchange_sender = exchange_sender;
	}

	public String getExchange_nickname() {
		return exchange_nickname;
	}

	public void setExchange_nickname(String exchange_nickname) {
		this.exchange_nickname = exchange_nickname;
	}

	/**
	 * Uses the is prefix allowed for boolean getters, so bean tools pair it with
	 * setExchange_isMyself as one property.
	 */
	public boolean isExchange_isMyself() {
		return exchange_isMyself;
	}

	public void setExchange_isMyself(boolean exchange_isMyself) {
		this.exchange_isMyself = exchange_isMyself;
	}

	public String getExchange_content() {
		return exchange_content;
	}

	public void setExchange_content(String exchange_content) {
		this.exchange_content = exchange_content;
	}

	public long getExchange_sendtime() {
		return exchange_sendtime;
	}

	public void setExchange_sendtime(long exchange_sendtime) {
		this.exchange_sendtime = exchange_sendtime;
	}

	public List<ToDOTaskFriendOtherInfo> getCircle_resource() {
		return circle_resource;
	}

	public void setCircle_resource(List<ToDOTaskFriendOtherInfo> circle_resource) {
		this.circle_resource = circle_resource;
	}

	public String getExchange_id() {
		return exchange_id;
	}

	public void setExchange_id(String exchange_id) {
		this.exchange_id = exchange_id;
	}

	@Override
	public String toString() {
		// Omits circle_resource, so logged output never lists the attached resources.
		return "ToDoTaskFriendInfo [exchange_imghead=" + exchange_imghead
				+ ", exchange_sender=" + exchange_sender
				+ ", exchange_nickname=" + exchange_nickname
				+ ", exchange_isMyself=" + exchange_isMyself
				+ ", exchange_content=" + exchange_content
				+ ", exchange_sendtime=" + exchange_sendtime
				+ ", exchange_id=" + exchange_id + "]";
	}

}
