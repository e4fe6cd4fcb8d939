/*
 * Adapts a growing fastjson array of article objects to list rows. setDatas only appends to the
 * single array made at construction, so replacing the content means clearing the array returned by
 * getDatas() and then appending. getCount and getView read that array afresh each time. Row views
 * are reused with a Holder kept in each view's tag, so lookups by id happen once per inflated row.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

/**
 * Articles of the information list (id, img, title, updateTime, readnum), one page after another:
 * setDatas appends a page, a refresh clears getDatas() first.
 */
public class ListInformationAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Never reassigned, so getDatas and setDatas always work on this same instance.
	 */
	private JSONArray datas = new JSONArray();

	public ListInformationAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	public JSONArray getDatas() {
		return datas;
	}

	// 追加一页数据
	public void setDatas(JSONArray datas) {
		// A null page is ignored and the rows stay as they were.
		if (datas != null) {
			this.datas.addAll(datas);
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row root's layout_ attributes from the XML are
			// not applied against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_infomation, null);
			holder = new Holder();
			holder.img = convertView.findViewById(R.id.img_consult);
			holder.title = convertView.findViewById(R.id.topic_name);
			holder.date = convertView.findViewById(R.id.tvDate);
			holder.tvreadnum = convertView.findViewById(R.id.tvreadnum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject item = datas.getJSONObject(position);
		holder.title.setText(item.getString("title"));
		String strDate = item.getString("updateTime");
		// Shows only the first 10 characters: a 16-character value is cut to its first 10, and a
		// null, empty or shorter value shows nothing.
		holder.date.setText(StringUtils.isEmpty(strDate) || strDate.length() < 10 ? "" : strDate.substring(0, 10));
		// A missing readnum shows as 0, giving the text "0阅读".
		holder.tvreadnum.setText((item.getInteger("readnum") == null ? 0 : item.getInteger("readnum")) + "阅读");
		// The placeholder is set before any load, so a reused row does not keep the previous
		// article's picture while loading or when this article has no img.
		holder.img.setImageResource(R.drawable.oneday_dailyother); // 默认图片
		if (!StringUtils.isEmpty(item.getString("img"))) {
			// img is a relative path put after the DOWNLOAD_IMG prefix.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + item.getString("img"), holder.img, options);
		}
		return convertView;
	}

	static class Holder {
		ImageView img;
		TextView title, date, tvreadnum;
	}
}
