/*
 * Shows a monthly work report: a header with three month labels and a list with one row per
 * employee, each row holding a grid of item counts. initViews requests the current month and sets
 * the header. Arrow and centre clicks first rebuild the three labels through updateTitle, then
 * call getMonthReport with the centre label read back from tvTd. getMonthReport runs an AsyncTask
 * whose background step fetches a JSONArray from web service "1701" and whose onPostExecute turns
 * it into listData maps that ListviewAdapter renders. The row adapter hands each row's item list
 * to a new GridviewItemAdapter through the shared itemListData field.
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
 * 月工作汇报
 *
 */
public class WorkReportMonthActivity extends BaseActivity {
	
	private TextView tvTitle;
	private TextView tvYd;
	private TextView tvTd;
	private TextView tvTod;
	private LinearLayout layRight;// 右箭头
	private LinearLayout layLeft;// 左箭头
	private RelativeLayout rlayCenter;// 当前月份

	private ListView listviewDaily;
	private ListviewAdapter adapter;
	/**
	 * One map per employee, with keys empName, className, sumNumber, empImg and itemListData. It
	 * is filled only in onPostExecute and cleared at the start of each request, so the adapter and
	 * the task both use it on the UI thread.
	 */
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Hand-off slot: ListviewAdapter.getView stores the current row's item list here just before
	 * building a GridviewItemAdapter, which copies the reference when it is constructed.
	 */
	private List<HashMap<String, Object>> itemListData = new ArrayList<HashMap<String, Object>>();

