/*
 * Lists the community categories and opens a category's post list when one is tapped. initViews
 * wires the adapter and sends the category request; its success callback hands the payload to
 * mHandler, which replaces the adapter's data. A second request is sent at the same time, and its
 * reply is ignored.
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
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommunityCateAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class CommunityCateActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView lsCate;
	private CommunityCateAdapter adapter;
	public CommunityCateActivity() {
        super(R.layout.activity_communitycate);
    }
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// A null payload leaves the previously shown list in place.
				if(msg.obj==null) {
					CommonTools.showShortToast(CommunityCateActivity.this,
							"未找到数据");
					break;
				}
				// setDatas replaces the whole list instead of appending to it; this screen has no
				// paging.
				adapter.setDatas(JSONArray
						.parseArray(msg.obj.toString()));
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	protected void findViewById() {
		tvTitle = findViewById(R.id.tvTitle);
		lsCate = findViewById(R.id.lsCate);
	}
	@Override
	protected void initViews() {
		findViewById();
		tvTitle.setText("校园联盟");
		adapter = new CommunityCateAdapter(this);
		lsCate.setAdapter(adapter);
		lsCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CommunityCateActivity.this, CommunityActivity.class);
				// The row's id field becomes the cateid that CommunityActivity sends with its post
				// requests; no redmincounts extra is passed.
				intent.putExtra("cateid", adapter.getDatas().getJSONObject(position).getString("id"));
				CommunityCateActivity.this.startActivityForResult(intent, 1);
			}
		});
		getHttpResponse();
		deleteDot();
	}
	
	/**
	 * Posts to CATELIST2 and does not wait on the result: both callbacks are empty, so neither
	 * success nor failure changes this screen. The session id is sent under the key sid here, not
	 * s_id.
	 */
	public void deleteDot() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {

			}

			@Override
			public void onFailure(String error, String messageStr) {

			}
		};

		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("tag", "xylm");

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.CATELIST2,
				params, responseHandler);
	}
	
	@Override
	protected void initEvents() {
		
	}
	
	protected void initView() {
		
	}
	
	/**
	 * Posts the session id and tag to the category endpoint. On success the payload is forwarded
	 * as an arg1 == 1 message; on failure a toast is shown and the list is left unchanged.
	 */
	public void getHttpResponse() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", "xylm");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(CommunityCateActivity.this,
								"请求失败，请重试！");
					}

				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.GET_COMMUNITY_CATE, params,
				responseHandler);
	}
	
	public void onBackBtn(View v) {
		finish();
	}
}
