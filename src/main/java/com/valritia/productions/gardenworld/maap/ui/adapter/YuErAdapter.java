/*
 * Feeds a ListView from a list of entries, one row per entry. Each row shows a remote image, a
 * title, a formatted update time and an optional read count. Rows are recycled through an inner
 * holder kept as each row's tag, so the four child views are looked up only when a row is first
 * inflated.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.YuRrListIInfo;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class YuErAdapter extends BaseAdapter {
	private ArrayList<YuRrListIInfo> datas;
	private Context context;
	/**
	 * Formats epoch milliseconds in the device's default time zone; for example, an update time of
	 * 0 reads 1970-01-01 00:00:00 only where that zone is UTC.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public YuErAdapter(ArrayList<YuRrListIInfo> datas, Context context) {
		super();
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated with no parent, so layout parameters on the row layout's root
			// element are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_infomation, null);
			holder.img_consult = convertView.findViewById(R.id.img_consult);
			holder.topic_name = convertView.findViewById(R.id.topic_name);
			holder.tvDate = convertView.findViewById(R.id.tvDate);
			holder.tvreadnum = convertView.findViewById(R.id.tvreadnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image path is appended to the download prefix, and the same loading drawable shows
		// both while loading and on failure.
		Glide.with(context).load(PssUrlConstants.DOWNLOAD_IMG + datas.get(position).getImg()).placeholder(R.drawable.food_loading).error(R.drawable.food_loading).crossFade().into(holder.img_consult);
		holder.topic_name.setText(datas.get(position).getTitle());
		// updateTime must be a decimal millisecond string; null or non-numeric text throws
		// NumberFormatException here.
		long milliSeconds=Long.parseLong(datas.get(position).getUpdateTime());
		holder.tvDate.setText(dateFormat.format(milliSeconds));
		// When readnum is empty the count is cleared, so a reused row never shows the previous
		// item's count.
		if(!StringUtils.isEmpty(datas.get(position).getReadnum())){
			holder.tvreadnum.setText(datas.get(position).getReadnum() + "阅读");
		}else{
			holder.tvreadnum.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_consult;
		TextView topic_name, tvDate, tvreadnum;
	}
}
