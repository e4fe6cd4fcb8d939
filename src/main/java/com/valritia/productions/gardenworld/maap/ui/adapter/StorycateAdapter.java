/*
 * Binds a list of string maps, each read for "img" and "name", to grid cells. setDataList stores
 * the caller's list itself and refreshes at once. getDataList returns that same list, so changes
 * made through either reference show at the next refresh.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The story categories' grid: each cell shows the category's picture and name.
 */
public class StorycateAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount works before any setDataList call.
	 */
	private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	public StorycateAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Must not be null, since getCount calls size() on it.
	 */
	public void setDataList(List<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public List getDataList() {
		return dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_storycate, parent, false);
		}
		ImageView img = convertView.findViewById(R.id.img);
		// The placeholder goes in first, so a recycled cell does not keep the previous category's
		// picture and shows it when img is empty.
		img.setImageResource(R.drawable.oneday_dailyother);
		String path = dataList.get(position).get("img");
		if (!StringUtils.isEmpty(path)) {
			ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG + path, img);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(dataList.get(position).get("name"));
		return convertView;
	}
}
