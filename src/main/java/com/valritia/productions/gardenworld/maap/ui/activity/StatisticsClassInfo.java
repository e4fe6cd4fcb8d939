package com.valritia.productions.gardenworld.maap.ui.activity;

/**
 * A parent of a class with the number of times they signed in.
 */
public class StatisticsClassInfo {
	private String name;
	private String childname;
	/**
	 * Held as text as received, so sorting or summing needs parsing first.
	 */
	private String count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