	/**
	 * The three-month window shown in the header: currentYd is the left month, currentTd the
	 * centre month and currentTod the right month, all in monthLabelFormat form.
	 */
	private String currentTod, currentTd, currentYd;
	/**
	 * Shared by every updateTitle branch; each branch resets it with setTime before stepping
	 * months, so state left by an earlier call does not carry over.
	 */
	Calendar c = Calendar.getInstance();
	/**
	 * Header form; the first five characters are the four-digit year and 年, so substring(5) leaves
	 * the two-digit month shown on the side labels.
	 */
	private SimpleDateFormat monthLabelFormat = new SimpleDateFormat("yyyy年MM");
	/**
	 * Request form, sent as the date parameter.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	DateWindow datepicker;
	
	public WorkReportMonthActivity() {
		super(R.layout.activity_work_report_month);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("工作月汇报");
		tvTitle.getPaint().setFakeBoldText(true);
		
		tvYd = findViewById(R.id.tvyd);// 上个月
		tvTd = findViewById(R.id.tvtd);// 当前月
		tvTod = findViewById(R.id.tvtod);// 下个月
		layRight = findViewById(R.id.layRight);// 右箭头
		layLeft = findViewById(R.id.layLeft);// 左箭头
		rlayCenter = findViewById(R.id.rlayCenter);// 当前月份

		listviewDaily = findViewById(R.id.listviewDaily);
		adapter = new ListviewAdapter();
		listviewDaily.setAdapter(adapter);
		
		// Uses new Date() directly, so this first request does not depend on the header labels set
		// below.
		getMonthReport(dateFormat.format(new Date()));
		
		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());

		try {
			// Flag 2 centres the window on the current month, with the previous month on the left
			// and the next month on the right.
			updateTitle(monthLabelFormat.format(System.currentTimeMillis()), 2);
		} catch (ParseException e) {
			Log.e("MonthAttendanceActivity", e.getMessage());
		}
	}
	
	// 获取指定月份的工作汇报数据
	private void getMonthReport(String month){
		// Cleared before the request, and the list told so, so the list is empty while loading.
		// Every onPostExecute branch calls notifyDataSetChanged, so a failed or empty result
		// shows no stale rows.
		listData.clear();
		adapter.notifyDataSetChanged();
		showLoadingDialog();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("date", month);

		AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			JSONArray jsonArray;

			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0) {
						return false;
					}

					Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("date", params[0].get("date").toString());

					// Runs off the UI thread and writes only jsonArray, which onPostExecute later
					// reads on the UI thread. Any exception, including a reply whose data is not a
					// JSONArray, makes the task report false.
					WebserviceResponse response = Webservice.request("1701",
							paraMap);

					jsonArray = (JSONArray) response
							.getConcreteDataObject();

				} catch (Exception e) {
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// An earlier month's reply may have filled the list already; this month's rows
				// replace them.
				listData.clear();
				if (result) {
					if (jsonArray != null && jsonArray.size() > 0) {
						
						// Each element is one employee; its content array becomes the row's
						// itemListData, with the server's number field stored as itemNum.
						for(int i = 0;i<jsonArray.size();i++){
							List<HashMap<String, Object>> itemData = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							if(jsonObject != null){
								JSONArray array = (JSONArray) jsonObject.get("content");
								for(int j = 0; j<array.size(); j++){
									JSONObject object = (JSONObject) array.get(j);
									if(object != null){
										HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
										itemHashMap.put("itemName", object.get("itemName"));
										itemHashMap.put("itemId", object.get("itemId"));
										itemHashMap.put("itemNum", object.get("number"));
										itemData.add(itemHashMap);
									}
								}
								hashMap.put("itemListData", itemData);
								hashMap.put("empName", jsonObject.get("empName"));
								hashMap.put("sumNumber", jsonObject.get("sumNumber"));
								hashMap.put("className", jsonObject.get("className"));
								// A missing or empty image name is stored as an empty string, so
								// empImg is never null when getView calls toString on it.
								if(null != jsonObject.get("empImg") && !"".equals(jsonObject.get("empImg"))){
									hashMap.put("empImg", jsonObject.get("empImg"));
								}else{
									hashMap.put("empImg", "");
								}
								listData.add(hashMap);
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
						CommonTools.showShortToast(WorkReportMonthActivity.this,
								"无工作汇报，请先添加");
					}
				} else {
					adapter.notifyDataSetChanged();
					CommonTools.showShortToast(WorkReportMonthActivity.this,
							"获取工作汇报数据失败");
				}
			}
		};
		// putAsyncTask is given the task and the parameter map; doInBackground reads the month
		// from the date entry of the first parameter.
		putAsyncTask(task, paraMap);
	}

	@Override
	protected void initEvents() {

	}
	
	public void onBackBtn(View v){
		finish();
	}
	
	/**
	 * Rebuilds the three-month window. Flag 0, called with the right label, steps back three
	 * times, so labels 04, 05, 06 start at 06 and yield 05 on the right, 04 in the centre and 03
	 * on the left: the window moves back one month. Flag 1, called with the left label, steps
	 * forward, so 04, 05, 06 becomes 05, 06, 07. Flag 2 makes the given label the centre, with
	 * neighbours at minus one and plus one. Any other flag changes nothing. Side labels show only
	 * the month, while the centre shows the whole label.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {

		switch (flag) {
		case 0:
			c.setTime(monthLabelFormat.parse(strDate));
			c.add(Calendar.MONTH, -1);
			currentTod = monthLabelFormat.format(c.getTime());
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

			c.add(Calendar.MONTH, -1);
			currentYd = monthLabelFormat.format(c.getTime());

			// Adds two because the calendar already sits one month before the centre.
			c.add(Calendar.MONTH, 2);
			currentTod = monthLabelFormat.format(c.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			break;
		}
	}
	
	/**
	 * Renders listData; every getView call also builds a new grid adapter for that row's items.
	 */
	public class ListviewAdapter extends BaseAdapter{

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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(WorkReportMonthActivity.this, R.layout.list_item_work_repord_daily, null);
				holder = new ViewHolder();
				holder.imgHead = convertView.findViewById(R.id.imgHead);
				holder.txtName = convertView.findViewById(R.id.txtName);
				holder.txtGcName = convertView.findViewById(R.id.txtGcName);
				holder.txtTotal = convertView.findViewById(R.id.txtTotal);
				holder.gridviewItem = convertView.findViewById(R.id.gridviewItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ViewHolder headHolder = holder;
			// The image URL is DOWNLOAD_IMG followed by the stored name. The default head shows
			// while loading and on failure, and a loaded bitmap is shown after
			// ImageTool.transformCircle.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+listData.get(position).get("empImg").toString(), holder.imgHead,new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					headHolder.imgHead.setImageResource(R.drawable.defult_head);
					
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					headHolder.imgHead.setImageResource(R.drawable.defult_head);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					headHolder.imgHead.setImageBitmap(ImageTool.transformCircle(arg2));
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
			holder.txtName.setText(listData.get(position).get("empName").toString());
			holder.txtGcName.setText(listData.get(position).get("className").toString());
			holder.txtTotal.setText(listData.get(position).get("sumNumber").toString());
			
			// Must run before the GridviewItemAdapter is constructed, because that adapter copies
			// itemListData into its own field when created; assigning afterwards would bind the
			// grid to another row's items.
			itemListData = (List<HashMap<String, Object>>) listData.get(position).get("itemListData");
			GridviewItemAdapter gridviewItemAdapter = new GridviewItemAdapter();
			holder.gridviewItem.setAdapter(gridviewItemAdapter);
			
			return convertView;
		}
	}
	
