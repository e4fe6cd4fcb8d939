package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;

import java.util.HashMap;

/**
 * The album picker's grid: each picture with a check mark (image2) shown while it is chosen. It
 * reads the picker's own map, so entries the picker replaces show at the next refresh.
 */
public class ImgGridViewCheckAdapter extends BaseAdapter {

	private final Context context;
	private final HashMap<Integer, ImgCheckModel> images;

	public ImgGridViewCheckAdapter(Context context, HashMap<Integer, ImgCheckModel> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public ImgCheckModel getItem(int position) {
		// Keys must run from 0 to size()-1 with no gaps; a position with no entry gives null here,
		// and getView then fails on model.url.
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the cell layout's own size
			// parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_imggridcheck, parent, false);
		}
		ImageView image = convertView.findViewById(R.id.image1);
		ImageView check = convertView.findViewById(R.id.image2);
		ImgCheckModel model = images.get(position);
		ImageLoader.getInstance().displayImage(model.url, image);
		// Both states are set on every call, so a recycled cell never keeps the previous picture's
		// check mark.
		check.setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
