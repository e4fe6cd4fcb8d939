/*
 * Shows one month of teacher evaluations and lets the user step to the previous or next month, or
 * pick one from a date window. A month change first calls updateTitle, which rewrites the three
 * month labels using the shared Calendar. It then calls getMonthEvaluation, which clears listData,
 * requests that month's rows in the background and rebuilds listData on the UI thread.
 * ListviewAdapter renders one row per teacher. For each row it hands that row's item list to a new
 * GridviewItemAdapter through the itemListData field.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师月评价
 * 
 */
public class WorkEvaluateMonthActivity extends BaseActivity {
	private LinearLayout layLeft, layRight;
	private RelativeLayout rlayCenter;
	private TextView tvTitle, tvYd, tvTd, tvTod;

	/** listview */
	private ListView listviewDaily;
	/**
	 * Each row map holds empName, className, sumNumber, empImg and itemListData; the last is a
	 * list of maps with itemName, itemId and itemNum. It is rebuilt only in onPostExecute and read
	 * by ListviewAdapter.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/** listview的adapter */
	private ListviewAdapter adapter;

	/**
	 * Hand-off slot: getView stores the current row's item list here just before it constructs a
	 * GridviewItemAdapter, which takes the reference at construction.
	 */
	private List<HashMap<String, Object>> itemListData = new ArrayList<HashMap<String, Object>>();

