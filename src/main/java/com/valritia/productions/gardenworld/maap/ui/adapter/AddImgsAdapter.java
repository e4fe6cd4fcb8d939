/*
 * Backs an adapter view of square thumbnails from a list of strings. Each entry is an image path,
 * an mp3 path that carries its length, or the marker "0", which is drawn with the addimg_new
 * drawable. The constructor sizes cells once from the screen width. getView builds or reuses a row
 * through Holder and picks the rendering by entry kind, while callers edit the list through
 * getData, addTofirst and removeItem.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AddImgsAdapter extends BaseAdapter {
	private BaseActivity activity;
	private ArrayList<String> data;
	/**
	 * Cell side in pixels, used as both width and height of ivPhoto; it is set only by
	 * getWidthAndHeight.
	 */
	private int width;
	/** Audio lengths are formatted as a time of day in GMT, so 90000 ms reads 01:30 in any zone. */
	private SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss"), ms = new SimpleDateFormat("mm:ss");

	public AddImgsAdapter(BaseActivity activity) {
		this.activity = activity;
		this.data = new ArrayList<String>();
		getWidthAndHeight(activity);
		hms.setTimeZone(TimeZone.getTimeZone("GMT"));
		ms.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.add_imgsitem, null);
			holder = new Holder();
			holder.ivPhoto = v.findViewById(R.id.ivPhoto);
			holder.tvResTimes = v.findViewById(R.id.tvResTimes);
			// Square params are applied only when a row is first inflated; recycled rows keep them
			// from then on.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, width);
			holder.ivPhoto.setLayoutParams(params);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		// Empty entries skip all binding, so a reused row keeps whatever image and text it showed
		// before.
		if (!StringUtils.isEmpty(data.get(position))) {
			String[] pathString_ = data.get(position).split("[.]");
			// Only a final extension of exactly "mp3", compared case-sensitively, counts as audio.
			if (pathString_ != null && pathString_.length > 0
					&& pathString_[pathString_.length - 1].equals("mp3")) {
				holder.tvResTimes.setVisibility(View.VISIBLE);
				// The length in milliseconds sits between the first and last '@', e.g.
				// "rec@3725000@.mp3" gives 3725000; without such a pair, substring or parseLong
				// throws.
				String audioLengString = data.get(position).substring(
						data.get(position).indexOf("@") + 1,
						data.get(position).lastIndexOf("@"));
				Long audioLengLong = Long.parseLong(audioLengString);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(audioLengLong);
				// 3725000 ms is at least one hour, so it shows as 01:02:05. A day or more would
				// wrap the HH field, so those lengths show ">24h" instead.
				if (audioLengLong >= 60 * 60 * 1000
						&& audioLengLong < 24 * 60 * 60 * 1000) {
					holder.tvResTimes.setText(hms
							.format(c.getTime()));
				} else if (audioLengLong < 60 * 60 * 1000) {
					holder.tvResTimes.setText(ms
							.format(c.getTime()));
				} else {
					holder.tvResTimes.setText(">24h");
				}
				holder.ivPhoto.setImageResource(R.drawable.microphone_white);
			} else {
				// 设置图片
				if (data.get(position).equals("0")) {
					holder.tvResTimes.setVisibility(View.GONE);
					Glide.with(activity).load(R.drawable.addimg_new)
							.centerCrop()
							.placeholder(R.color.gainsboro).crossFade()
							.into(holder.ivPhoto);
				} else {
					holder.tvResTimes.setVisibility(View.GONE);

					Glide.with(activity).load(data.get(position))
							.centerCrop()
							.placeholder(R.color.gainsboro).crossFade()
							.into(holder.ivPhoto);
				}

			}
		}
		return v;
	}

	public ArrayList<String> getData() {
		return data;
	}

	class Holder {
		ImageView ivPhoto;
		TextView tvResTimes;
	}

	/**
	 * Neither insertion nor removal calls notifyDataSetChanged, so the view refreshes only once
	 * that is called.
	 */
	public void addTofirst(String item) {
		data.add(0, item);
	}

	public void removeItem(int indexItem) {
		data.remove(indexItem);
	}

	/**
	 * Sets width to 23% of the display width, truncated by the int cast: a 1080 px screen gives
	 * 248.
	 */
	@SuppressWarnings("deprecation")
	public void getWidthAndHeight(BaseActivity activity) {
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(outMetrics);

		this.width = (int) (outMetrics.widthPixels * 0.23);
	}
}
