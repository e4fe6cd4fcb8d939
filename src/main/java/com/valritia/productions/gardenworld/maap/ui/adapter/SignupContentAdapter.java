/*
 * Adapts one activity's detail page to a list with two row types. Position 0 is a head row built
 * from the title and begin and end dates given to the constructor. Positions 1 and up map to datas
 * entries at position - 1. setDatas replaces the array outright and turns null into an empty one,
 * so the count is never below 1 and the head always shows.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

/**
 * An activity's page: a head row with its title and sign-up dates, then its content blocks
 * (InformContent: a text and/or an image, the image as wide as the screen).
 */
public class SignupContentAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Fixed at construction; only the head row uses them, and getItem(0) returns the title.
	 */
	private String title, bgdate, enddate;
	private int screenWidth;
	private JSONArray datas = new JSONArray();

	public SignupContentAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, String title,
			String bgdate, String enddate, int screenWidth) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		this.title = title;
		this.bgdate = bgdate;
		this.enddate = enddate;
		this.screenWidth = screenWidth;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas == null ? new JSONArray() : datas;
	}

	@Override
	public int getCount() {
		// One extra row for the head: three content blocks give a count of 4.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 yields the title String and other positions a JSONObject, so callers must
		// check the type.
		return position == 0 ? title : datas.getJSONObject(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep the list from handing a head view to a content row, or the reverse,
		// when it recycles convertView.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (position == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_signup_content_head, null);
			}
			((TextView) convertView.findViewById(R.id.signup_title)).setText(title);
			((TextView) convertView.findViewById(R.id.signup_date)).setText("报名时间：" + bgdate + " 至 " + enddate);
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_signup_content, null);
		}
		// Shifted by one for the head row: position 1 reads datas[0].
		JSONObject item = datas.getJSONObject(position - 1);
		TextView text = convertView.findViewById(R.id.signup_text);
		ImageView img = convertView.findViewById(R.id.signup_img);
		String content = item.getString("content");
		// A block with no content hides its text view, so an image-only block takes no space for
		// text.
		text.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		text.setText(content);
		if (StringUtils.isEmpty(item.getString("img"))) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			// Width is the screen width and height three quarters of it: 1080 pixels gives 1080 by
			// 810. The params are set on each bind because a recycled row may come from any block.
			img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 4));
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + item.getString("img"), img, options);
		}
		return convertView;
	}
}
