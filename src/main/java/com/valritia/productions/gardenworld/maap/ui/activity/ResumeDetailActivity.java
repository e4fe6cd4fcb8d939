/*
 * Fetches the ad_recruit_resume rows on a background task started from initEvents and shows each
 * one's name, phone and note in a list. The rows come back as a BindList, whose string form is
 * parsed again with fastjson into JSONObjects for the adapter, which starts empty. A failed fetch
 * and an empty result each give their own toast and leave the list as it was.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The resumes received for the job posts (ad_recruit_resume): name, phone and the resume's text.
 */
public class ResumeDetailActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView listview;
	private CommonAdapter<JSONObject> adapter;

	public ResumeDetailActivity() {
		super(R.layout.activity_resume_detail);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("简历");
		listview = findViewById(R.id.listview);
		adapter = new CommonAdapter<JSONObject>(this, new ArrayList<JSONObject>(), R.layout.item_resume) {
			@Override
			public void convert(ViewHolder holder, JSONObject t) {
				holder.setText(R.id.name, t.getString("name"));
				holder.setText(R.id.phone, t.getString("phone"));
				holder.setText(R.id.content, t.getString("note"));
			}
		};
		listview.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					getlist = Webservice.RetrieveBindList("ad_recruit_resume");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					CommonTools.showShortToast(ResumeDetailActivity.this, "获取简历失败");
				} else if (getlist.size() == 0) {
					CommonTools.showShortToast(ResumeDetailActivity.this, "没有简历");
				} else {
					List<JSONObject> rows = new ArrayList<JSONObject>();
					// Parses the BindList's string form as a JSON array; each element becomes one
					// row, in the same order.
					JSONArray array = JSONArray.parseArray(getlist.toString());
					for (int i = 0; i < array.size(); i++) {
						rows.add(array.getJSONObject(i));
					}
					adapter.initDatas(rows);
				}
			}
		}, null);
	}

	public void onBackBtn(View v) {
		this.finish();
	}
}
