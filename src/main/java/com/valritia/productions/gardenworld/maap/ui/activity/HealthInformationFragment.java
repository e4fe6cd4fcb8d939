/*
 * Starts with an empty adapter, sets the title from the tag extra, and fetches that tag's
 * categories at once. The reply is handed to the adapter, and each row shows a name, a note and an
 * icon. A tap reads that row's map back from the adapter and passes its id, name, note, image name
 * and the same tag to HealthInfomationActivity. The loader, the row binder and the click handler
 * all share the adapter field, so it must exist before getCates runs, and initViews builds it
 * first.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The article categories of the "tag" extra (an Activity, whatever its name); a category opens
 * HealthInfomationActivity, its articles.
 */
public class HealthInformationFragment extends BaseActivity {

	private TextView tvTitle;
	private ListView lvCate;
	private CommonAdapter<Map<String, Object>> adapter;
	private String tag;

	public HealthInformationFragment() {
		super(R.layout.activity_healthinformation_cate);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		lvCate = findViewById(R.id.lvCate);
		tag = getIntent().getStringExtra("tag");
		// Only "yezs" and "bbsw" set a title; any other tag, or none, leaves whatever the layout
		// holds.
		if ("yezs".equals(tag)) {
			tvTitle.setText("育儿知识");
		} else if ("bbsw".equals(tag)) {
			tvTitle.setText("宝宝识物");
		}
		adapter = new CommonAdapter<Map<String, Object>>(this, new ArrayList<Map<String, Object>>(),
				R.layout.item_information_cate) {
			@Override
			public void convert(ViewHolder holder, Map<String, Object> cate) {
				holder.setText(R.id.cate_name, CommonTools.getStringByMap(cate, "name"));
				holder.setText(R.id.cate_desc, CommonTools.getStringByMap(cate, "note"));
				// The icon address is DOWNLOAD_IMG, then the fixed folder, then the category's img
				// value plus ".png"; for example, an img of "x" yields the folder path followed by
				// x.png.
				imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + "client/maa/information/"
						+ CommonTools.getStringByMap(cate, "img") + ".png",
						(ImageView) holder.getView(R.id.img_cate), options);
			}
		};
		lvCate.setAdapter(adapter);
		// Fetched right after setAdapter, so the reply always finds an adapter to fill.
		getCates();
	}

	@Override
	protected void initEvents() {
		lvCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter rather than from the row view, so the tap
				// matches the data the row was drawn from.
				Map<String, Object> cate = adapter.getItem(position);
				Intent intent = new Intent(HealthInformationFragment.this, HealthInfomationActivity.class);
				intent.putExtra("cateID", CommonTools.getStringByMap(cate, "id"));
				intent.putExtra("cateName", CommonTools.getStringByMap(cate, "name"));
				intent.putExtra("cateNote", CommonTools.getStringByMap(cate, "note"));
				intent.putExtra("img", CommonTools.getStringByMap(cate, "img"));
				// The tag is forwarded unchanged, so the next screen can send the same tag.
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getCates() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// JSON.parse of an array yields a list whose elements are JSON objects, which are
				// maps; it is cast without a check and handed to initDatas.
				adapter.initDatas((List<Map<String, Object>>) JSON.parse(data.getDataContent()));
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(HealthInformationFragment.this, message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		// Only the session id and the tag are sent, with no paging values.
		params.add("tag", tag);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCATE2, params,
				new GenericResponseHandler(this, loadHandler, true));
	}

	public void onBackBtn(View v) {
		finish();
	}
}
