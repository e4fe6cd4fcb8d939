package com.valritia.productions.gardenworld.maap.utils.viewpagelib;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Makes the carousel's picture views, from an address or from a bundled drawable.
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		// CENTER_CROP fills the page and cuts the edges off pictures of another shape.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The view is returned before the picture arrives. Glide ties the load to context.
		Glide.with(context).load(url).into(imageView);
		return imageView;
	}

	public static ImageView getImageViewdrw(Context context, int resId) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(resId);
		return imageView;
	}
}
