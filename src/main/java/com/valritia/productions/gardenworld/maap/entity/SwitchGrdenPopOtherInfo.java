package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

/**
 * The public account of a kindergarten the user may switch to (SwitchGrdenPopInfo.pubAccount).
 */
public class SwitchGrdenPopOtherInfo implements Serializable {
	/**
	 * Serializable with no serialVersionUID: the JVM derives one from the class shape, so adding
	 * or renaming fields changes it.
	 */
	private String id;
	private String nickName;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
