/*
 * Binds a JSONArray of person records to rows showing a name, a round avatar and the time stored
 * under one of four keys, chosen by the constructor's timeslot. Rows whose chosen key holds a
 * value are drawn in black with only the time-of-day part. Rows lacking it are drawn in red with a
 * dashed placeholder. setBindList adopts the first array and appends later ones. Avatars load
 * asynchronously through the passed Universal Image Loader instance, using cache options built in
 * the constructor.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AttEmpDetailAdapter extends BaseAdapter {
	/**
	 * Selects the JSON key read in getView: 1 arrivedTime, 2 leaveTime, 3 afternoonarrivetime, 4
	 * afternoonlevetime; any other value shows no time.
	 */
	private int timeslot = 0;
	private JSONArray bindList = null;
	private Context context = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	public AttEmpDetailAdapter(Context context, int timeslot,
			ImageLoader imageLoader) {
		this.timeslot = timeslot;
		this.context = context;
		this.imageLoader = imageLoader;
		// Avatars are cached in memory and on disk, follow EXIF orientation and decode as
		// ARGB_8888.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	public int getCount() {
		// bindList stays null until the first setBindList call, and the null case counts as an
		// empty list.
		return bindList == null ? 0 : bindList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.list_item_attdailyemp_detail, null);
			holder = new Holder();
			holder.ivHead = v.findViewById(R.id.ivHead);
			holder.tvName = v.findViewById(R.id.tvName);
			holder.tvDate = v.findViewById(R.id.tvDate);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		// getView relies on bindList being set; getCount returns 0 before that, so no rows are
		// requested.
		JSONObject jsonObject = bindList.getJSONObject(position);
		// Each case repeats one pattern for its own key. A timeslot outside 1..4 sets neither
		// colour nor time text, so recycled rows keep their old values.
		switch (timeslot) {
		case 1:
			if (jsonObject.containsKey("arrivedTime")
					&& jsonObject.get("arrivedTime") != null) {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.black));
                // This preset text is what shows if the value is shorter than 11 characters and
                // substring throws.
                String dateStr = "日期格式错误";
				try {
				 String dateStr_ = jsonObject.get("arrivedTime")
							.toString();
				 // Dropping the first 11 characters turns a value in yyyy-MM-dd HH:mm:ss form into
				 // HH:mm:ss.
				 dateStr = dateStr_.substring(11,
							dateStr_.length());
				}catch (Exception e){}
				holder.tvDate.setText("最新打卡时间：" + dateStr);
			} else {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.red));
				// A missing or null value turns both texts red and shows a dashed time instead.
				holder.tvDate.setText("最新打卡时间：" + "--:--:--");
			}
			break;
		case 2:
			// Same handling as case 1, applied to leaveTime.
			if (jsonObject.containsKey("leaveTime")
					&& jsonObject.get("leaveTime") != null) {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.black));
                String dateStr = "日期格式错误";
				try {
				 String dateStr_ = jsonObject.get("leaveTime")
							.toString();
					 dateStr = dateStr_.substring(11,
							dateStr_.length());
				}catch (Exception e){}
				holder.tvDate.setText("最新打卡时间："
						+ dateStr);
			} else {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.red));

				holder.tvDate.setText("最新打卡时间：" + "--:--:--");
			}
			break;
		case 3:
			// Same handling as case 1, applied to afternoonarrivetime.
			if (jsonObject.containsKey("afternoonarrivetime")
					&& jsonObject.get("afternoonarrivetime") != null) {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.black));
                String dateStr = "日期格式错误";
				try {
				 String dateStr_ = jsonObject
							.get("afternoonarrivetime").toString();
				 dateStr = dateStr_.substring(11,
							dateStr_.length());
				}catch (Exception e){}

				holder.tvDate.setText("最新打卡时间：" + dateStr);
			} else {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.tvDate.setText("最新打卡时间：" + "--:--:--");
			}
			break;
		case 4:
			// Same handling as case 1, applied to afternoonlevetime.
			if (jsonObject.containsKey("afternoonlevetime")
					&& jsonObject.get("afternoonlevetime") != null) {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.black));
                String dateStr = "日期格式错误";
				try {
				 String dateStr_ = jsonObject
							.get("afternoonlevetime").toString();
					 dateStr = dateStr_.substring(11,
							dateStr_.length());
				}catch (Exception e){}

				holder.tvDate.setText("最新打卡时间：" + dateStr);
			} else {
				holder.tvName.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.tvDate.setTextColor(context.getResources().getColor(
						R.color.red));
				holder.tvDate.setText("最新打卡时间：" + "--:--:--");
			}
			break;
		}
		// The name is only set when present; otherwise a reused row keeps its previous name.
		if (jsonObject.containsKey("child_name")
				&& jsonObject.get("child_name") != null) {
			holder.tvName.setText(jsonObject.get("child_name").toString());
		}
		// With no child_head, the requested URL is DOWNLOAD_IMG alone.
		String headUrl = "";
		if (jsonObject.containsKey("child_head")
				&& jsonObject.get("child_head") != null) {
			headUrl = jsonObject.get("child_head").toString();
		}
		// The listener callbacks write into this row's ImageView through the captured holder.
		final Holder finalHolder = holder;
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + headUrl,
				holder.ivHead, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						finalHolder.ivHead
								.setImageResource(R.drawable.defult_head);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						finalHolder.ivHead
								.setImageResource(R.drawable.defult_head);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						finalHolder.ivHead.setImageBitmap(ImageTool
								.transformCircle(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						finalHolder.ivHead
								.setImageResource(R.drawable.defult_head);
					}
				});
		return v;
	}

	class Holder {
		ImageView ivHead;
		TextView tvName;
		TextView tvDate;
	}

	public JSONArray getBindList() {
		return bindList;
	}

	public void setBindList(JSONArray bindList) {
		// The first call keeps the given array itself, so later appends also change the caller's
		// array. Later calls append every element with no duplicate check, and a null argument
		// then throws at size(). Neither path calls notifyDataSetChanged.
		if (this.bindList == null)
			this.bindList = bindList;
		else {
			for (int i = 0; i < bindList.size(); i++)
				this.bindList.add(bindList.get(i));
		}
	}
}
