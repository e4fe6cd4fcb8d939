package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class ToDOTaskFriendOtherInfo implements Serializable {
	private String resouce_img;
	private String resouce_url;
	private String resouce_id;

	public String getResouce_img() {
		return resouce_img;
	}

	public void setResouce_img(String resouce_img) {
		this.resouce_img = resouce_img;
	}

	public String getResouce_url() {
		return resouce_url;
	}

	public void setResouce_url(String resouce_url) {
		this.resouce_url = resouce_url;
	}

	public String getResouce_id() {
		return resouce_id;
	}

	public void setResouce_id(String resouce_id) {
		this.resouce_id = resouce_id;
	}

	@Override
	public String toString() {
		// Prints all three fields; null values appear as null.
		return "ToDOTaskFriendOtherInfo [resouce_img=" + resouce_img
				+ ", resouce_url=" + resouce_url + ", resouce_id=" + resouce_id
				+ "]";
	}

}