	// 日期选择
	private String currentYd;
	/**
	 * Month labels in monthLabelFormat form, for example "2015年03"; the middle one holds the month
	 * being shown.
	 */
	private String currentTd;
	private String currentTod;
	DateWindow datepicker;
	/**
	 * Shared by every updateTitle case. Each case calls setTime first, so no month carries over
	 * from an earlier call.
	 */
	Calendar c = Calendar.getInstance();
	/**
	 * parse reads from the start of the text, so a trailing "月" such as the date picker adds is
	 * ignored: "2015年03月" parses as March 2015.
	 */
	private SimpleDateFormat monthLabelFormat = new SimpleDateFormat("yyyy年MM");
	/**
	 * The request format: a label like "2015年03" is reparsed and formatted here as "2015-03".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

	public WorkEvaluateMonthActivity() {
		super(R.layout.activity_work_report_month);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("老师月评价");
		// 加粗
		tvTitle.getPaint().setFakeBoldText(true);

		tvYd = findViewById(R.id.tvyd);
		tvTd = findViewById(R.id.tvtd);
		tvTod = findViewById(R.id.tvtod);

		layRight = findViewById(R.id.layRight);
		layLeft = findViewById(R.id.layLeft);
		rlayCenter = findViewById(R.id.rlayCenter);

		listviewDaily = findViewById(R.id.listviewDaily);

		adapter = new ListviewAdapter();
		listviewDaily.setAdapter(adapter);

		// 默认加载当前月份评价
		getMonthEvaluation(dateFormat.format(new Date()));

		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());

		try {
			// Flag 2 centres the labels on the current month. A ParseException is only logged,
			// which leaves the labels unset.
			updateTitle(
					monthLabelFormat.format(Long.valueOf(System
							.currentTimeMillis())), 2);
		} catch (Exception e) {
			Log.e("WorkEvaluateMonthActivity", e.getMessage());
		}

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * listview结果集，月评价数据
	 * 
	 * @param date
	 */
	private void getMonthEvaluation(String date) {
		// Cleared before the request, and the list told so, so a failed or empty result leaves
		// the list empty.
		listData.clear();
		adapter.notifyDataSetChanged();
		showLoadingDialog();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("date", date);

		putAsyncTask(
				// 异步任务类
				new AsyncTask<Map<String, Object>, Integer, Boolean>() {
					/**
					 * jsonArray
					 */
					JSONArray jsonArray;

					/*
					 * 后台请求数据
					 */
					@Override
					protected Boolean doInBackground(
							Map<String, Object>... params) {
						try {
							// 参数判空
							if (params == null || params.length == 0) {
								// With no parameter map there is nothing to request, and false
								// makes onPostExecute show the failure toast.
								return false;
							}

							Map<String, Object> paraMap = new HashMap<String, Object>();
							paraMap.put("date", params[0].get("date")
									.toString());

							WebserviceResponse response = Webservice.request(
									"1702", paraMap);

							// Any failure here, including a reply whose data is not a JSONArray,
							// goes to the catch and returns false.
							jsonArray = (JSONArray) response
									.getConcreteDataObject();

						} catch (Exception e) {
							return false;
						}
						return true;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					/*
					 * 执行结果
					 */
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dismissLoadingDialog();
						// An earlier month's reply may have filled the list already; this month's
						// rows replace them.
						listData.clear();
						if (result) {
							// A successful reply with no rows shows "无评价" instead of the failure
							// message. Every path still notifies the adapter, so the cleared list
							// is redrawn.
							if (jsonArray != null && jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									List<HashMap<String, Object>> itemData = new ArrayList<HashMap<String, Object>>();
									HashMap<String, Object> hashMap = new HashMap<String, Object>();

									JSONObject jsonObject = (JSONObject) jsonArray
											.get(i);
									JSONArray array = (JSONArray) jsonObject
											.get("eval");

									// Each teacher's "eval" entries become that row's grid items:
									// evalname, evalid and evallevel map to itemName, itemId and
									// itemNum.
									for (int j = 0; j < array.size(); j++) {

										JSONObject object = (JSONObject) array
												.get(j);

										HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
										itemHashMap.put("itemName",
												object.get("evalname"));
										itemHashMap.put("itemId",
												object.get("evalid"));
										itemHashMap.put("itemNum",
												object.get("evallevel"));

										itemData.add(itemHashMap);

									}

									hashMap.put("itemListData", itemData);

									hashMap.put("empName",
											jsonObject.get("empname"));
									hashMap.put("sumNumber",
											jsonObject.get("sumlevel"));
									hashMap.put("className",
											jsonObject.get("gcname"));

									// A missing or empty empimg is stored as "" so getView can
									// call toString on it. The head image URL is then
									// PssUrlConstants.DOWNLOAD_IMG alone.
									if (jsonObject.get("empimg") != null
											&& !"".equals(jsonObject
													.get("empimg"))) {
										hashMap.put("empImg",
												jsonObject.get("empimg"));
									} else {
										hashMap.put("empImg", "");
									}

									listData.add(hashMap);
								}

								adapter.notifyDataSetChanged();
							} else {
								adapter.notifyDataSetChanged();
								CommonTools.showShortToast(
										WorkEvaluateMonthActivity.this, "无评价");
							}
						} else {
							adapter.notifyDataSetChanged();
							CommonTools.showShortToast(
									WorkEvaluateMonthActivity.this, "获取评价失败");
						}
					}
				}, paraMap);
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		finish();

	}

	/**
	 * 选择月份
	 */
	public void updateTitle(String date, int flag) throws ParseException {
		// Flag 0 steps back one month from currentTod, flag 1 steps forward one month from
		// currentYd, and flag 2 centres on date. With labels 2015年02, 2015年03, 2015年04, flag 0
		// from "2015年04" gives 01, 02, 03, and flag 1 from "2015年02" gives 03, 04, 05. Any other
		// flag changes nothing.
		switch (flag) {
		case 0:
			c.setTime(monthLabelFormat.parse(date));
			c.add(Calendar.MONTH, -1);
			currentTod = monthLabelFormat.format(c.getTime());
			// substring(5) drops the four-digit year and "年", so the side labels show "03" while
			// the centre label keeps the full text.
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			c.add(Calendar.MONTH, -1);
			currentTd = monthLabelFormat.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			c.add(Calendar.MONTH, -1);
			currentYd = monthLabelFormat.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1:
			c.setTime(monthLabelFormat.parse(date));
			c.add(Calendar.MONTH, +1);
			currentYd = monthLabelFormat.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			c.add(Calendar.MONTH, +1);
			currentTd = monthLabelFormat.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			c.add(Calendar.MONTH, +1);
			currentTod = monthLabelFormat.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:
			// currentTd keeps date exactly as passed, so a picked month shows in the centre with
			// its trailing "月".
			currentTd = date;
			c.setTime(monthLabelFormat.parse(currentTd));
			c.add(Calendar.MONTH, -1);
			currentYd = monthLabelFormat.format(c.getTime());

			// Adding 2 to the month before date lands on the month after it.
			c.add(Calendar.MONTH, +2);
			currentTod = monthLabelFormat.format(c.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case (R.id.layLeft):
					// The labels are updated first because the request month is read back from
					// tvTd, which updateTitle has just changed.
					updateTitle(currentTod, 0);
					getMonthEvaluation(dateFormat.format(monthLabelFormat
							.parse(tvTd.getText().toString())));
					break;
				case (R.id.rlayCenter):
					datepicker = new DateWindow(WorkEvaluateMonthActivity.this,
							new IPickDate() {
								@Override
								public void onPickDate(int year, int month,
										int day) {
									try {
										// Pads the month to two digits to match monthLabelFormat; a
										// picked month of 3 becomes "2015年03".
										updateTitle(year
												+ "年"
												+ (month < 10 ? ("0" + month)
														: month) + "月", 2);

										// Built without padding, e.g. "2015-3-12". Parsing with
										// "yyyy-MM" reads the year and month and stops there, so
										// the request date becomes "2015-03".
										String selectDate = (year + "-" + month
												+ "-" + day);
										getMonthEvaluation(dateFormat
												.format(dateFormat
														.parse(selectDate))
												.toString());
									} catch (ParseException e) {
										e.getMessage();
									}

								}

								@Override
								public void onCancelPickDate() {
								}
							});
					datepicker.showAtLocation(
							(View) findViewById(R.id.monthAttendance), Gravity.CENTER,
							0, 0);
					break;
				case (R.id.layRight):
					updateTitle(currentYd, 1);
					getMonthEvaluation(dateFormat.format(monthLabelFormat
							.parse(tvTd.getText().toString())));
					break;
				}
			} catch (Exception e) {
				// Any failure in a click, such as an unparsable label, shows "数据异常！" and closes
				// this activity through AppManager.
				e.printStackTrace();
				CommonTools.showShortToast(WorkEvaluateMonthActivity.this,
						"数据异常！");
				AppManager.getInstance().killActivity(
						WorkEvaluateMonthActivity.this);
			}
		}
	}

	/**
	 * listview的adapter
	 * 
	 */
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
			final ViewHolder holder;
			// Views are inflated only when convertView is null. A recycled view reuses the holder
			// saved in its tag.
			if (convertView == null) {
				convertView = View.inflate(WorkEvaluateMonthActivity.this,
						R.layout.list_item_work_evaluate_daily, null);
				holder = new ViewHolder();
				holder.imgHead = convertView
						.findViewById(R.id.imgHead);
				holder.txtName = convertView
						.findViewById(R.id.txtName);
				holder.txtGcName = convertView
						.findViewById(R.id.txtGcName);
				holder.txtTotal = convertView
						.findViewById(R.id.txtTotal);

				holder.gridviewItem = convertView
						.findViewById(R.id.gridviewItem);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ViewHolder holderCopy = holder;

			// 老师头像
			imageLoader.displayImage(
					PssUrlConstants.DOWNLOAD_IMG
							+ listData.get(position).get("empImg").toString(),
					holder.imgHead, new ImageLoadingListener() {

						// The default head shows while loading and stays if loading fails. On
						// success, ImageTool crops the bitmap to a circle.
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holderCopy.imgHead
									.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							holderCopy.imgHead
									.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// 圆形处理
							Bitmap img = ImageTool.transformCircle(loadedImage);
							holderCopy.imgHead.setImageBitmap(img);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			holder.txtName.setText(listData.get(position).get("empName")
					.toString());
			holder.txtGcName.setText(listData.get(position).get("className")
					.toString());
			holder.txtTotal.setText(listData.get(position).get("sumNumber")
					.toString());

			// Must be set before the grid adapter below is created, because that adapter keeps
			// the list this field holds then.
			itemListData = (List<HashMap<String, Object>>) listData.get(
					position).get("itemListData");

			// A new grid adapter is created on each getView call, bound to the item list stored
			// just above.
			GridviewItemAdapter gridviewItemAdapter = new GridviewItemAdapter();
			holder.gridviewItem.setAdapter(gridviewItemAdapter);

			return convertView;
		}

	}

	public class ViewHolder {
		ImageView imgHead;
		TextView txtName, txtGcName, txtTotal;
		UnSlideGridView gridviewItem;
	}

	/**
	 * Keeps the items of the row it was created for.
	 */
	public class GridviewItemAdapter extends BaseAdapter {
		/**
		 * Taken from itemListData at construction, so later rows overwriting that field do not
		 * change the items this grid shows.
		 */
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
			final Holder holder;
			if (convertView == null) {
				convertView = View.inflate(WorkEvaluateMonthActivity.this,
						R.layout.grid_item_work_evaluate_month_item, null);
				holder = new Holder();
				holder.txtItemName = convertView
						.findViewById(R.id.txtItemName);
				holder.txtItemNum = convertView
						.findViewById(R.id.txtItemNum);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.txtItemName.setText(items.get(position)
					.get("itemName").toString());
			holder.txtItemNum.setText(items.get(position).get("itemNum")
					.toString());

			return convertView;
		}
	}

	public class Holder {
		TextView txtItemName, txtItemNum;
	}
}
