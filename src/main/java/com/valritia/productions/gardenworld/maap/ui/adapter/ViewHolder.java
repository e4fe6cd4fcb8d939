/*
 * Wraps one inflated list row and caches its child views so adapters can fill rows by id. The
 * static get either inflates a new row or recovers the holder stored as the row's tag. Callers
 * then bind data through the setters, each of which finds its view through the cached getView.
 * Remote images are fetched with Picasso from a path appended to a fixed download prefix.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.squareup.picasso.Picasso;

public class ViewHolder {
	private SparseArray<View> mViews;
	private View convertView;
	private Context context;
	private int position;

	public ViewHolder(Context context, ViewGroup parent, int position,
			int rlayout) {
		this.context = context;
		this.position = position;
		this.mViews = new SparseArray<View>();
		// 根据布局id 获取 view 对象
		convertView = LayoutInflater.from(context).inflate(rlayout, parent,
				false);
		// Storing the holder as the tag is what lets get recover it when the row is recycled.
		convertView.setTag(this);

	}

	// 拿到ViewHolder对象
	public static ViewHolder get(Context context, ViewGroup parent,
			int position, int rlayout, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, position, rlayout);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Only the position is refreshed on reuse and rlayout is ignored, so one list must use
			// a single layout.
			holder.position = position;
		}
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getposition() {
		return position;
	}

	// 按id查找控件并缓存
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// An id missing from the row yields null, which is stored but searched for again on
			// the next call because of the null check.
			view = convertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// at the caller's assignment.
		return (T) view;
	}

	public void setText(int viewId, String text) {
		TextView textview = getView(viewId);
		textview.setText(text);
	}

	public void setImagereSource(int viewId, int resId) {
		ImageView imageview = getView(viewId);
		imageview.setImageResource(resId);
	}

	public void setImagereurl(int viewId, String url) {
		ImageView imageview = getView(viewId);
		// Only the empty string skips loading, so a reused row keeps its earlier image; a null url
		// passes and loads the prefix followed by "null".
		if (!"".equals(url)) {
			Picasso.with(context)
					.load(PssUrlConstants.DOWNLOAD_IMG + url)
					.transform(new CircleTransform()).into(imageview);
		}
	}

	public void setBitMapImageView(int viewId, Bitmap bitmap) {
		ImageView imageview = getView(viewId);

		imageview.setImageBitmap(bitmap);

	}

	public void setImagereNourl(int viewId, String url) {
		ImageView imageview = getView(viewId);
		if (!"".equals(url)) {
			Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG + url)
					.into(imageview);
		}
	}

	public void Onclick(int viewId) {
		TextView textview = getView(viewId);
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "文本监听成功", Toast.LENGTH_SHORT).show();

			}
		});
	}
}
