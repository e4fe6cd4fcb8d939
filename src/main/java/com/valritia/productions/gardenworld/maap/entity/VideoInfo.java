package com.valritia.productions.gardenworld.maap.entity;

import android.graphics.Bitmap;

/**
 * One mp4 video on the device: its name, file path and thumbnail.
 */
public class VideoInfo {
	/**
	 * Fields are final and set once. The thumbnail bitmap is held, not copied, so recycling it
	 * elsewhere affects this object.
	 */
	private final String displayName;
	private final String path;
	private final Bitmap bitmap;

	public VideoInfo(String displayName, String path, Bitmap bitmap) {
		this.displayName = displayName;
		this.path = path;
		this.bitmap = bitmap;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
