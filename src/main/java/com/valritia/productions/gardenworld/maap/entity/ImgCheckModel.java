package com.valritia.productions.gardenworld.maap.entity;

/**
 * One picture of the album picker: its address for loading, its file path and whether it is
 * chosen.
 */
public class ImgCheckModel {
	public String url;
	public String absolutePath;
	public boolean isChecked;

	public ImgCheckModel(String url, String absolutePath, boolean isChecked) {
		this.url = url;
		this.absolutePath = absolutePath;
		this.isChecked = isChecked;
	}
}
