/*
 * Lists the articles of one category in a pull-to-refresh XListView and opens
 * HealthInfomationContentActivity when one is tapped. getInformation posts the category, page,
 * count, tag and session id. Its callback merges the returned content rows into five parallel
 * lists (ids, imgs, titles, updateTimes, readnums), which the inner adapter reads by position. The
 * direction argument picks the merge: 0 appends every row, -1 prepends only unseen ids, and 1
 * appends only unseen ids. The lists must stay equal in length and aligned, because getCount uses
 * imgs alone.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInfomationActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageView imageviewCate;
	private TextView textCatename, textCatenote;
	private XListView listView;
	private ListInformationAdapter listAdapter;
	private String  cateNote, img;
	private String cateID, cateName;
	private List<String> imgs = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();
	private List<String> updateTimes = new ArrayList<String>(); // 更新时间
	private List<Integer> readnums = new ArrayList<Integer>(); // 阅读数量
	/**
	 * Holds every article id seen so far; only its keys are read, to drop duplicates on refresh
	 * and load-more.
	 */
	private Map<String, Boolean> mapFlag = new HashMap<String, Boolean>();
	private String tag;
	private TextView tvTitle;

	public HealthInfomationActivity() {
		super(R.layout.activity_healthinfomation);
	}

	@Override
	protected void initViews() {
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {

	}

	public void findViewById() {
		tvTitle = findViewById(R.id.tvTitle);
		imageviewCate = findViewById(R.id.img_cate);
		textCatename = findViewById(R.id.cate_name);
		textCatenote = findViewById(R.id.cate_desc);
		listView = findViewById(R.id.list_consult);
		Intent intent = getIntent();
		// Each of these four extras must be present, because toString is called on the value that
		// getStringExtra returns.
		cateID = intent.getStringExtra("cateID").toString(); // 获取类系列ID
		cateName = intent.getStringExtra("cateName").toString(); // 获取类系列名字
		cateNote = intent.getStringExtra("cateNote").toString(); // 获取类系列介绍
		img = intent.getStringExtra("img").toString();
		// The category icon URL is the download base, then the URL constant, then the img extra,
		// then ".png".
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
				+ URL + img + ".png",
				imageviewCate, options);
		textCatename.setText(cateName);
		textCatenote.setText(cateNote);
		listAdapter = new ListInformationAdapter(this, imgs, ids, titles,
				updateTimes, readnums);
		listView.setAdapter(listAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The false and true flags keep image loading running during a normal scroll but pause it
		// during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				Intent intent_content = new Intent(
						HealthInfomationActivity.this,
						HealthInfomationContentActivity.class);
				// The row position minus one is sent as startpage, e.g. tapping position 3 sends
				// "2". The content screen also gets this tag and category, type "0", and empty
				// title and labelIds.
				intent_content.putExtra("startpage", (position - 1) + "");
				intent_content.putExtra("tag",tag);
				intent_content.putExtra("cate_id", cateID);
				intent_content.putExtra("type", "0");
				intent_content.putExtra("title", "");
				intent_content.putExtra("labelIds", "");
				startActivity(intent_content);
			}
		});
	}
	/**
	 * startPage is the page index sent as startpage; count is the page size. Load-more increments
	 * it before the request, and a failed request rolls it back.
	 */
	private int startPage = 0, count = 10;

	public void initView() {
		// tag must be non-null. Any value other than the two checked leaves the title unchanged,
		// and every later request and click reuses it.
		tag = getIntent().getStringExtra("tag");
		if(tag.equals("yezs")){
			tvTitle.setText("育儿知识");
		}else if(tag.equals("bbsw")){
			tvTitle.setText("宝宝识物");
		}
		// The first load uses direction 0 and page 0.
		getInformation(cateID, startPage + "", count + "", 0,
				TIP_NOT_FOUND);
	}

	private final String TIP_NOT_FOUND = "满足条件的结果不存在";
	private final String TIP_ALREADY_NEWEST = "已经是最新数据";
	private final String TIP_ALREADY_LAST = "已经到达最底部";

	private void getInformation(String cate_id, String start_page,
			String count, final int dirction, String tip) {
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// A null response or null data object ends the callback without stopping the
				// refresh or load-more spinners.
				if (data != null && data.getConcreteDataObject() != null) {
					String jsonstr = data.getDataContent(); // 获取消息体中的数据内容
					Map<String, Object> dataMap = (Map<String, Object>) JSON
							.parse(jsonstr);
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> dataObj = (List<Map<String, Object>>) dataMap
							.get("content");
					if (dataObj.size() > 0) {
						switch (dirction) {
						case 0: // 初始化
							// The initial load appends every row without a duplicate check, but it
							// still records each id in mapFlag so that refresh and load-more can
							// skip rows already shown.
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String, Object> tempMap = dataObj.get(i);
								String id = CommonTools.getStringByMap(tempMap,
										"id");
								mapFlag.put(id, true);
								imgs
										.add(CommonTools.getStringByMap(
												tempMap, "img"));
								ids.add(id);
								titles.add(CommonTools.getStringByMap(tempMap,
										"title"));
								updateTimes.add(CommonTools.getStringByMap(
										tempMap, "updateTime"));
								readnums.add(CommonTools.getIntegerByMap(
										tempMap, "readnum"));
							}
							listAdapter.notifyDataSetChanged();
							break;
						case -1: // 更新数据
							// Unseen rows are first gathered in side lists and then inserted at
							// index 0 as one block, which keeps their response order above the
							// existing rows; e.g. existing [c, d] plus fetched [a, b, c] become
							// [a, b, c, d].
							List<String> imgs_ = new ArrayList<String>();
							List<String> ids_ = new ArrayList<String>();
							List<String> titles_ = new ArrayList<String>();
							List<String> updateTimes_ = new ArrayList<String>();
							List<Integer> readnums_ = new ArrayList<Integer>();
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String, Object> tempMap = dataObj.get(i);
								String id = CommonTools.getStringByMap(tempMap,
										"id");
								if (!mapFlag.containsKey(id)) {
									mapFlag.put(id, true);
									ids_.add(id);
									imgs_.add(CommonTools.getStringByMap(
											tempMap, "img"));
									titles_.add(CommonTools.getStringByMap(
											tempMap, "title"));
									updateTimes_.add(CommonTools
											.getStringByMap(tempMap,
													"updateTime"));
									readnums_.add(CommonTools
											.getIntegerByMap(tempMap, "readnum"));
								}
							}
							if (ids_.size() > 0) {
								ids.addAll(0, ids_);
								imgs.addAll(0, imgs_);
								titles.addAll(0, titles_);
								updateTimes.addAll(0, updateTimes_);
								readnums.addAll(0, readnums_);
								listAdapter.notifyDataSetChanged();
							} else {
								// No unseen id means the list is already current, so the tip is
								// shown and the list is not redrawn.
								CommonTools.showShortToast(
										HealthInfomationActivity.this, tip);
							}
							listView.stopRefresh();
							break;
						case 1:// 显示更多
							// Load-more appends unseen rows to the end; the adapter is notified
							// even when nothing was added.
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String, Object> tempMap = dataObj.get(i);
								String id = CommonTools.getStringByMap(tempMap,
										"id");
								if (!mapFlag.containsKey(id)) {
									mapFlag.put(id, true);
									ids.add(id);
									imgs.add(CommonTools.getStringByMap(
											tempMap, "img"));
									titles.add(CommonTools.getStringByMap(
											tempMap, "title"));
									updateTimes.add(CommonTools
											.getStringByMap(tempMap,
													"updateTime"));
									readnums.add(CommonTools
											.getIntegerByMap(tempMap, "readnum"));
								}
							}
							listAdapter.notifyDataSetChanged();
							listView.stopLoadMore();
							break;
						}
					} else {
						// An empty content list stops both spinners and shows the tip the caller
						// passed.
						listView.stopLoadMore();
						listView.stopRefresh();
						CommonTools
								.showShortToast(HealthInfomationActivity.this,
										tip);
					}
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// A failed load-more asks for the same page next time.
				if (dirction == 1) {
					startPage -= 1;
				}
				listView.stopLoadMore();
				listView.stopRefresh();
				CommonTools
						.showShortToast(HealthInfomationActivity.this, tip);

			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("cate_id", cate_id);
		params.add("startpage", start_page);
		params.add("count", count);
		params.add("tag", tag);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATION2,
				params, responseHandler);
	}

	private final String URL = "client/maa/information/";

	/**
	 * Reads the activity's lists by reference, so rows added to them appear after
	 * notifyDataSetChanged. getItem builds a new map of id, title, updateTime and readnum for the
	 * position, without img.
	 */
	public class ListInformationAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private String resourceUrl = PssUrlConstants.DOWNLOAD_IMG; // 图片下载地址
		private List<String> imgs, ids, titles;
		private List<String> updateTimes;
		private List<Integer> readnums;
		private int resource = R.layout.list_item_infomation; // 列表项布局文件ID
		private Context context;

		public ListInformationAdapter(Context context, List<String> imgs,
				List<String> ids, List<String> titles, List<String> updateTimes,
				List<Integer> readnums) {
			this.imgs = imgs;
			this.ids = ids;
			this.titles = titles;
			this.context = context;
			this.updateTimes = updateTimes;
			this.readnums = readnums;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			Map<String, Object> map = new HashMap<String, Object>(); // 每个item中内容用Map保存
			map.put("id", ids.get(position));
			map.put("title", titles.get(position));
			map.put("updateTime", updateTimes.get(position));
			map.put("readnum", readnums.get(position));
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			layoutInflater = LayoutInflater.from(context);
			// A new holder is made on each call, but when a recycled row is reused it is replaced
			// by the holder stored in that row's tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);
				holder.img = convertView
						.findViewById(R.id.img_consult);
				holder.title = convertView
						.findViewById(R.id.topic_name);
				holder.date = convertView.findViewById(R.id.tvDate);
				holder.tvreadnum = convertView
						.findViewById(R.id.tvreadnum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String strDate = updateTimes.get(position);
			if (!StringUtils.isEmpty(strDate)) {
				// A non-empty update time must have at least ten characters, and only those first
				// ten are shown. An empty one leaves whatever date text the recycled row already
				// had.
				holder.date.setText(strDate.substring(0, 10));
			}

			holder.tvreadnum.setText(readnums.get(position) + "阅读");
			holder.title.setText(titles.get(position));
			// The default picture is set before the async load, so a recycled row does not keep
			// the previous item's picture while the new one loads.
			holder.img.setImageResource(R.drawable.oneday_dailyother); // 默认图片

			// 获取图片
			if (!imgs.get(position).equals("")) {
				final ImageView imgview_ = holder.img;
				String imgurl = resourceUrl + imgs.get(position);
				// The bitmap is set again in onLoadingComplete; the other three callbacks do
				// nothing.
				ImageLoader.getInstance().displayImage(imgurl, imgview_, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								imgview_.setImageBitmap(arg2);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			}
			return convertView;
		}
	}

	public static class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
		TextView tvreadnum;
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Refresh always asks for page 0 with direction -1 and leaves startPage unchanged, so the
		// next load-more continues from the last page reached.
		listView.setRefreshTime("刚刚");
		getInformation(cateID, 0 + "", count + "", -1,
				TIP_ALREADY_NEWEST);
	}

	@Override
	public void onLoadMore() {
		// e.g. the first load-more raises startPage from 0 to 1 and requests page "1" with count
		// "10".
		startPage += 1;
		getInformation(cateID, startPage + "", count + "", 1,
				TIP_ALREADY_LAST);
	}
}
