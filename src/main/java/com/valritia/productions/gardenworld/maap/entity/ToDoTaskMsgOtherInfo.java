package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

/**
 * One file sent with a notice (its path on the file server).
 */
public class ToDoTaskMsgOtherInfo implements Serializable {

	/**
	 * Holds only the path. Nothing here adds the file server's address.
	 */
	private String file;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
