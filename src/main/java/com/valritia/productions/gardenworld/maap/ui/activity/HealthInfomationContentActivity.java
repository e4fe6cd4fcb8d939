/*
 * Builds one request in initViews from the intent extras, picks one of two launch modes by the
 * flag extra, and posts it to the article content service. On success the reply's object fills the
 * title, date, read count and HTML body. A second request then raises the read count and
 * overwrites the shown count with the server's value. The calls run in that order because the
 * second one needs the article id from the first reply.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.Map;

/**
 * One article. From HealthInfomationActivity it is the article at "startpage" of the category
 * "cate_id" (type "0"); from the resources tab (flag "huayuan") it is the article whose id is
 * "title", with "title_name" and "date" shown at once. Opening it raises the article's read count.
 */
public class HealthInfomationContentActivity extends BaseActivity {

	private TextView tvTitle, tvName, tvDate, tvReadnum, tvContent;

	public HealthInfomationContentActivity() {
		super(R.layout.activity_healthinfomation_content);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvName = findViewById(R.id.tv_name);
		tvDate = findViewById(R.id.tv_date);
		tvReadnum = findViewById(R.id.tv_readnum);
		tvContent = findViewById(R.id.tv_content);
		tvTitle.setText("育儿知识");
		Intent intent = getIntent();
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		// Only the exact flag "huayuan" picks the resources-tab mode; a missing flag gives null,
		// which fails equals, so the category mode is the default.
		if ("huayuan".equals(intent.getStringExtra("flag"))) {
			// These two extras are shown before the reply arrives, and the reply's title and
			// updateTime then overwrite them.
			tvName.setText(intent.getStringExtra("title_name"));
			tvDate.setText(intent.getStringExtra("date"));
			params.add("type", "1");
		} else {
			params.add("tag", intent.getStringExtra("tag"));
			params.add("cate_id", intent.getStringExtra("cate_id"));
			params.add("startpage", intent.getStringExtra("startpage"));
			// With count fixed at one, startpage acts as the position of the single article wanted
			// in the category.
			params.add("count", "1");
			params.add("type", intent.getStringExtra("type"));
			params.add("labelIds", intent.getStringExtra("labelIds"));
		}
		// title is sent in both modes; in the resources-tab mode it is the article's id.
		params.add("title", intent.getStringExtra("title"));
		getContent(params);
	}

	@Override
	protected void initEvents() {
	}

	@SuppressWarnings("unchecked")
	private void getContent(RequestParams params) {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The data object is cast to a map without a check, so a reply of another shape
				// throws ClassCastException here.
				Map<String, Object> article = (Map<String, Object>) data.getConcreteDataObject();
				tvName.setText(CommonTools.getStringByMap(article, "title"));
				tvDate.setText(CommonTools.getStringByMap(article, "updateTime"));
				tvReadnum.setText(CommonTools.getStringByMap(article, "readnum") + "阅读");
				// Html.fromHtml turns the content's markup into styled text, so tags are not shown
				// literally.
				tvContent.setText(Html.fromHtml(CommonTools.getStringByMap(article, "content")));
				// The read count is raised only after the content arrives, using the id taken from
				// that reply.
				addReadnum(CommonTools.getStringByMap(article, "id"));
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(HealthInfomationContentActivity.this, message);
			}
		};
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCONTENT, params,
				new GenericResponseHandler(this, loadHandler, true));
	}

	private void addReadnum(String id) {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The reply content of the second request is taken as the new count and replaces
				// the value shown from the first reply.
				tvReadnum.setText(data.getDataContent() + "阅读");
			}

			// A failed raise is ignored: the count from the first reply stays on screen and no
			// toast is shown.
			@Override
			public void onFailure(String error, String message) {
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("id", id);
		// This handler is built without the third argument that the content request passes as
		// true.
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_INFORMATIONREADNUM, params,
				new GenericResponseHandler(this, loadHandler));
	}

	public void onBackBtn(View v) {
		finish();
	}
}
