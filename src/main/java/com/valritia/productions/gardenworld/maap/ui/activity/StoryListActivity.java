/*
 * Lists the stories of one category and plays a tapped one. initViews sets the title from the
 * intent and attaches an adapter with no rows. It then posts the session id and category id, and
 * the reply fills the list asynchronously. A tap hands that row's map to playStory. playStory
 * sends a play-count request and starts the player without waiting for the answer. The three
 * static helpers take the context and adapter as parameters and keep no state of the activity.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stories of one category (extras "name", "cate_id", "activity", "tag"); a story plays in
 * VideoNetworkActivity and its play count goes up.
 */
public class StoryListActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView lvStory;
	private CommonAdapter<Map<String, Object>> adapter;

	public StoryListActivity() {
		super(R.layout.activity_storylist);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		lvStory = findViewById(R.id.lvStory);
		tvTitle.setText(getIntent().getStringExtra("name"));
		// The adapter starts on an empty list, so the ListView shows no rows until loadList's
		// reply replaces that list through initDatas.
		adapter = storyAdapter(this);
		lvStory.setAdapter(adapter);
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("cate_id", getIntent().getStringExtra("cate_id"));
		// The post is asynchronous: initViews returns at once and the rows appear only when
		// onSuccess runs.
		loadList(this, PssUrlConstants.STORY_FINDSTORYINFO, params, adapter);
	}

	@Override
	protected void initEvents() {
		lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads from the adapter's current list, which is the one the last
				// successful reply installed.
				playStory(StoryListActivity.this, adapter.getItem(position));
			}
		});
	}

	/** The rows of a story list: picture, name and play count. */
	static CommonAdapter<Map<String, Object>> storyAdapter(Context context) {
		// The ArrayList is created here and held by the adapter; loadList swaps in the parsed
		// reply instead of adding to it.
		return new CommonAdapter<Map<String, Object>>(context, new ArrayList<Map<String, Object>>(),
				R.layout.item_story) {
			@Override
			public void convert(ViewHolder holder, Map<String, Object> story) {
				holder.setText(R.id.name, CommonTools.getStringByMap(story, "name"));
				holder.setText(R.id.playertimes, CommonTools.getStringByMap(story, "playertimes") + "次播放");
				ImageView img = holder.getView(R.id.img);
				// The default picture is set before any download because rows are recycled;
				// without it a row whose "img" is empty would keep the previous story's picture.
				img.setImageResource(R.drawable.oneday_dailyother);
				if (!StringUtils.isEmpty(CommonTools.getStringByMap(story, "img"))) {
					// "img" holds a path relative to PssUrlConstants.DOWNLOAD_IMG, which is
					// prefixed by plain concatenation.
					ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG
							+ CommonTools.getStringByMap(story, "img"), img);
				}
			}
		};
	}

	/** Posts to url and puts the rows of the reply (stories or labels) into adapter. */
	static void loadList(final Context context, String url, RequestParams params,
			final CommonAdapter<Map<String, Object>> adapter) {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The data content is parsed as a top-level JSON array whose entries become the
				// row maps; initDatas replaces the whole list and notifies the ListView.
				adapter.initDatas((List<Map<String, Object>>) JSON.parse(data.getDataContent()));
			}

			@Override
			public void onFailure(String error, String message) {
				// On failure only the server's message is toasted; the adapter keeps whatever rows
				// it already had.
				CommonTools.showShortToast(context, message);
			}
		};
		HttpClientUtil.asyncPost(url, params, new GenericResponseHandler(context, loadHandler, true));
	}

	/** Raises the story's play count and plays it ("sp" a video, otherwise sound). */
	static void playStory(Activity activity, Map<String, Object> story) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("id", CommonTools.getStringByMap(story, "id"));
		// The play-count post is sent and then left alone: both callbacks are empty, so its result
		// is neither awaited nor shown and the player starts either way.
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_ADDPLAYERTIMES, params,
				new GenericResponseHandler(activity, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
					}

					@Override
					public void onFailure(String error, String message) {
					}
				}));
		Intent intent = new Intent(activity, VideoNetworkActivity.class);
		// The story's "url" is relative and gets Constants.DOWNLOAD_VIDEO prefixed, while pictures
		// use PssUrlConstants.DOWNLOAD_IMG.
		intent.putExtra("url", Constants.DOWNLOAD_VIDEO + CommonTools.getStringByMap(story, "url"));
		intent.putExtra("type", CommonTools.getStringByMap(story, "type"));
		activity.startActivity(intent);
	}

	/**
	 * Public with a single View parameter, the signature a layout's android:onClick attribute
	 * needs; no Java code here calls it.
	 */
	public void onBackBtn(View v) {
		finish();
	}
}
