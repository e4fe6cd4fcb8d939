/*
 * Shows the account-opening statistics for one class, whose id arrives as the intent extra "gcid".
 * The id is read in initViews and getData is started from initEvents. getData posts the session
 * id, gcid and ouid to TOOPEN. On success it parses the reply's data content into
 * StatisticsClassInfo rows and shows each row's name, childname and count in the list. On failure
 * it shows the server's message.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class StatisticClassActivity extends BaseActivity {
	private ListView sta_listview;
	private CommonAdapter<StatisticsClassInfo> adapter;
	/**
	 * The "" default is overwritten in initViews by the intent extra, which is null when the
	 * caller did not set "gcid".
	 */
	private String gcid = "";
	private List<StatisticsClassInfo> list = new ArrayList<StatisticsClassInfo>();
	public void onBackBtn(View v){
		finish();
	}
	public StatisticClassActivity()
	{
		super(R.layout.activity_statistic_class);
	}

	@Override
	protected void initViews() {
		gcid = getIntent().getStringExtra("gcid");
		sta_listview = findViewById(R.id.sta_listivew);
		TextView tvTitle=findViewById(R.id.tvTitle);
		tvTitle.setText("开户统计");
	}

	@Override
	protected void initEvents() {
		getData();
	}
	public void getData(){
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Every successful reply replaces the list and builds a new adapter, so the rows
				// always reflect the latest reply only.
				list = JSONArray.parseArray(data.getDataContent(), StatisticsClassInfo.class);
				adapter=new CommonAdapter<StatisticsClassInfo>(StatisticClassActivity.this, list, R.layout.item_statistic_class) {
					
					@Override
					public void convert(ViewHolder holder, StatisticsClassInfo t) {
						holder.setText(R.id.sta_name, t.getName());
						holder.setText(R.id.sta_childname, t.getChildname());
						holder.setText(R.id.sta_count, t.getCount());
					}
				};
				sta_listview.setAdapter(adapter);
			}

			@Override
			public void onFailure(String error, String message) {
				// A long toast is used so the server's error text stays readable.
				ToastUtil.showLongToast(StatisticClassActivity.this, message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("gcid", gcid);
		params.add("ouid", BaseApplication.getOuId());
		GenericResponseHandler ressponseHandler = new GenericResponseHandler(
				StatisticClassActivity.this, datahandler,
				true);
		HttpClientUtil.asyncPost(PssUrlConstants.TOOPEN, params, ressponseHandler);
	}

}
