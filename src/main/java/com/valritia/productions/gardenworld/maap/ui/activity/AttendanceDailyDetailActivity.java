/*
 * Lists per-person attendance records for one date and time slot, paging through them in a
 * pull-to-refresh XListView. initViews takes date, title and timeslot from the launching Intent,
 * builds the adapter and fires the first request. request calls web service "177" in the
 * background with the date, page, page size and slot, stores the response in result, and posts
 * arg1 1 or 0 to mHandler. The handler stops the list indicators, clears refustOrMore and, on
 * success, advances page and gives the parsed JSON array to the adapter. Tapping a row opens
 * TeacherDailyActivity with that row's OWNER value and the date.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.ui.adapter.AttEmpDetailAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

public class AttendanceDailyDetailActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Starts true and is set false by every handled response; onRefresh only refetches while it is
	 * false, so a pull before the first response just stops the indicator.
	 */
	private boolean refustOrMore = true;
	private Object result = null;
	/**
	 * Page index sent to the server; starts at 0, goes up after each successful response and is
	 * reset to 0 on refresh.
	 */
	private int page;
	private final int COUNT = 10;

	private XListView listView;
	private AttEmpDetailAdapter adapter;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");;

	private TextView tvTitle;
	private String date;
	/**
	 * Stays -1 when the Intent carries no timeslot extra.
	 */
	private int timeslot = -1;
	
	public AttendanceDailyDetailActivity() {
		super(R.layout.activity_attendancedailydetail);
	}
	
	@Override
	protected void initViews() {
		date = getIntent().getStringExtra("date");
		tvTitle = findViewById(R.id.tvTitle);
		listView = findViewById(R.id.listView);
		tvTitle.setText(getIntent().getStringExtra("title"));
		timeslot = getIntent().getIntExtra("timeslot", -1);
		adapter = new AttEmpDetailAdapter(this,timeslot,imageLoader);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The flags pause image loading only during flings, not during touch scrolling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		page = 0;
		request(date);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONArray jsonArray = adapter.getBindList();
				JSONObject jsonObject = jsonArray.getJSONObject(position-1);
				Intent intent = new Intent(AttendanceDailyDetailActivity.this, TeacherDailyActivity.class);
				// Only the row's OWNER string is passed on, under the key "JSONObject".
				intent.putExtra("JSONObject", jsonObject.getString("OWNER"));
				intent.putExtra("date", date);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onRefresh() {
		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			onLoad();
		}
	}
	
	@UiThread
	/** 刷新列表 */
	void refreshListViewInBackground() {

		// A refresh empties the bound rows, redraws, and restarts paging from page 0.
		if (adapter.getBindList() != null)
			adapter.getBindList().clear();
		adapter.notifyDataSetChanged();
		page = 0;
		request(date);
	}
	
	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
	
		// Requests the current page value with no check for a request already running.
		loadMoreInBackground();
	}
	
	@UiThread
	/** 加载更多列表数据 */
	void loadMoreInBackground() {

		request(date);
	}
	
	/**
	   * 刷新之后隐藏进度条
	   */
	  private void onLoad() {
		  listView.stopRefresh();
		  listView.stopLoadMore();
		  listView.setRefreshTime("刚刚");
	  }
	  
	  public void request(String date) {
			showLoadingDialog();

			Map<String, Object> paraMap = new HashMap<String, Object>();

			AsyncTask<Map<String, Object>, Integer, Boolean> mAsyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					try {
						HashMap<String, Object> webParams = new HashMap<String, Object>();

						webParams.put("date", date);
						webParams.put("type", 1);
						// page is read when the background task runs, so it reflects increments
						// made by responses handled before then.
						webParams.put("page", page);
						webParams.put("count", COUNT);
						webParams.put("timeslot", timeslot);
						WebserviceResponse response = Webservice.request(
								"177",
								webParams);
						// 判断请求结果是否成功
						if (response.getDataType() == GenericIoDataType.EXCEPTION) {
							return false;
						}
						if (response != null) {
							// Raw data object that the handler turns into a JSON array through
							// toString.
							result = response.getConcreteDataObject();
						} else {
							return false;
						}
					} catch (Exception e) {
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					// Both outcomes go through the handler so the list indicators stop even when
					// the call fails.
					Message msg = new Message();
					if (result)
						msg.arg1 = 1;
					else
						msg.arg1 = 0;
					mHandler.sendMessage(msg);
				}
			};
			putAsyncTask(mAsyncTask, paraMap);

		}
	  
	  
	  private Handler mHandler = new Handler(){
	    	 @Override
	    	public void handleMessage(Message msg) {
	    		 switch (msg.arg1) {
					case 0:
						onLoad();
						refustOrMore = false;
						CommonTools.showShortToast(
								AttendanceDailyDetailActivity.this, "请求失败");
						break;
					case 1:
						onLoad();
						refustOrMore = false;
						// page only advances when data arrived, so after a failure the same page
						// is requested again.
						if (result != null) {
							page ++;
							// The result's text must be a JSON array, or parseArray throws on the
							// main thread.
							JSONArray jsonArray = JSONArray.parseArray(result.toString());
							// Each page is added to the adapter's list.
							adapter.setBindList(jsonArray);
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
	    	 } 
	     };
	     
	     public void onBackBtn(View v) {
	 		finish();
	 	}
}
