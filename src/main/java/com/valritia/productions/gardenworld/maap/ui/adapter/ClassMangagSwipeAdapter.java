/*
 * Binds each ClassManagerInfo to an item_classmanager row showing its name. The delete button
 * starts a thread that saves a BindItem with gc_id and status Delete to "GradeClass" through
 * Webservice.SaveData. The outcome reaches the screen only as an empty message to its handler; the
 * row stays in datas until a new list arrives through replaceDatas.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.ClassManagerInfo;

import java.util.List;

/**
 * Rows of the class list; a row's delete button (shown by a swipe) deletes the class and tells the
 * screen's handler: what 2 when deleted, what 3 when the backend refuses (the class has children).
 */
public class ClassMangagSwipeAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Holds the caller's list reference; replaceDatas swaps the reference and notifies, and
	 * nothing here changes the list itself.
	 */
	private List<ClassManagerInfo> datas;
	private final Handler handler;

	public ClassMangagSwipeAdapter(Context context, List<ClassManagerInfo> datas, Handler handler) {
		this.context = context;
		this.datas = datas;
		this.handler = handler;
	}

	public void replaceDatas(List<ClassManagerInfo> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, parent, position, R.layout.item_classmanager, convertView);
		final ClassManagerInfo info = datas.get(position);
		holder.setText(R.id.tvName, info.getGc_name());
		// The listener is set on every bind and closes over this row's info, so a recycled row
		// deletes the class it currently shows.
		holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(info.getGc_id());
			}
		});
		return holder.getConvertView();
	}

	private void delete(final String gcId) {
		// SaveData runs off the UI thread; the handler delivers what 2 or 3 on its own looper, so
		// the screen can update views there.
		new Thread() {
			public void run() {
				BindItem item = new BindItem();
				item.put("gc_id", gcId);
				item.setStatus(StatusType.Delete);
				try {
					Webservice.SaveData("GradeClass", item);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					// Any exception from SaveData, not only a refusal, is reported as what 3.
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
}
