package com.valritia.productions.gardenworld.maap.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;

import java.util.HashMap;

/** Picture helpers of the album picker and the picture editor. */
public class ImageUtils {

	/** The device's pictures, newest first, keyed by their place in the picker's grid (0..n-1). */
	public static HashMap<Integer, ImgCheckModel> getMediaImage(Context context) {
		HashMap<Integer, ImgCheckModel> images = new HashMap<Integer, ImgCheckModel>();
		// Only the DATA column (the file path) is asked for, so getString(0) below is that path.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields an empty map rather than an error.
		if (cursor == null) {
			return images;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Keys follow the cursor's order, so key 0 is the newest picture and the keys have
				// no gaps.
				images.put(images.size(), new ImgCheckModel("file://" + path, path, false));
			}
		} finally {
			cursor.close();
		}
		return images;
	}

	/** The bitmap scaled to the given width, keeping its proportions. */
	public static Bitmap resizeImageByWidth(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == 0 || width <= 0) {
			return bitmap;
		}
		// Multiplying before dividing keeps precision; for example, 400x300 scaled to width 200
		// gives height 150. Math.max keeps the height at least 1 pixel.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
