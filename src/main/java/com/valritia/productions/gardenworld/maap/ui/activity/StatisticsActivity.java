/*
 * Lists the grade classes with gc_gradua "0" and opens StatisticClassActivity for the tapped
 * class, passing its gc_id as "gcid". show fetches the GradeClass rows on a worker thread. It
 * posts code 2 with the BindList, or code 3 with the exception message, to the handler. The
 * handler parses code 2 into StatisticsInfo objects shown by gc_name. The list field is shared
 * between the handler and the item-click listener.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.StatisticsInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends BaseActivity {
	private ListView Statistics_listview;
	private CommonAdapter<StatisticsInfo> adapter;
	/**
	 * Starts empty, so a tap before any data arrives finds no rows. After a load it is the same
	 * list the adapter shows.
	 */
	private List<StatisticsInfo> list = new ArrayList<StatisticsInfo>();
	public StatisticsActivity()
	{
		super(R.layout.activity_statistics);
		
	}
	@Override
	protected void initViews() {
		Statistics_listview = findViewById(R.id.Statistics_listview);
		TextView tvTitle=findViewById(R.id.tvTitle);
		tvTitle.setText("开户统计");
		Statistics_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(StatisticsActivity.this,
						StatisticClassActivity.class);
				// The position indexes the list that was given to the adapter, so row n of the
				// view opens class n of the latest reply.
				intent.putExtra("gcid",list.get(position).getGc_id());
				startActivity(intent);

			}
		});
	}
	
	public void onBackBtn(View v){
		finish();
	}
	@Override
	protected void initEvents() {
		show();
	}
	public void show(){
		new Thread() {
			public void run() {
				// Calling super.run on a plain Thread with no Runnable does nothing, so only the
				// fetch below matters.
				super.run();
				SqlConds sqlconds = new SqlConds();
				sqlconds.add("gc_gradua", "0");
				try {
					BindList info = Webservice.RetrieveBindList("GradeClass", sqlconds);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = info;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// Concatenating with "" turns the BindList into its text form before JSON parsing.
				list = JSONArray.parseArray(msg.obj + "", StatisticsInfo.class);
				adapter = new CommonAdapter<StatisticsInfo>(StatisticsActivity.this, list, R.layout.item_statistics) {
					@Override
					public void convert(ViewHolder holder, StatisticsInfo t) {
						holder.setText(R.id.tt, t.getGc_name());
					}
				};
				Statistics_listview.setAdapter(adapter);
			}else if (msg.what == 3) {
				// For code 3, msg.obj holds the exception's message, which can be null for some
				// exceptions.
				ToastUtil.showShortToast(StatisticsActivity.this, (String) msg.obj);
			}
			};

	};
	
}