	public class ViewHolder{
		ImageView imgHead;
		TextView txtName;
		TextView txtGcName;
		TextView txtTotal;
		UnSlideGridView gridviewItem;
		
	}
	
	/**
	 * Shows one item name and count per cell from the list captured at construction, so later
	 * writes to itemListData for other rows do not change it.
	 */
	public class GridviewItemAdapter extends BaseAdapter{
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
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(WorkReportMonthActivity.this, R.layout.grid_item_work_repord_daily_item, null);
				holder = new Holder();
				holder.txtItemName = convertView.findViewById(R.id.txtItemName);
				holder.txtItemNum = convertView.findViewById(R.id.txtItemNum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.txtItemName.setText(items.get(position).get("itemName").toString());
			holder.txtItemNum.setText(items.get(position).get("itemNum").toString());
			return convertView;
		}
	}
	
	public class Holder{
		TextView txtItemName;
		TextView txtItemNum;
		
	}
	
	/**
	 * One listener serves the left arrow, the centre label and the right arrow, told apart by view
	 * id.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			try {
				int id = v.getId();
				if (id == R.id.layLeft) {// 前一月
					// updateTitle must run first: the request month is read back from tvTd after
					// the window has shifted, then converted from the header form to yyyy-MM.
					updateTitle(currentTod, 0);
					getMonthReport(dateFormat.format(monthLabelFormat.parse(tvTd.getText().toString())));
				} else if (id == R.id.rlayCenter) {// 当前月份
					datepicker = new DateWindow(WorkReportMonthActivity.this, new IPickDate() {
						@Override
						public void onPickDate(int year, int month, int day) {
							try {
								// Pads the month to two digits to match monthLabelFormat. The appended
								// "月" is ignored by parsing.
								updateTitle(year + "年" + (month < 10 ? "0" + month : month) + "月", 2);
								// Parsing with yyyy-MM stops after the month and ignores the
								// trailing day, and formatting pads the month, so month 3 and day
								// 15 give the year followed by -03.
								String selectDate = year + "-" + month + "-" + day;
								getMonthReport(dateFormat.format(dateFormat.parse(selectDate)).toString());
							} catch (ParseException e) {
								e.getMessage();
							}
						}

						@Override
						public void onCancelPickDate() {

						}
					});
					// The picker is shown centred over the monthAttendance view.
					datepicker.showAtLocation((View) findViewById(R.id.monthAttendance), Gravity.CENTER, 0, 0);

				} else if (id == R.id.layRight) {// 下一月
					// Called with the left label so that stepping forward three months moves the
					// window one month ahead.
					updateTitle(currentYd, 1);
					getMonthReport(dateFormat.format(monthLabelFormat.parse(tvTd.getText().toString())));
				}
			} catch (Exception e) {
				// Any failure in a click, such as an unparseable label, shows a toast and then
				// passes this activity to AppManager.killActivity.
				e.printStackTrace();
				CommonTools.showShortToast(WorkReportMonthActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(WorkReportMonthActivity.this);
			}
		}
	}
	
}
