/*
 * Shows one category's posts as a paged, pull-to-refresh list and lets the user add a post.
 * initViews reads the category id from the launching Intent and sends the first request.
 * getHttpResponse posts asynchronously, and its callback forwards the payload to mHandler, which
 * appends rows to the adapter and advances page. The refustOrMore flag is shared by the pull
 * listeners and the callbacks: it stays true while a request is outstanding, so a second pull is
 * refused until the handler or onFailure clears it. A new post is inserted locally at the top
 * before it is uploaded in the background.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.CommunityMultiPost;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommunityAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.UiThread;

@SuppressLint("SimpleDateFormat")
public class CommunityActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	private TextView tvTitle;
	private Button btnOk;
	private String cateid;
	private CommunityAdapter adapter = null;
	/**
	 * Starts true, so pulls made before the first response arrives are refused; only the success
	 * handler and onFailure set it false.
	 */
	private boolean refustOrMore = true;
	/**
	 * Zero-based page index sent as startpage; it advances only when a response carries rows, so
	 * an end-of-data reply leaves it unchanged.
	 */
	private int page = 0;
	private final int COUNT = 10;
	private String redmincounts;
	
	public CommunityActivity() {
        super(R.layout.activity_community);
    }
	
	protected void findViewById() {
		listView = findViewById(R.id.listView);
		tvTitle = findViewById(R.id.tvTitle);
		btnOk = findViewById(R.id.btnOk);
	}

	@Override
	protected void initViews() {
		findViewById();
		tvTitle.setText("亲宝圈");
		cateid = getIntent().getStringExtra("cateid");
		// The category list screen starts this activity with only cateid, so this value is null
		// when opened from there.
		redmincounts = getIntent().getStringExtra("redmincounts");
		adapter = new CommunityAdapter(this, R.layout.list_item_community,
				this, baseApplication, mHandler);
		adapter.setRedmincounts(redmincounts);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		btnOk.setText("发帖");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityActivity.this, AddCommunityActivity.class);
				CommunityActivity.this.startActivityForResult(intent, 1);
			}
		});
		// The first request sends "0" as newtime, not this time; bestTime is used only by later
		// load-more requests.
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0");
	}
	@Override
	protected void initEvents() {
		
	}
	
	/*
	 * 格式化数据，将图片地址补充完整
	 */
	public JSONArray initXListData(Object datas) {
		// Parses the payload's string form as an array and prefixes every resource entry's content
		// with the download base URL, e.g. "a.jpg" becomes DOWNLOAD_IMG + "a.jpg"; items whose
		// resource key is absent are returned as they are.
		JSONArray dataArray =  JSONArray.parseArray(datas.toString());
		
		for(int i=0;i<dataArray.size();i++) {
			JSONObject itemdata = dataArray.getJSONObject(i);
			if(itemdata.containsKey("resource")) {
				// A resource key that is present but holds null is skipped too.
				if(itemdata.getJSONArray("resource") != null) {
					JSONArray resoults = itemdata.getJSONArray("resource");
					for(int j=0;j<resoults.size();j++) {
						resoults.getJSONObject(j).put("content", PssUrlConstants.DOWNLOAD_IMG+resoults.getJSONObject(j).getString("content"));
					}
				}
			}
		}
		return dataArray;
	}

	@Override
	public void onRefresh() {
		// A refused pull still calls onLoad so the list's refresh indicator does not stay visible.
		if (refustOrMore == false) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			CommonTools.showShortToast(CommunityActivity.this,
					"正在加载数据中...");
			onLoad();
			return;
		}

	}
	/**
	 * Empties the list, resets page to 0 and takes a fresh bestTime, then reloads the first page
	 * with newtime "0", so the load-more pages that follow are anchored to the moment of this
	 * refresh.
	 */
	@UiThread
	void refreshListViewInBackground() {
		adapter.clear();
		page = 0;
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0");
	}
	
	@Override
	public void onLoadMore() {
		if (refustOrMore == false) {
			refustOrMore = true;
			loadMoreInBackground();
		} else {
			CommonTools.showShortToast(CommunityActivity.this,
					"正在加载数据中...");
			onLoad();
			return;
		}
	}
	
	@UiThread
	void loadMoreInBackground() {
		// Sends the time taken at the last refresh or in initViews, together with the current page
		// as startpage.
		getHttpResponse(bestTime);
	}
	
	/**
	 * Field initializers run before initViews, so dateFormat is ready when bestTime is first set
	 * there.
	 */
	private String bestTime = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 结束刷新和加载状态
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	/**
	 * The no-argument Handler binds to the thread that creates the activity, so handleMessage runs
	 * there even when the network callback posts from another thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only arg1 == 1, sent by getHttpResponse's success callback, is handled.
			switch (msg.arg1) {
			case 1:
				// Cleared before any checks, so a null or end-of-data reply still unlocks further
				// pulls.
				refustOrMore = false;
				onLoad();
				if (msg.obj == null) {
					CommonTools.showShortToast(CommunityActivity.this,
							"请求数据为空，请重试！");
					break;
				}
				// A payload equal to the string "0" means there are no more rows: a toast is shown
				// and page stays where it is.
				if (msg.obj.equals("0")) {
					CommonTools.showShortToast(CommunityActivity.this, "加载到最多");
				} else {
					page++;
					adapter.getListViewData().addAll(initXListData(msg.obj));
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;  
			}
		}
	};
	
	/**
	 * date is sent as newtime: "0" for a first page, bestTime for later pages. page, cateid and
	 * the session id are read when the call is made, so page must already hold the wanted index.
	 */
	public void getHttpResponse(String date) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("cateid", cateid);
		params.add("startpage", page+"");
		params.add("count", COUNT+"");
		params.add("newtime", date);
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
							CommonTools.showShortToast(CommunityActivity.this,
									"请求失败，请重试！");
							refustOrMore = false;
							onLoad();
						}

					}, true);
			HttpClientUtil.asyncPost(PssUrlConstants.GET_COMMUNITY, params,
					responseHandler);
	}
	
	public void onBackBtn(View v) {
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result from AddCommunityActivity: the post is shown locally first, then uploaded with
		// its text and image paths.
		case 1:// 添加内容
			if (requestCode == 1
					&& RESULT_OK == resultCode) {
				try {
					ArrayList<String> selectPathImg = data.getExtras()
							.getStringArrayList("imgFiles");
					ArrayList<String> resLists = new ArrayList<String>();
					// imgFiles may be absent; resLists then stays empty and the upload carries
					// text only.
					if (null != selectPathImg) {
						resLists.addAll(selectPathImg);
					}
					String sayContent = data.getExtras().getString("content");
					// 刚发送的内容在头部显示
					setFriendCircleInfoToTop(sayContent, selectPathImg);

					HashMap<String, Object> dataMap = new HashMap<String, Object>();

					dataMap.put("s_id", BaseApplication.getSessionId());
					dataMap.put("cateid", cateid);
					dataMap.put("content", sayContent);

					CommunityMultiPost post = new CommunityMultiPost(resLists, dataMap);
					// Each upload runs on a newly created cached thread pool.
					post.executeOnExecutor(
							Executors.newCachedThreadPool(), new String[] {});
				} catch (Exception e) {

				}
			}
			break;
		// Expects position and flag extras: flag "1" raises browsenum at that row by one, e.g. "7"
		// becomes the integer 8; flag "2" removes the row; any other flag only redraws.
		case 2:// 查看详情，更新浏览量或删除帖子
			// A missing extra, an unparsable position or an out-of-range index lands in the catch
			// before the list is changed.
			try {
				String strIndex = data.getStringExtra("position");
				int index = Integer.parseInt(strIndex);
				if(data.getStringExtra("flag").equals("1")) {
					String srtBrownse = adapter.getListViewData().getJSONObject(index).getString("browsenum");
					int brownse = Integer.parseInt(srtBrownse);
					adapter.getListViewData().getJSONObject(index).put("browsenum", brownse+1);
				} else if(data.getStringExtra("flag").equals("2")) {
					adapter.getListViewData().remove(index);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}
	
	public void setFriendCircleInfoToTop(String content, List<String> topPath) {
		JSONObject newdata = new JSONObject();
		newdata.put("publishtime", new Date());
		newdata.put("accid", baseApplication.getAccountId());
		newdata.put("accimg", baseApplication.getUserHeadImg());
		newdata.put("accname", baseApplication.getUserNickName());
		newdata.put("islike", "0");
		newdata.put("titlename", content);
		newdata.put("titleid", "");
		newdata.put("browsenum", "0");
		newdata.put("likenum", "0");
		newdata.put("commentnum", "0");
		
		// The resource key is left out entirely when there are no images.
		if(topPath != null && topPath.size() != 0) {
			JSONArray resoults = new JSONArray();
			for (String strTopPath : topPath) {
				JSONObject resoult = new JSONObject();
				resoult.put("content", "file://"+strTopPath);
				resoult.put("type", "img");
				resoults.add(resoult);
			}
			newdata.put("resource", resoults);
		}
		// Index 0 puts the new post above every loaded row.
		adapter.getListViewData().add(0, newdata);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// finish() is called and the event is still passed on to the superclass.
		case KeyEvent.KEYCODE_BACK:// 退出
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
