/*
 * Fetches the points ranking from TOTALORDER with the session id and shows it through a
 * CommonAdapter that starts empty. initViews builds the adapter and then calls getRanklist. On
 * success, the reply's data content is parsed as a JSON array of InteractionInfo and handed to the
 * adapter; on failure, the server's message is toasted. onMine and onBackBtn are click handlers
 * named by the layout.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.InteractionInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;

/**
 * The kindergarten's points ranking (rank, picture, name, points); "我的积分" opens the user's own
 * points and tasks.
 */
public class RanklistActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView lvRank;
	private CommonAdapter<InteractionInfo> adapter;

	public RanklistActivity() {
		super(R.layout.activity_ranklist);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		lvRank = findViewById(R.id.lvRank);
		tvTitle.setText("积分排名");
		adapter = new CommonAdapter<InteractionInfo>(this, new ArrayList<InteractionInfo>(), R.layout.item_ranklist) {
			@Override
			public void convert(ViewHolder holder, InteractionInfo info) {
				holder.setText(R.id.tvNo, info.getNo());
				// The default head is set before the picture address, so the row has an image
				// while accimg loads or when it gives none.
				holder.setImagereSource(R.id.ivHead, R.drawable.defult_head);
				holder.setImagereurl(R.id.ivHead, info.getAccimg());
				holder.setText(R.id.tvName, info.getAccname());
				// Points get the 分 suffix, so 120 shows as 120分.
				holder.setText(R.id.tvIntergral, info.getTotalintergral() + "分");
			}
		};
		lvRank.setAdapter(adapter);
		getRanklist();
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Must run after the adapter exists, since onSuccess writes straight into it.
	 */
	private void getRanklist() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				adapter.initDatas(JSONArray.parseArray(data.getDataContent(), InteractionInfo.class));
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(RanklistActivity.this, message);
			}
		};
		RequestParams params = new RequestParams();
		// s_id carries the session id from BaseApplication, the same key the story search sends.
		params.add("s_id", BaseApplication.getSessionId());
		HttpClientUtil.asyncPost(PssUrlConstants.TOTALORDER, params, new GenericResponseHandler(this, loadHandler, true));
	}

	public void onMine(View v) {
		startActivity(IntergralManagerActivity.class);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
