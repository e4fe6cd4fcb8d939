/*
 * Carries an id, a number, a name and two int values (specialty and level) as a serializable bean;
 * each getter returns exactly what its setter last stored, with no checks or conversions.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class AddClassManagerGradeInfo implements Serializable {
	private String grade_id;
	private String grade_no;
	/**
	 * Stored as an int, so an unset value reads as zero and cannot be told apart from an explicit
	 * zero.
	 */
	private int grade_specialty;
	private String grade_name;
	private int grade_level;
	public int getGrade_level() {
		return grade_level;
	}

	public void setGrade_level(int grade_level) {
		this.grade_level = grade_level;
	}

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	public String getGrade_no() {
		return grade_no;
	}

	public void setGrade_no(String grade_no) {
		this.grade_no = grade_no;
	}

	public int getGrade_specialty() {
		return grade_specialty;
	}

	public void setGrade_specialty(int grade_specialty) {
		this.grade_specialty = grade_specialty;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	@Override
	public String toString() {
		// Lists grade_level first, ahead of the other fields, unlike their declaration order.
		return "AddClassManagerGradeInfo [grade_level=" + grade_level
				+ ", grade_id=" + grade_id + ", grade_no=" + grade_no
				+ ", grade_specialty=" + grade_specialty + ", grade_name="
				+ grade_name + "]";
	}

}
