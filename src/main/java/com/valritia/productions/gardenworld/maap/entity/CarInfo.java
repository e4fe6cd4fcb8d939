package com.valritia.productions.gardenworld.maap.entity;

/**
 * A school bus of the kindergarten, as the bus list (service 1309) gives it.
 */
public class CarInfo {
	/**
	 * All three fields stay as the text the bus list sends. Nothing here checks or parses them.
	 */
	private String id;
	private String name;
	private String model;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
