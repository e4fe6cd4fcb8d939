/*
 * Lists cameras with one on/off switch each and sends the switch state for a whole area. Rows come
 * from MonitoringListInfo.datas and areas from MonitoringListInfo.obj; each area is a map whose
 * channel list holds the row maps of its cameras, and areaOf finds a row's area through that list.
 * Flipping a switch writes the new state into every camera row of that area, redraws the list, and
 * calls sendMonitoringState, which posts the area id and state on a new thread and toasts the
 * result on the UI thread. Both back paths open VideoActivity and finish this screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.Datepicker.CustomButton;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.MonitoringInfo;
import com.valritia.productions.gardenworld.maap.entity.MonitoringListInfo;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MonitoringActivity extends BaseActivity {
	private TextView tv_title;
	private ImageView iv_back;
	private List<Map<String, Object>> datas;
	private List<Object> list;
	private Map<String, Boolean> map;
	private ListView listview;
	private int positionn;
	private CustomButton button;
	private BaseAdapter MybaseAdapter_2;

	public MonitoringActivity() {
		super(R.layout.activity_monitoring);
	}

	@Override
	protected void initViews() {
		iv_back = findViewById(R.id.imageView1);
		iv_back.setImageResource(R.drawable.hs_back_btn);
		tv_title = findViewById(R.id.tvTitle);
		tv_title.setText("监控设置");

		// Rows and their raw objects come from static lists in MonitoringListInfo; datas drives
		// the rows (one per camera) and list holds the areas, which supply the ids.
		datas = MonitoringListInfo.datas;
		list = MonitoringListInfo.obj;
		map = new TreeMap<String, Boolean>();
		listview = findViewById(R.id.listView1);
		listview.setAdapter(new MybaseAdapter());
		
	}

	/**
	 * 返回按钮
	 */
	public void onBackBtn(View v) {
		Intent intent = new Intent(this,VideoActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void initEvents() {

	}
	
	// 监控设置接口
		public void sendMonitoringState(final String areaId, final String state) {
			// The request runs off the main thread; the toast is sent back with runOnUiThread
			// because a toast must be shown from the UI thread.
			new Thread() {
				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("area_id", areaId);
					params.put("state", state);
					String strInfo;
					// Told once the server has answered; an error reply throws here as well.
					String told = "监控设置成功";
					try {
						// The call takes "1209" as its first argument and the area id and state as
						// parameters; a reply read without an exception counts as success.
						strInfo = Webservice.request("1209",
								params).getConcreteOtherDataObject();
						System.out.println(strInfo + "设置成功");

					} catch (Exception e) {
						told = "监控设置失败";
					}
					final String text = told;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortToast(MonitoringActivity.this, text);
						}
					});

				}
			}.start();
		}
		
	/**
	 * The area (an entry of list) whose channels hold the row at this position of datas.
	 */
	private Object areaOf(int position) {
		for (Object area : list) {
			// contains compares with equals, so the first area whose channel list holds a map
			// equal to this row is returned; null when none does.
			if (((List<?>) ((Map<?, ?>) area).get("channel")).contains(datas.get(position))) {
				return area;
			}
		}
		return null;
	}

	/**
	 * 虚拟返回键
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,VideoActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * ListView的适配器
	 */
	private class MybaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; rows are read straight from datas in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// The click listener is attached only here, when a row view is first made; reused
				// views keep it and read the row through the holder.
				convertView = getLayoutInflater().inflate(
						R.layout.item_monitoring, null);
				holder = new Holder();
				holder.image = convertView.findViewById(R.id.image);
				holder.name = convertView.findViewById(R.id.name);
				holder.time = convertView.findViewById(R.id.time);
				holder.time_ = convertView.findViewById(R.id.time_);
				holder.button = convertView
						.findViewById(R.id.button);
				// 复用的视图会改变位置，故从 holder 读取当前位置
				final Holder currentHolder = holder;
				holder.button
						.setOnChangedListener(new CustomButton.OnChangedListener() {
							@Override
							public void OnChanged(boolean CheckState) {
								// The rows of the area's cameras keep the state sent, so a redrawn
								// switch shows it.
								for (Object channel : (List<?>) ((Map<?, ?>) areaOf(currentHolder.position)).get("channel")) {
									((Map<String, Object>) channel).put("state", CheckState ? "1" : "0");
								}
								notifyDataSetChanged();
								// sendMonitoringState tells the result once the server has answered.
								if (CheckState == true) {
									// The area's toString text is parsed as JSON into
									// MonitoringInfo to read its id, so areas must print as JSON
									// carrying an id.
									sendMonitoringState(JSON
											.parseObject(areaOf(currentHolder.position)
													.toString(), MonitoringInfo.class)
											.getId(), "1");
								} else {
									sendMonitoringState(JSON
											.parseObject(areaOf(currentHolder.position)
													.toString(), MonitoringInfo.class)
											.getId(), "0");
								}
							}
						});
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Updated on every bind, so the listener made for a reused view acts on the row now
			// shown.
			holder.position = position;
			Map<String, Object> map = datas.get(position);

			// Only an online value of "1" gets the second image; a missing, null or other value
			// gets the first.
			if (map.containsKey("online") && map.get("online") != null
					&& map.get("online").equals("1")) {
				holder.image.setImageResource(R.drawable.bjzx_bg2);
			} else {
				holder.image.setImageResource(R.drawable.bjzx_bg1);
			}
			holder.name.setText((String) map.get("name"));
			holder.time.setText((String) map.get("openTimes"));
			// The switch follows the row's stored state, which OnChanged rewrites, so recycled
			// rows show the state last sent for their area.
			if (map.get("state").equals("1")) {
				holder.button.setState(true);
			} else {
				holder.button.setState(false);
			}
			return convertView;
		}

		/**
		 * Caches a row's views and the position last bound to it; kept as the view's tag.
		 */
		class Holder {
			ImageView image;
			TextView name;
			TextView time;
			CustomButton button;
			TextView time_;
			int position;
		}
	}

}
