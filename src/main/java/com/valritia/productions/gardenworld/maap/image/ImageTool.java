package com.valritia.productions.gardenworld.maap.image;

import android.graphics.Bitmap;

import com.valritia.productions.gardenworld.maap.ui.adapter.CircleTransform;

/** Picture helpers. */
public class ImageTool {

	/** The picture cropped to a circle. */
	public static Bitmap transformCircle(Bitmap source) {
		return new CircleTransform().transform(source);
	}
}
