package com.valritia.productions.gardenworld.maap.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.valritia.productions.gardenworld.maap.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maap.utils.VideoListUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/** Picture helpers. */
public class ImageTool {

	/** The picture cropped to a circle; the source stays as it was (CircleTransform recycles what it is given). */
	public static Bitmap transformCircle(Bitmap source) {
		// Bitmap.copy may return null if the copy cannot be made, and that null is passed on to
		// the transform.
		return new CircleTransform().transform(source.copy(Bitmap.Config.ARGB_8888, false));
	}

	/** Saves a frame of the video as a jpg in the app's cache and returns its path; "" when none can be had. */
	public static String getVideoThumbnail(String videoPath, Context context) {
		Bitmap bitmap = VideoListUtil.getVideoThumbnail(videoPath);
		if (bitmap == null) {
			return "";
		}
		// A random name per call keeps calls from overwriting each other's files. Nothing here
		// deletes them.
		File file = new File(context.getCacheDir(), UUID.randomUUID().toString() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 80 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getPath();
		} catch (Exception e) {
			// After a write failure, a partly written file may remain in the cache.
			return "";
		}
	}
}
