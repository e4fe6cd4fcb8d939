/*
 * Offers a popup list of StatisticsInfo entries, plus one extra text option, and reports which one
 * was chosen. The constructor stores the context and list before building the window, since
 * initEvent hands the list to a CommonAdapter. That adapter's convert fills each row's text from
 * gc_name through the shared ViewHolder. Both choices close the window first and then call the
 * listener, so a listener must be set before the user picks anything.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.entity.StatisticsInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;

import java.util.List;

public class FilterClassPopWindows extends PopupWindow {
	public FilterClassPopWindows(Context context,List<StatisticsInfo> datas) {
		this.context = context;
		this.datas = datas;
		initPopWindows(context);
	}

	private Context context;
	private int mWidth;
	private int mHeight;
	private View view;
	private ListView listview;
	private TextView tv_qun;
	private String url;
	private CommonAdapter<StatisticsInfo> adapter;
	private FilterClassPopWindowsListener listener;
	private List<StatisticsInfo> datas;
	public void initPopWindows(Context context) {

		view = LayoutInflater.from(context).inflate(
				R.layout.item_filter_class_listview, null);
		setContentView(view);
		getHeightAndWidth(context);
		setWidth(mWidth);
		setHeight(mHeight);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

		setTouchInterceptor(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Consuming an outside touch stops it from reaching views beneath.
				if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
					FilterClassPopWindows.this.dismiss();
					result = true;
				}
				return result;
			}
		});
		// Views are found before handlers are attached; reversing these two calls would leave
		// listview and tv_qun null inside initEvent.
		initView();
		initEvent();
	}

	public void getHeightAndWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Half the screen height and 80% of its width, truncated; a 1080 by 1920 screen gives 864
		// by 960.
		mHeight = (int) (outMetrics.heightPixels * .5);
		mWidth = (int) (outMetrics.widthPixels * 0.8);
	}

	public void initView() {
		listview = view.findViewById(R.id.listview);
		tv_qun = view.findViewById(R.id.tv_qun);
	}

	public void initEvent() {
		adapter =new  CommonAdapter<StatisticsInfo>(context,datas,R.layout.item_filter_class) {
			@Override
			public void convert(ViewHolder holder, StatisticsInfo t) {
				// holder.setText finds R.id.text once per row and reuses that view after the row
				// is recycled.
				holder.setText(R.id.text,t.getGc_name());
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilterClassPopWindows.this.dismiss();
				// position comes straight from the ListView and indexes into the datas list given
				// to the constructor.
				listener.FilterOnclick(parent, view, position, id);
			}
		});
		tv_qun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilterClassPopWindows.this.dismiss();
				// qunClick carries no row data; it reports the choice that sits outside the list.
				listener.qunClick();
			}
		});
	}

	public interface FilterClassPopWindowsListener {
		void FilterOnclick(AdapterView<?> parent, View view,
						   int position, long id);
		void qunClick();
	}

	public void setFilterClassOnClickListener(FilterClassPopWindowsListener Listener) {
		this.listener = Listener;
	}

}
