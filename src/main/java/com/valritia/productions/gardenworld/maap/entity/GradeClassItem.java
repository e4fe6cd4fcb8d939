/*
 * Both values are fixed by the constructor, as there are no setters; gcName has no getter and is
 * read only through toString.
 */
package com.valritia.productions.gardenworld.maap.entity;

/**
 * 班级下拉项：班级id与名称，toString给下拉框显示名称
 */
public class GradeClassItem {
	private String gcId;
	private String gcName;

	public GradeClassItem(String gcId, String gcName) {
		this.gcId = gcId;
		this.gcName = gcName;
	}

	public String getGcId() {
		return gcId;
	}

	@Override
	public String toString() {
		return gcName;
	}
}
