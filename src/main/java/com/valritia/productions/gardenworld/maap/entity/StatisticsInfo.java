/*
 * Plain holder for the same seven names GradeGroupInfo uses, but every field here is a String. The
 * class neither implements Serializable nor overrides toString, so printing it gives the default
 * class name and hash form.
 */
package com.valritia.productions.gardenworld.maap.entity;

public class StatisticsInfo {
	private String grade_id;
	private String gc_id;
	/**
	 * Order number and gc_gradua are strings here, so numeric comparisons need parsing first.
	 */
	private String gc_orderno;
	private String gc_name;
	private String class_id;
	private String gc_gradua;
	private String gc_year;

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public String getGc_orderno() {
		return gc_orderno;
	}

	public void setGc_orderno(String gc_orderno) {
		this.gc_orderno = gc_orderno;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getGc_gradua() {
		return gc_gradua;
	}

	public void setGc_gradua(String gc_gradua) {
		this.gc_gradua = gc_gradua;
	}

	public String getGc_year() {
		return gc_year;
	}

	public void setGc_year(String gc_year) {
		this.gc_year = gc_year;
	}
}
