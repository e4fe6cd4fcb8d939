package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List of rows, all inflated from one layout; subclasses only fill a row in
 * convert. The list passed in (or to initDatas) is kept, not copied, so the caller's list and the
 * adapter's rows stay the same list.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> mDatas;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.mDatas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// fastjson's parseArray gives null for an empty reply, and callers hand that to initDatas.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, parent, position, layoutId,
				convertView);
		// The holder may be a reused row, so convert has to set every view it touches.
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);

	// 替换数据并刷新
	public void initDatas(List<T> datas) {
		// A null list is allowed and shows zero rows.
		this.mDatas = datas;
		notifyDataSetChanged();
	}

	// 追加数据并刷新
	public void addDatas(List<T> datas) {
		// The rows are appended to the caller's own list, so that list must be modifiable and it
		// sees the new rows too.
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		// This removes by index, so every later row moves up one position.
		mDatas.remove(position);
		notifyDataSetChanged();
	}
}
