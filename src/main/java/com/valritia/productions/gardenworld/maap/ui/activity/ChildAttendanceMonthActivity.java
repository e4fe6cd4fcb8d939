/*
 * Shows monthly attendance rows for one chosen month, with the previous and next months shown
 * beside it as navigation targets. updateTitle keeps three month labels and their TextViews in
 * step, and getHttpResponse then queries the server for currentTd, so every navigation path calls
 * updateTitle before getHttpResponse. The query runs in an AsyncTask whose onPostExecute swaps in
 * the new rows, and mHandler then dismisses the loading dialog and shows a toast on failure or
 * when no rows come back. The Calendar c is scratch space shared by updateTitle and the date
 * picker.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ChildAttendanceMonthActivity extends BaseActivity {

	private LinearLayout layLeft, layRight;
	private RelativeLayout rlayCenter;
	private ListView listview;
	private TextView tvTitle, tvYd, tvTd, tvTod;
	/**
	 * Shared by updateTitle and the picker callback; after updateTitle returns it holds whichever
	 * month was computed last, which is not necessarily currentTd.
	 */
	private Calendar c = Calendar.getInstance();

	/**
	 * Rows shown by monAdapter; onPostExecute replaces the list wholesale and never leaves it
	 * null, because a failed or empty result is swapped for an empty BindList.
	 */
	private BindList bindlist = new BindList();
	private attendanceMonAdapter monAdapter = new attendanceMonAdapter();
	/**
	 * Labels in monthLabelFormat: currentTd is the month shown and queried, currentYd the month
	 * before and currentTod the month after, e.g. 2024年02月, 2024年03月, 2024年04月.
	 */
	private String currentYd, currentTd, currentTod;
	private SimpleDateFormat monthLabelFormat = new SimpleDateFormat("yyyy年MM月");
	/**
	 * Server-side month key: "2024年03月" parsed with monthLabelFormat becomes "202403".
	 */
	private SimpleDateFormat monthKeyFormat = new SimpleDateFormat("yyyyMM");

	public ChildAttendanceMonthActivity() {
		super(R.layout.activity_month_attendance_child);
	}

	@Override
	protected void initViews() {
		baseApplication = (BaseApplication) getApplication();
		listview = findViewById(R.id.list_month_atten);
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("宝宝月考勤");
		tvTitle.getPaint().setFakeBoldText(true);
		tvYd = findViewById(R.id.tvyd);
		tvTd = findViewById(R.id.tvtd);
		tvTod = findViewById(R.id.tvtod);
		layRight = findViewById(R.id.layRight);
		layLeft = findViewById(R.id.layLeft);
		rlayCenter = findViewById(R.id.rlayCenter);
		listview.setAdapter(monAdapter);
		// Without a user ID the month buttons get no listeners and no query runs, so the list
		// stays empty.
		if (notLoggedIn())
			return;
		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());
		// The labels must be set before the query because getHttpResponse reads currentTd; flag 2
		// centres the window on the current month.
		try {
			updateTitle(monthLabelFormat.format(System.currentTimeMillis()), 2);
			getHttpResponse();
		} catch (ParseException e) {
			CommonTools.showShortToast(this, "查询失败，请重新查询");
		}
	}

	private boolean notLoggedIn() {
		return StringUtils.isEmpty(baseApplication.getCurrentUserId());
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Turns currentTd into the ym key and runs GradeAttendanceMonth in the background; the rows
	 * land in bindlist and the outcome is reported through mHandler.
	 */
	public void getHttpResponse() {
		showLoadingDialog();
		SqlConds conds = new SqlConds();
		try {
			conds.add("ym", monthKeyFormat.format(monthLabelFormat.parse(currentTd)));
		} catch (ParseException e) {
			CommonTools.showShortToast(this, "查询失败,日期异常！");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", conds);
		// doInBackground reads the SqlConds back out of the first parameter map under the query
		// key.
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList rows;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				// Stays false unless the web service call returns without throwing.
				Boolean b = false;
				if (!(params == null || params.length <= 0)) {
					if (params != null && params.length > 0) {
						SqlConds cond = (SqlConds) params[0].get("query");
						try {
							// Kept in the task: the adapter's list changes on the UI thread only.
							rows = Webservice.RetrieveBindList("GradeAttendanceMonth", cond);
							b = true;
						} catch (Exception e) {
							b = false;
						}
					}
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A failed request leaves an empty list rather than the previous month's rows.
				bindlist = result ? rows : new BindList();
				// arg1 1 means success; obj "0" additionally marks an empty result so the handler
				// can show the no-data toast.
				if (result) {
					Message msg = new Message();
					msg.arg1 = 1;
					if (bindlist == null || bindlist.size() == 0) {
						msg.obj = "0";
						bindlist = new BindList();
					}
					mHandler.sendMessage(msg);
					try {
						monAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("AttendanceDailyActivity", e.getMessage());
					}
				} else {
					Message msg = new Message();
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
					monAdapter.notifyDataSetChanged();
				}
			}
		}, map);
	}

	/**
	 * Runs on the main thread: codes 0 and 1 both dismiss the loading dialog, code 0 adds a
	 * failure toast, and code 1 with obj "0" adds a no-data toast.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 0) {
				ChildAttendanceMonthActivity.this.dismissLoadingDialog();
				CommonTools.showShortToast(ChildAttendanceMonthActivity.this, "查询失败，请重新查询");
			}
			if (msg.arg1 == 1) {
				ChildAttendanceMonthActivity.this.dismissLoadingDialog();
				if (msg.obj != null && msg.obj.equals("0")) {
					CommonTools.showShortToast(ChildAttendanceMonthActivity.this, "没有查到数据");
				}
			}
		}
	};

	/**
	 * Renders one row per bindlist entry and reuses row views through the ViewItemHolder stored as
	 * the view tag.
	 */
	private class attendanceMonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bindlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItemHolder holder = null;
			if (convertView == null) {
				holder = new ViewItemHolder();
				convertView = View.inflate(ChildAttendanceMonthActivity.this, R.layout.activity_list_attendancemon_item, null);
				holder.datetime = convertView.findViewById(R.id.datetime);
				holder.isattendance = convertView.findViewById(R.id.isattendance);
				holder.arrivetime = convertView.findViewById(R.id.arrivetime);
				holder.leavetime = convertView.findViewById(R.id.leavetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewItemHolder) convertView.getTag();
			}
			// Each field is set only when its key is present and non-null; otherwise that TextView
			// keeps the text it already had.
			if (bindlist != null && bindlist.size() > 0) {
				BindItem it = bindlist.get(position);
				if (it.containsKey("gc_name") && it.get("gc_name") != null)
					holder.datetime.setText(it.get("gc_name").toString());
				if (it.containsKey("emp_name") && it.get("emp_name") != null)
					holder.isattendance.setText(it.get("emp_name").toString());
				if (it.containsKey("yd") && it.get("yd") != null)
					holder.arrivetime.setText(it.get("yd").toString());
				if (it.containsKey("cql") && it.get("cql") != null)
					holder.leavetime.setText(it.get("cql").toString());
			}
			return convertView;
		}

		class ViewItemHolder {
			TextView datetime, isattendance, arrivetime, leavetime;
		}
	}

	/**
	 * Left steps the window back one month, right steps it forward, and centre opens a month
	 * picker; any exception shows a toast and closes the activity through AppManager.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.layLeft) {
					// Starting from the next month and stepping back three times moves the window
					// one month earlier, e.g. 02/03/04 become 01/02/03.
					updateTitle(currentTod, 0);
					getHttpResponse();
				} else if (id == R.id.rlayCenter) {
					datepicker = new DateWindow(ChildAttendanceMonthActivity.this, new IPickDate() {
						@Override
						public void onPickDate(int uYear, int uMonth, int uDay) {
							try {
								// uMonth goes in without zero padding, e.g. "2024年3月";
								// monthLabelFormat still parses that.
								String selectDate = uYear + "年" + uMonth + "月";
								updateTitle(selectDate, 2);
								// Resets the shared calendar to the picked month, since
								// updateTitle left it one month past.
								c.setTime(monthLabelFormat.parse(selectDate));
								getHttpResponse();
							} catch (ParseException e) {
							}
						}

						@Override
						public void onCancelPickDate() {

						}
					});
					// The picker is centred on the activity's root view.
					datepicker.showAtLocation((View) findViewById(R.id.monthAttendanceChild), Gravity.CENTER, 0, 0);

				} else if (id == R.id.layRight) {
					// Starting from the previous month and stepping forward three times moves the
					// window one month later, e.g. 02/03/04 become 03/04/05.
					updateTitle(currentYd, 1);
					getHttpResponse();
				}
			} catch (Exception e) {
				CommonTools.showShortToast(ChildAttendanceMonthActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(ChildAttendanceMonthActivity.this);
			}

		}
	}

	DateWindow datepicker;

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * Flags 0 and 1 rebuild all three labels from one neighbouring month, stepping -1 or +1 each
	 * time; flag 2 takes strDate as the centre month and derives both neighbours. Any other flag
	 * changes nothing.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
		case 0:
			c.setTime(monthLabelFormat.parse(strDate));
			c.add(Calendar.MONTH, -1);
			currentTod = monthLabelFormat.format(c.getTime());
			// substring(5) drops the year and 年, so 2024年04月 shows as 04月; the centre label keeps
			// the full text.
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			c.add(Calendar.MONTH, -1);
			currentTd = monthLabelFormat.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.MONTH, -1);
			currentYd = monthLabelFormat.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1:
			c.setTime(monthLabelFormat.parse(strDate));
			c.add(Calendar.MONTH, 1);
			currentYd = monthLabelFormat.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			c.add(Calendar.MONTH, 1);
			currentTd = monthLabelFormat.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.MONTH, 1);
			currentTod = monthLabelFormat.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:
			currentTd = strDate;
			c.setTime(monthLabelFormat.parse(currentTd));
			// Re-formatting normalises the label, so a picked 2024年3月 is stored as 2024年03月 before
			// being used as the query month.
			currentTd = monthLabelFormat.format(c.getTime());
			c.add(Calendar.MONTH, -1);
			currentYd = monthLabelFormat.format(c.getTime());
			// +2 because after the previous step c is one month behind currentTd.
			c.add(Calendar.MONTH, 2);
			currentTod = monthLabelFormat.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		}
	}
}
