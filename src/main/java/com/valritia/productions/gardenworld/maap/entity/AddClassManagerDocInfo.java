/*
 * Holds a name, an order number, a note and an id as a serializable bean with paired getters and
 * setters; the strings start null and class_orderno starts at zero until set.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class AddClassManagerDocInfo implements Serializable {
	private String class_name;
	private int class_orderno;
	private String class_note;
	private String class_id;

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public int getClass_orderno() {
		return class_orderno;
	}

	public void setClass_orderno(int class_orderno) {
		this.class_orderno = class_orderno;
	}

	public String getClass_note() {
		return class_note;
	}

	public void setClass_note(String class_note) {
		this.class_note = class_note;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	@Override
	public String toString() {
		// Builds a one-line dump of all four fields for logging; a null field appears as the text
		// null through string concatenation.
		return "AddClassManagerDocInfo [class_name=" + class_name
				+ ", class_orderno=" + class_orderno + ", class_note="
				+ class_note + ", class_id=" + class_id + "]";
	}

}
