/*
 * Shows one day's work reports per employee, with a strip of three date labels for stepping one
 * day back or forward, or for picking a date. Each date change goes first through updateTitle,
 * which rewrites the labels and the shared calendar. It then goes through getDayReport, which
 * queries PubAssessment rows for the center day in the background and, back on the UI thread,
 * folds them into one entry per employee with summed items and a total. listData holds those
 * entries and feeds ListviewAdapter, and each row builds a GridviewItemAdapter over its own item
 * list. On startup the day before today is shown.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkReportDialyActivity extends BaseActivity {

	private TextView tvTitle,tvYd, tvTd, tvTod;
	private LinearLayout layRight, layLeft;
	private RelativeLayout rlayCenter;
	/**
	 * Full dayLabelFormat labels for the later day (tvTod), the center day (tvTd) and the earlier
	 * day (tvYd); the arrow clicks shift the window from these strings, not from the calendar.
	 */
	private String currentTod, currentTd, currentYd;
	private ListView listviewDaily;
	private ListviewAdapter adapter;
	/**
	 * One map per employee for the shown day, built in onPostExecute and read by ListviewAdapter;
	 * its keys are empId, empName, gcName, empImg, totalNum (a String) and itemListData.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private Comparator<HashMap<String, Object>> comparator;

	DateWindow datepicker;
	/**
	 * Hand-off slot: it is set to a row's item list just before a GridviewItemAdapter is
	 * constructed, and that adapter keeps the reference.
	 */
	private List<HashMap<String, Object>> itemListData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Shared calendar; updateTitle and the date picker set it from a label before reading it, so
	 * its leftover position after a call is never relied on.
	 */
	Calendar c = Calendar.getInstance();
	/**
	 * "yyyy年" is five characters long, which is why the side labels use substring(5) and show only
	 * the month and day.
	 */
	private SimpleDateFormat dayLabelFormat = new SimpleDateFormat("yyyy年MM月dd");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public WorkReportDialyActivity() {
		super(R.layout.activity_work_report_dialy);
	}

	@Override
	protected void initViews() {
		// Orders employees by total descending, with ties broken by empName ascending. For totals
		// "12" and "7" it returns 7 - 12 = -5, so the entry with 12 comes first. totalNum is
		// stored as a String, hence the parsing.
		this.comparator = new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> maps1, HashMap<String, Object> maps2) {
				if(Integer.parseInt(maps1.get("totalNum").toString()) != Integer.parseInt(maps2.get("totalNum").toString())){
					return Integer.parseInt(maps2.get("totalNum").toString())-Integer.parseInt(maps1.get("totalNum").toString());
				}else {
					return maps1.get("empName").toString().compareTo(maps2.get("empName").toString());
				}
			}
		};
		tvTitle=findViewById(R.id.tvTitle);
		tvTitle.setText("工作日汇报");
		tvTitle.getPaint().setFakeBoldText(true);
		tvYd = findViewById(R.id.tvyd);
		tvTd = findViewById(R.id.tvtd);
		tvTod = findViewById(R.id.tvtod);
		layRight = findViewById(R.id.layRight);
		layLeft = findViewById(R.id.layLeft);
		rlayCenter = findViewById(R.id.rlayCenter);
		listviewDaily = findViewById(R.id.listviewDaily);

		adapter=new ListviewAdapter();
		listviewDaily.setAdapter(adapter);

		try {
			// Moves the calendar from now to yesterday, so the first request and the center label
			// use the previous day; flag 2 then labels the days on either side of it.
			c.add(Calendar.DATE, -1);
			getDayReport(dateFormat.format(c.getTime()));
			updateTitle(dayLabelFormat.format(c.getTime()), 2);

		} catch (ParseException e1) {
			Log.e("MonthAttendanceActivity", e1.getMessage());
		}
		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void initEvents() {

	}

	public void onBackBtn(View v) {
		finish();
	}
	/**
	 * Clears the list before the request starts, and tells the list so, so rows from the previous
	 * date are gone even if the request fails. The parameter holds a full "yyyy-MM-dd" day.
	 */
	private void getDayReport(final String date) {
		listData.clear();
		adapter.notifyDataSetChanged();
		// Dismissed at the start of onPostExecute, whatever the outcome.
		showLoadingDialog();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("date", date);

		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0)
						return false;
					// Any exception here, for example from the web call, makes the task return
					// false, and onPostExecute then shows the failure toast instead of rows.
					String day = params[0].get("date").toString();

					SqlConds sqlConds = new SqlConds();

					sqlConds.add("date", day);

					SqlSorts sqlSorts = new SqlSorts();
					// Sorting by emp_id and then item_id keeps each employee's rows adjacent, and
					// each item's rows adjacent within them; the grouping in onPostExecute
					// compares only against the latest entries and depends on this order.
					sqlSorts.add("emp_id", "asc");
					sqlSorts.add("item_id", "asc");

					getlist = Webservice.RetrieveBindList("PubAssessment",
							sqlConds, sqlSorts);

				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// An earlier day's reply may have filled the list already; this day's rows replace
				// them.
				listData.clear();
				if (result) {
					if (getlist != null && getlist.size() > 0) {
						// Running state for the current employee: itemData is its item list,
						// itemHashMap its first item, itemHashMap2 the most recently added other
						// item, and totalNum the running sum of number.
						List<HashMap<String, Object>> itemData = null;
						HashMap<String, Object> hashMap = null;
						HashMap<String, Object> itemHashMap = null;
						HashMap<String, Object> itemHashMap2 = null;
						int totalNum=0;
						for (int i = 0; i < getlist.size(); i++) {
							String empId = getlist.get(i).get("emp_id")
									.toString();
							// hashMap is the current employee's entry. Its "empId" is compared
							// with this row's emp_id, so a new entry starts whenever emp_id
							// changes.
							if (hashMap != null
									&& empId.equals(String.valueOf(hashMap.get("empId")))) {
								String itemId = getlist.get(i).get("item_id")
										.toString();
								int itemNum = (Integer) getlist.get(i).get(
										"number");
								int count = (Integer) getlist.get(i)
										.get("count");
								// containsValue matches itemId against every value in the map, not
								// only the itemId key. Trace for rows A, A, B, B of one employee:
								// the first A starts itemHashMap, the second A adds into it, the
								// first B creates itemHashMap2, and the second B adds into that.
								if (itemHashMap != null
										&& itemHashMap.containsValue(itemId)) {

									int itemNumOld = (Integer) itemHashMap
											.get("itemNum");
									int itemCountOld = (Integer) itemHashMap
											.get("count");

									itemHashMap.put("itemNum", itemNumOld
											+ itemNum);
									itemHashMap.put("count", itemCountOld
											+ count);

								} else {
									if (itemHashMap2 != null
											&& itemHashMap2
													.containsValue(itemId)) {
										int itemNumOld = (Integer) itemHashMap2
												.get("itemNum");
										int itemCountOld = (Integer) itemHashMap2
												.get("count");
										itemHashMap2.put("itemNum", itemNumOld
												+ itemNum);
										itemHashMap2.put("count", itemCountOld
												+ count);
									} else {
										// A new item for this employee; itemHashMap2 now points at
										// it, so later rows of the same item merge here.
										itemHashMap2 = new HashMap<String, Object>();

										itemHashMap2.put("itemName",
												getlist.get(i).get("item_name"));
										itemHashMap2.put("itemId",
												getlist.get(i).get("item_id"));
										itemHashMap2.put("itemNum",
												getlist.get(i).get("number"));
										itemHashMap2.put("count",
												getlist.get(i).get("count"));
										itemData.add(itemHashMap2);
									}
								}
								// The total counts every row's number, whether merged or not, and
								// is written back as a String after each row.
								totalNum+=Integer.parseInt(getlist.get(i).get("number").toString());
								hashMap.put("totalNum", totalNum+"");
							} else {
								// First row of a new employee: the running state is reset, and
								// itemHashMap2 is cleared so that no item of the previous employee
								// can be matched.
								totalNum=0;
								hashMap = new HashMap<String, Object>();
								itemData = new ArrayList<HashMap<String, Object>>();
								itemHashMap = new HashMap<String, Object>();
								itemHashMap2 = null;

								itemHashMap.put("itemName",
										getlist.get(i).get("item_name"));
								itemHashMap.put("itemId",
										getlist.get(i).get("item_id"));
								itemHashMap.put("itemNum",
										getlist.get(i).get("number"));
								itemHashMap.put("count",
										getlist.get(i).get("count"));

								itemData.add(itemHashMap);

								hashMap.put("itemListData", itemData);
								totalNum+=Integer.parseInt(getlist.get(i).get("number").toString());
								hashMap.put("totalNum", totalNum+"");
								hashMap.put("empId", getlist.get(i).get("emp_id"));
								hashMap.put("gcName",getlist.get(i).get("gc_name"));
								hashMap.put("empName",getlist.get(i).get("emp_name"));
								hashMap.put("empImg",getlist.get(i).get("emp_img"));
								// Replaces the empImg put just above with an empty String when the
								// row has none, so the toString on empImg in getView never meets
								// null.
								if(getlist.get(i).get("emp_img")!= null && !"".equals(getlist.get(i).get("emp_img"))){
									hashMap.put("empImg",getlist.get(i).get("emp_img"));
								}else{
									hashMap.put("empImg","");
								}

								// Added only once; later rows of the same employee change this map
								// in place.
								listData.add(hashMap);
							}
						}

						// Sorting waits until every row is merged, because totals keep changing
						// while grouping.
						Collections.sort(listData,comparator);
						adapter.notifyDataSetChanged();
					} else {
						// Notifies even with no rows, so the list that was cleared before the
						// request is redrawn empty.
						adapter.notifyDataSetChanged();
						CommonTools.showShortToast(
								WorkReportDialyActivity.this, "无工作汇报，请先添加");
					}
				} else {
					adapter.notifyDataSetChanged();
					CommonTools.showShortToast(WorkReportDialyActivity.this,
							"获取工作汇报数据失败");
				}
			}
		}, paraMap);
	}
	public class ListviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given; otherwise the holder stored as
			// the view's tag is reused.
			if (convertView == null) {
				convertView = View.inflate(WorkReportDialyActivity.this,
						R.layout.list_item_work_repord_daily, null);
				holder = new ViewHolder();
				holder.imgHead = convertView.findViewById(R.id.imgHead);
				holder.txtName = convertView
						.findViewById(R.id.txtName);
				holder.txtGcName = convertView
						.findViewById(R.id.txtGcName);
				holder.txtTotal = convertView
						.findViewById(R.id.txtTotal);
				holder.gridviewItem = convertView.findViewById(R.id.gridviewItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ViewHolder holderCopy=holder;
			// The default head is shown while loading and on failure, and a loaded bitmap is drawn
			// through ImageTool.transformCircle. An empty empImg requests the bare DOWNLOAD_IMG
			// address.
			imageLoader.displayImage(
					PssUrlConstants.DOWNLOAD_IMG+ listData.get(position).get("empImg").toString(),
					holder.imgHead, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							holderCopy.imgHead
									.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
													FailReason arg2) {
							holderCopy.imgHead
									.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
													  Bitmap arg2) {
							holderCopy.imgHead.setImageBitmap(ImageTool.transformCircle(arg2));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

			holder.txtName.setText(listData.get(position).get("empName").toString());
			holder.txtGcName.setText(listData.get(position).get("gcName").toString());
			holder.txtTotal.setText(listData.get(position).get("totalNum").toString());
			// Each row gets its own GridviewItemAdapter holding this row's items, taken from the
			// field when the adapter is created.
			itemListData = (List<HashMap<String, Object>>) listData.get(position).get("itemListData");
			// The assignment on the line above must come before this constructor, because the
			// adapter's field captures whatever list itemListData holds at this moment.
			GridviewItemAdapter gridviewItemAdapter=new GridviewItemAdapter();
			holder.gridviewItem.setAdapter(gridviewItemAdapter);
			return convertView;
		}

	}

	public class ViewHolder {
		ImageView imgHead;
		TextView txtName,txtGcName,txtTotal;
		UnSlideGridView gridviewItem;
	}

	public class GridviewItemAdapter extends BaseAdapter {
		// 创建时所属行的项目列表
		private final List<HashMap<String, Object>> items = itemListData;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(WorkReportDialyActivity.this,
						R.layout.grid_item_work_repord_daily_item, null);
				holder = new Holder();
				holder.txtItemName = convertView.findViewById(R.id.txtItemName);
				holder.txtItemNum = convertView
						.findViewById(R.id.txtItemNum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.txtItemName.setText(items.get(position).get("itemName").toString());

			// For this one item name the number is shown over the count, so itemNum 18 with count
			// 20 gives "18 / 20"; all other items show only itemNum.
			if("学生出勤".equals(items.get(position).get("itemName").toString())){
				holder.txtItemNum.setText(items.get(position).get("itemNum").toString()+" / "+items.get(position).get("count").toString());
			}else{
				holder.txtItemNum.setText(items.get(position).get("itemNum").toString());
			}

			return convertView;
		}
	}

	public class Holder {
		TextView txtItemName,txtItemNum;
	}

	/**
	 * Rewrites the three labels from strDate. Flag 0 takes the later label and shifts the window
	 * one day earlier, so the old center becomes the later day and the old earlier day becomes the
	 * center. Flag 1 takes the earlier label and shifts the window one day later. Flag 2 centers
	 * strDate with one day on each side. The center label is shown in full and the side labels
	 * without the year. Any other flag changes nothing.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
			case 0:
				c.setTime(dayLabelFormat.parse(strDate));
				c.add(Calendar.DATE, -1);
				currentTod = dayLabelFormat.format(c.getTime());
				tvTod.setText(currentTod.substring(5, currentTod.length()));
				c.add(Calendar.DATE, -1);
				currentTd = dayLabelFormat.format(c.getTime());
				tvTd.setText(currentTd.substring(0, currentTd.length()));
				c.add(Calendar.DATE, -1);
				currentYd = dayLabelFormat.format(c.getTime());
				tvYd.setText(currentYd.substring(5, currentYd.length()));
				break;
			case 2:
				currentTd = strDate;
				c.setTime(dayLabelFormat.parse(currentTd));
				// Parsing and formatting again turns picked text with an unpadded month or day
				// into the padded label form.
				currentTd = dayLabelFormat.format(c.getTime());
				c.add(Calendar.DATE, -1);
				currentYd = dayLabelFormat.format(c.getTime());
				// Adds two because the calendar sits one day before the center at this point.
				c.add(Calendar.DATE, 2);
				currentTod = dayLabelFormat.format(c.getTime());
				tvYd.setText(currentYd.substring(5, currentYd.length()));
				tvTd.setText(currentTd.substring(0, currentTd.length()));
				tvTod.setText(currentTod.substring(5, currentTod.length()));
				break;
			case 1:
				c.setTime(dayLabelFormat.parse(strDate));
				c.add(Calendar.DATE, 1);
				currentYd = dayLabelFormat.format(c.getTime());
				tvYd.setText(currentYd.substring(5, currentYd.length()));
				c.add(Calendar.DATE, 1);
				currentTd = dayLabelFormat.format(c.getTime());
				tvTd.setText(currentTd.substring(0, currentTd.length()));
				c.add(Calendar.DATE, 1);
				currentTod = dayLabelFormat.format(c.getTime());
				tvTod.setText(currentTod.substring(5, currentTod.length()));
				break;
		}
	}
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any exception in these branches, including a label that fails to parse, shows an
			// error toast and closes the activity through AppManager.
			try {
			int id = v.getId();
			if (id == R.id.layLeft) {
					updateTitle(currentTod, 0);
					// The request date is read from the center label that updateTitle has just
					// rewritten, converted to yyyy-MM-dd.
					getDayReport(dateFormat.format(dayLabelFormat.parse(tvTd.getText().toString())));
			} else if (id == R.id.rlayCenter) {
					datepicker = new DateWindow(
							WorkReportDialyActivity.this, new IPickDate() {
						@Override
						public void onPickDate(int year, int month,
											   int day) {
							try {
								// Builds text in the dayLabelFormat pattern. Month and day are not
								// zero-padded; SimpleDateFormat's default lenient parsing still
								// reads them as numbers.
								String selectDate = new StringBuilder().append(year)
										.append("年").append(month).append("月").append(day)
										.toString();
								updateTitle(selectDate, 2);
								// Resets the calendar, which updateTitle left one day after the
								// picked date, so the request uses the picked day itself.
								c.setTime(dayLabelFormat.parse(selectDate));
								selectDate = dateFormat.format(c.getTime());
								getDayReport(selectDate);
							} catch (ParseException e) {
								e.getMessage();
							}
						}
						@Override
						public void onCancelPickDate() {
						}
					});
					// The picker pops up centered over the view with id monthAttendance.
					datepicker.showAtLocation(
							(View) findViewById(R.id.monthAttendance),
							Gravity.CENTER, 0, 0);
			} else if (id == R.id.layRight) {
					// The earlier label plus one day is the old center, so after this the window
					// moves one day later.
					updateTitle(currentYd, 1);
					getDayReport(dateFormat.format(dayLabelFormat.parse(tvTd
							.getText().toString())));
			}
			} catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(WorkReportDialyActivity.this,
						"数据异常！");
				AppManager.getInstance().killActivity(
						WorkReportDialyActivity.this);
			}
		}
	}
}
