/*
 * Works out today's date once in initViews and shows it. initEvents then posts that date with the
 * session id to the day's menu service. The reply's data content is parsed as a JSON array, and
 * each element fills one list row with its meal name and dishes. initViews must run before
 * initEvents, because the request reads the date field that initViews sets.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 食谱: today's menu of the kindergarten, one row per meal.
 */
public class FoodDtlActivity extends BaseActivity {
	private ListView listview;
	private TextView tvDate;
	private String date;

	public FoodDtlActivity() {
		super(R.layout.activity_food_dtl);
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {
		TextView tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("食谱");
		tvDate = findViewById(R.id.tvDate);
		listview = findViewById(R.id.listview);
		// Uses the device clock and default time zone, formatted as a four-digit year, month and
		// day joined by hyphens; the same string is both shown and sent, so the screen and the
		// request agree.
		date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		tvDate.setText(date);
	}

	@Override
	protected void initEvents() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("date", date);
		HttpClientUtil.asyncPost(PssUrlConstants.FOOD_QUERYDAY, params, new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Each success sets a new adapter, replacing the list's contents; getString
				// returns null for a meal element that lacks meal_name or dishes.
				listview.setAdapter(new CommonAdapter<JSONObject>(FoodDtlActivity.this,
						JSONArray.parseArray(data.getDataContent(), JSONObject.class), R.layout.item_food) {
					@Override
					public void convert(ViewHolder holder, JSONObject t) {
						holder.setText(R.id.tvMeal, t.getString("meal_name"));
						holder.setText(R.id.tvDishes, t.getString("dishes"));
					}
				});
			}

			@Override
			public void onFailure(String error, String message) {
				ToastUtil.showShortToast(FoodDtlActivity.this, message);
			}
		}, true));
	}
}
