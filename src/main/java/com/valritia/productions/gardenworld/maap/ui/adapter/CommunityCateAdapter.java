/*
 * Lists JSON objects from a fastjson JSONArray, one row per object showing its "name". setDatas
 * replaces the array without notifying, so the list changes on screen only after the caller calls
 * notifyDataSetChanged. getDatas returns the same array the rows are read from.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;

/**
 * 校园联盟分类列表，每行显示分类名称
 */
public class CommunityCateAdapter extends BaseAdapter {
	private Context context;
	private JSONArray datas = new JSONArray();

	public CommunityCateAdapter(Context context) {
		this.context = context;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null passed to setDatas gives zero rows instead of failing in size().
		return datas == null ? 0 : datas.size();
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
		// Recycled row views are reused; only the name text is set on each bind, so no other state
		// carries over.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_communitycate, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(datas.getJSONObject(position).getString("name"));
		return convertView;
	}
}
