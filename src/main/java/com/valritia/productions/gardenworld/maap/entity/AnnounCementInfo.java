package com.valritia.productions.gardenworld.maap.entity;

/**
 * An announcement (Notice): its picture, id and the function id of the screen it opens.
 */
public class AnnounCementInfo {
	private String id;
	private String img;
	private String funcId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}
}
