/*
 * Loads a paged list of circle posts from the server, lets the user open composer screens for text
 * or voice posts, and shows a post the user just wrote at the top before the list is reloaded.
 * getHttpResponse sends the query, and its callback wraps the result in a Message whose arg1 tells
 * mHandler what to do. mHandler runs on the main thread and either replaces or extends the
 * adapter's rows through initXListData, which turns each server map into a FriendCircleEntity. The
 * refustOrMore flag and the page counter are shared by the handler, the pull-to-refresh callbacks
 * and the request callback, and they decide whether a new first-page load may start and which page
 * comes next.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.ui.adapter.FriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.IReleaseFriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.UiThread;

/**
 * 老师版圈子界面
 * 
 */

@SuppressLint("SimpleDateFormat")
public class IReleaseFriendCircleActivity extends BaseActivity implements
		XListView.IXListViewListener, FriendCircleListViewAdapter.VoiceBitmaps {
	/**
	 * Message codes travel in msg.arg1, and handleMessage tests each code in its own if, so
	 * exactly one branch matches a given message.
	 */
	private static final int MSG_ERROR = -1;
	private static final int MSG_GET_FRIENDCIRCLEINFO = 1;
	private static final int MSG_GET_FRIENDCIRCLEINFO_MORE = 2;
	/**
	 * This request code has the same value as MSG_GET_FRIENDCIRCLEINFO_MORE, but it is only
	 * compared in onActivityResult and never against arg1, so the two do not collide. Both
	 * composer screens use it, so their results are handled the same way.
	 */
	private static final int INTENT_ADD_FRINEDCIRCLEINFO = 2;
	private static final int MSG_SEND_FRIENDCIRCLEINFO = 4;// 发布说说
	/**
	 * A failed load and the end-of-list reply both arrive as this code; either way the handler
	 * stops the spinners and unlocks refresh.
	 */
	private static final int MORELAST = 5; // 把加载失败 和 已是最后一页 用同一种方法处理（就是停止刷新旋转的那个圈什么的）

	private XListView listView; // 圈子界面
	private IReleaseFriendCircleListViewAdapter friendCircleListViewAdapter;
	private TextView tvTitle;

	private LinearLayout layMessage; // 文字
	private LinearLayout layVideo; // 语音
	private LinearLayout layAddChoice; // 发布说说的按钮
	private LinearLayout layNewmail; // 悬浮框旁边的理论灰色的一个半球形
	/**
	 * Starts true because initViews begins a first-page load. It turns false once a first page or
	 * a failure message is handled. onRefresh only starts a new load while it is false, so two
	 * first-page loads cannot overlap.
	 */
	private boolean refustOrMore = true;
	/**
	 * Index of the next page to request. It is reset to 0 on refresh and incremented in every
	 * success callback, the first page included. After the first page arrives it is 1, so the next
	 * load-more asks for startpage "1".
	 */
	private int page = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String type; // 类型-用于链接PSS的传参
	private String sender; // 当前登录者id-用于链接PSS的传参
	private String sayContent;
	private String name;
	private Bitmap voiceBitmap;
	private Bitmap voiceBitmap1;
	private Bitmap voiceBitmap2;


	/**
	 * Set to the current time in dateFormat's pattern when the first page loads and on each
	 * refresh. loadMoreInBackground then passes it as the date argument.
	 */
	private String bestTime = null;

	/**
	 * When this is non-null and reports an upload in progress, the text-post button shows its
	 * progress dialog instead of opening another composer.
	 */
	private FriendCircleMultiPost post = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings({})
		@Override
		public void handleMessage(Message msg) {
			// A first page replaces the whole list. The adapter is cleared before the new rows are
			// added, so a refresh never shows duplicates.
			if (msg.arg1 == MSG_GET_FRIENDCIRCLEINFO) {

				friendCircleListViewAdapter.clear();
				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();// 停止刷新和加载更多
				refustOrMore = false;// 可以获取下一页的内容
			}
			// Appending leaves refustOrMore as it is, because only first-page loads set that flag.
			if (msg.arg1 == MSG_GET_FRIENDCIRCLEINFO_MORE) {// 下一页的信息

				initXListData(msg.obj);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
			}
			if (msg.arg1 == MSG_SEND_FRIENDCIRCLEINFO) {// 发送说说

				// A send message whose obj equals "delete" reports a deletion.
				// SendRequestToPssThread sends obj as null, so its messages always show the
				// publish toast.
				if (msg.obj != null && msg.obj.equals("delete")) {
					CommonTools
							.showShortToast(IReleaseFriendCircleActivity.this, "删除成功");
				} else {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this,
							"发布说说成功");
				}
			}
			if (msg.arg1 == MORELAST) {

				onLoad();
				refustOrMore = false;
			}
			// Only SendRequestToPssThread's failure callback sends this code; load failures use
			// MORELAST instead.
			if (msg.arg1 == MSG_ERROR) {

				CommonTools.showShortToast(IReleaseFriendCircleActivity.this,
						"发送失败！");

			}
		}
	};

	public IReleaseFriendCircleActivity() {
		super(R.layout.activity_friendcircle);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and returns true, so the base class never sees it. Every other
		// key goes to super.onKeyUp.
		boolean onKeyUp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			onKeyUp = true;
		}else
		onKeyUp = super.onKeyUp(keyCode, event);
		return onKeyUp;
	}
	@Override
	protected void initViews() {

		// 获取列表名-相对老师的，小朋友列表里带过来，老师列表里不带过来；类型-用于链接PSS的传参；当前登录者id-用于链接PSS的传参
		name = getIntent().getStringExtra("name");
		// These extras are read once and reused as the sender and tag parameters of every list
		// query. If an extra is absent, the field stays null.
		sender = getIntent().getStringExtra("sender");
		type = getIntent().getStringExtra("type");

		// The three voice icons are decoded once here, handed to the adapter through the
		// VoiceBitmaps getters, and recycled in onDestroy.
		voiceBitmap = BitmapFactory.decodeResource(IReleaseFriendCircleActivity.this
				.getResources(), R.drawable.audio_voice);// 背景图片
		voiceBitmap1 = BitmapFactory.decodeResource(IReleaseFriendCircleActivity.this
				.getResources(), R.drawable.audio_voice1);// 播放状态图片
		voiceBitmap2 = BitmapFactory.decodeResource(IReleaseFriendCircleActivity.this
				.getResources(), R.drawable.audio_voice2);// 图片
		listView = findViewById(R.id.listView);
		layMessage = findViewById(R.id.layMessage);
		layVideo = findViewById(R.id.layVideo);
		layAddChoice = findViewById(R.id.layAddChoice);
		layNewmail = findViewById(R.id.layNewmail);

		// The hidden half-circle toggles the publish choices. Touching the list always hides them
		// again.
		layNewmail.setVisibility(View.INVISIBLE);// 刚开始是隐藏的，点上面的加好之后出现。
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layAddChoice.isShown())// 如果显示－－就是隐藏
				{
					layAddChoice.setVisibility(View.GONE);
				} else// 否则就是显示
				{
					layAddChoice.setVisibility(View.VISIBLE);
				}
			}
		});

		// 点击文字写说说按钮
		layMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layAddChoice.setVisibility(View.GONE);
				// The progress dialog appears only when a first-page load is still running and the
				// upload object reports that it is uploading. In every other case the text
				// composer opens.
				if (refustOrMore && post != null
						&& post.isStartUpdownImage()) {
					post.showProgressDialog(true);
				} else {
					// 启动新的Intent
					Intent intent = new Intent(IReleaseFriendCircleActivity.this,
							AddCircleInfoActivity.class);
					startActivityForResult(intent,
							INTENT_ADD_FRINEDCIRCLEINFO);
				}
			}
		});

		// 点击录制按钮
		layVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layAddChoice.setVisibility(View.GONE);
				// 启动新的Intent
				Intent intent = new Intent(IReleaseFriendCircleActivity.this,
						AddRecordActivity.class);
				startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
			}
		});

		// title上显示是哪个名字老师的圈子进去
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText(name);
		tvTitle.getPaint().setFakeBoldText(true);

		// 显示当前时间之前的
		bestTime = dateFormat.format(new Date());

		// The initial load asks for startpage "0", so its reply goes to the replace branch of
		// mHandler.
		getHttpResponse("0", "10", "0", true); // 获取说说数据的第一页

		// The adapter receives mHandler and baseApplication along with this activity as the
		// VoiceBitmaps source.
		friendCircleListViewAdapter = new IReleaseFriendCircleListViewAdapter(
				IReleaseFriendCircleActivity.this,
				R.layout.activity_friend_circle_listview_item, this,
				baseApplication, mHandler);

		// 为listView添加adpater
		listView.setAdapter(friendCircleListViewAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// 快速滑动的时候暂停加载图片
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));

		// 触摸圈子的时候，把发布选项隐藏
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Returning false still lets the list handle the touch, so scrolling and
				// pull-to-refresh keep working while the choices are hidden.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					layAddChoice.setVisibility(View.GONE);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layAddChoice.setVisibility(View.GONE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}

				return false;
			}
		});

	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 把json数据解析到listView
	 * 
	 * @param obj
	 *            说说数据列表
	 */
	@SuppressWarnings({ "unchecked" })
	public void initXListData(Object obj) {
		// obj must be a List of Maps. Each map becomes one entity appended to the end of the
		// adapter. The adapter is not notified here; both callers in mHandler call
		// notifyDataSetChanged afterwards.
		List<Map<String, Object>> datas = (List<Map<String, Object>>) obj;
		List<FriendCircleEntity> lsInitFriendCircleEntity = new ArrayList<FriendCircleEntity>();

		for (int i = 0; i < datas.size(); i++) {// 最外层：全部的说说
			FriendCircleEntity friendCircleEntity = new FriendCircleEntity();// 每一个圈子对象
			String exchangeId = (String) datas.get(i).get("exchange_id");
			friendCircleEntity.setExchangeId(exchangeId);
			// 头像
			if (!StringUtils.isEmpty((String) datas.get(i).get("exchange_imghead"))) {
				friendCircleEntity.setHeadUrl((String) datas.get(i)
						.get("exchange_imghead"));
			}
			friendCircleEntity.setName((String) datas.get(i).get("exchange_nickname"));//老师昵称
			friendCircleEntity.setChildname((String) datas.get(i).get("sender_exp"));//小朋友昵称
			friendCircleEntity.setSender((String) datas.get(i).get("exchange_sender"));//说说发送者-老师id
			friendCircleEntity.setContent((String) datas.get(i).get("exchange_content"));//说说内容

			// The send time must be present as a Long, because it is unboxed into new Date(long).
			Long sendTime = (Long) datas.get(i).get("exchange_sendtime");
			friendCircleEntity.setDate(new Date(sendTime));//说说发送的时间
			friendCircleEntity.setExchangeId((String) datas.get(i).get("exchange_id"));//说说id
			friendCircleEntity.setMyself((Boolean) datas.get(i).get("exchange_isMyself"));//说说是不是老师自己

			// 刚开始初始化是没人点赞的
			friendCircleEntity.setAgree(false);

			// This stays null when a post has no comment or like entries. If a post has only
			// comments, it becomes an empty list instead.
			List<String> agreeShow = null; // 赞列表
			List<Map<String, Object>> lsComentOrResouce = (List<Map<String, Object>>) datas
					.get(i).get("circle_exchangecomment");// 内部数据:评论和点赞

			// An entry whose content is exactly "点赞" is a like; every other entry is a comment. A
			// like whose sender nickname is "0" belongs to the current user, so the nickname comes
			// from baseApplication and agree is set to true. Example: a like from "0", a like from
			// "A" and one comment give agreeShow [own nickname, "A"], one comment and agree true.
			if (lsComentOrResouce.size() != 0) {
				List<FriendCircleCommentEntity> comments = new ArrayList<FriendCircleCommentEntity>();
				agreeShow = new ArrayList<String>();
				for (int j = 0; j < lsComentOrResouce.size(); j++) {

					// 点赞
					if (lsComentOrResouce.get(j).get(
							"exchange_comment_content").equals("点赞")) {

						// 说明点赞者是你自己，我们就把自己本身的昵称从baseApplaction里面拿出来
						if (lsComentOrResouce.get(j).get(
								"exchange_comment_sender_nickname").equals(
								"0")) {
							agreeShow.add(baseApplication.getUserNickName());
							friendCircleEntity.setAgree(true);

						} else {// 说明点赞者不是你自己，是别人
							agreeShow
									.add((String) lsComentOrResouce.get(j).get(
											"exchange_comment_sender_nickname"));
						}
					} else {
						// 评论的内容赋值
						FriendCircleCommentEntity commentEntity = new FriendCircleCommentEntity();
						// 评论id
						commentEntity
								.setId((String) lsComentOrResouce.get(j).get(
										"exchange_comment_id"));
						// 评论内容
						commentEntity.setContext((String) lsComentOrResouce
								.get(j).get("exchange_comment_content"));

						commentEntity
								.setSendername((String) lsComentOrResouce.get(
										j).get("exchange_comment_sendername")); // 发布评论者的名字
						commentEntity
								.setSendtime(new Date(
										(Long) lsComentOrResouce
												.get(j)
												.get(
														"exchange_comment_sendtime")));
						commentEntity.setExchangeid((String) lsComentOrResouce
								.get(j).get("exchange_id"));
						// 发布者和接收者以及说说内容这四个参数供查询是否“是谁对谁说的什么内容”的删除权限
						commentEntity.setSender((String) lsComentOrResouce.get(j)
								.get("exchange_comment_sender"));

						commentEntity.setReceiver((String) lsComentOrResouce
								.get(j).get("exchange_comment_receiver"));

						commentEntity
								.setReceivername((String) lsComentOrResouce.get(j)
										.get("exchange_comment_receivername"));

						commentEntity.setType((String) lsComentOrResouce.get(j)
								.get("exchange_comment_type"));

						comments.add(commentEntity);
					}
				}
				// 是否有评论数据
				if (comments.size() > 0) {
					friendCircleEntity.setListComment(comments);
				}
			}

			// Each resource is sorted by the text after its last dot, compared case-sensitively.
			// For example, "x/a.b.mp3" splits into [x/a, b, mp3] and counts as audio. "mp4" counts
			// as a video, and a later mp4 overwrites an earlier one. Anything else, including a
			// path with no dot or an "MP3" suffix, is treated as an image.
			List<Map<String, String>> lsResouce = (List<Map<String, String>>) datas
					.get(i).get("circle_resource"); // 内部数据:图片、音频、视频

			if (lsResouce.size() != 0) {
				// 每个说说的
				ArrayList<String> urls = new ArrayList<String>();
				List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
				for (int n = 0; n < lsResouce.size(); n++) {

					String resPath = lsResouce.get(n).get("resouce_url");
					if (!StringUtils.isEmpty(resPath)) {
						String[] resPathParts = resPath.split("[.]");
						// 录音信息
						if (resPathParts[resPathParts.length - 1]
								.equals("mp3")) {
							HashMap<String, String> mapItemAudio = new HashMap<String, String>();
							mapItemAudio.put("audioPath",
									PssUrlConstants.DOWNLOAD_IMG
											+ lsResouce.get(n).get("resouce_url"));
							audioList.add(mapItemAudio);
						} else if (resPathParts[resPathParts.length - 1]
								.equals("mp4")) {// 集合里面的视频
							// 集合Vdieo---》第一个是视频路径URL,第二个是视频的缩略图
							friendCircleEntity
									.setVideoUrl(Constants.DOWNLOAD_VIDEO
											+ lsResouce.get(n).get("resouce_url"));
							// 视频缩略图
							if (!StringUtils.isEmpty(lsResouce.get(n).get(
									"resouce_img"))) {
								friendCircleEntity
										.setIndexVideo(Constants.DOWNLOAD_VIDEO
												+ lsResouce.get(n).get(
														"resouce_img"));
							}
						} else {
							// 添加进去url
							urls.add(PssUrlConstants.DOWNLOAD_IMG
									+ lsResouce.get(n).get("resouce_url"));
						}
					}

				}
				// With no image entries, imageUrls is set to null rather than to an empty list.
				if (urls.size() != 0) {
					friendCircleEntity.setImageUrls(urls);
				} else {
					friendCircleEntity.setImageUrls(null);
				}

				if (audioList.size() != 0) { // 现在拿到每个说说的音频信息
					friendCircleEntity.setAudios(audioList);
				}
			}

			friendCircleEntity.setAgreeShow(agreeShow);// 点赞信息

			// 添加model
			friendCircleListViewAdapter.addModel(friendCircleEntity);

			lsInitFriendCircleEntity.add(friendCircleEntity);
		}
		
	}

	@Override
	public void onRefresh() {
		Log.d("xlistview", "onrefresh");

		// If a first-page load is already in flight, the spinner is just stopped and no second
		// request is sent.
		if (!refustOrMore) {// 每个说说不加载了
			refustOrMore = true;
			refreshListViewInBackground();
		} else {// 加载正在进行了
			onLoad();
		}

	}

	@UiThread
	void refreshListViewInBackground() {
		// The adapter is emptied and page reset before the request, so the list shows nothing
		// until the first page arrives. The handler clears it again when the reply comes.
		friendCircleListViewAdapter.clear();
		page = 0;

		// 显示当前时间之前的
		bestTime = dateFormat.format(new Date());

		getHttpResponse("0", "10", "0", true); // 获取朋友圈数据的第一页
	}

	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		// The page number is sent as text together with bestTime. A reply with startpage "0",
		// which happens when this runs before any page has succeeded, takes the replace branch.
		getHttpResponse(page + "", "10", bestTime, true);
	}

	private void onLoad() {
		// Both indicators are stopped, because this runs after refresh, load-more and failure
		// messages alike.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * 启动AddCircleInfoActivity.java返回到该界面的数据处理
	 */

	@SuppressWarnings({})
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results from the two composer screens are handled here. Cancelled
		// results are ignored.
		if (requestCode == INTENT_ADD_FRINEDCIRCLEINFO
				&& Activity.RESULT_OK == resultCode) {
			// The composers publish the post themselves and hand back no extras; the first page
			// is loaded again to show it.
			if (data == null || data.getExtras() == null) {
				onRefresh();
				return;
			}
			try {

				sayContent = ""; // 说说内容
				// A missing extra throws inside the try block and shows the network-failure toast.
				// No request is sent in that case.
				ArrayList<String> selectPathImg = data.getExtras()
						.getStringArrayList("imgFiles");
				ArrayList<String> selectPathAudio = data.getExtras()
						.getStringArrayList("audioFiles");

				ArrayList<String> videoPathAudio = data.getExtras()
						.getStringArrayList("videoFiles");

				ArrayList<String> resLists = new ArrayList<String>();

				if (selectPathImg != null) {
					resLists.addAll(selectPathImg);
				}

				if (selectPathAudio != null) {
					resLists.addAll(selectPathAudio);
				}

				if (videoPathAudio != null) {
					resLists.addAll(videoPathAudio);
				}

				sayContent = data.getExtras().getString("content");

				// 把发布的说说显示在顶部
				setFriendCircleInfoToTop(sayContent, selectPathImg,
						selectPathAudio, videoPathAudio);

				Map<String, Object> dataMap = new HashMap<String, Object>();

				dataMap.put("s_id", BaseApplication.getSessionId());
				dataMap.put("content", sayContent);

				post.executeOnExecutor(Executors.newCachedThreadPool(),
						new String[] {});

			} catch (Exception e) {
				Log.e("FriendCircleActivity", e.getMessage());

				CommonTools.showShortToast(IReleaseFriendCircleActivity.this,
						"发布说说失败，请检查网络");
			}
		}
	}

	/**
	 * startpage decides how the reply is handled: "0" replaces the list and any other value
	 * appends to it. flag is passed straight to GenericResponseHandler.
	 */
	public void getHttpResponse(String startpage, String count, String date,
			boolean flag) {
		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("gcid", "");

		// 起始页
		params.add("startpage", startpage);
		// 取数的行数
		params.add("count", count);
		// 当前登录者id-用于链接PSS的传参
		params.add("sender", sender); // 老师
		params.add("ouid", BaseApplication.getOuId()); // 机构id
		params.add("accid", baseApplication.getAccountId());
		params.add("apptype", "MAAP");
		params.add("tag", type);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {

						Message msg = new Message();

						// startpage is captured by the callback, so each reply is routed by the
						// request that produced it, not by the current value of page.
						if (startpage.equals("0")) {
							msg.arg1 = MSG_GET_FRIENDCIRCLEINFO;
						} else {// 下拉即加载更多
							msg.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
						}
						msg.obj = data.getConcreteDataObject();// 解析的list数组

						mHandler.sendMessage(msg);

						// page is incremented after the message has been queued. The handler
						// therefore sees the old rows but the next request uses the new index.
						page++;
					}

					@Override
					public void onFailure(String error, String message) {
						// The server text meaning "nothing found" is taken as the end of the list
						// and shows the "loaded all" toast. Any other failure shows the generic
						// toast. Both cases send MORELAST so the spinners stop.
						if (message.equals("未找到要查询的信息。")) {
							CommonTools.showShortToast(
									IReleaseFriendCircleActivity.this, "已经加载最多");
						} else
							CommonTools.showShortToast(
									IReleaseFriendCircleActivity.this,
									"获取数据失败\n请不要担心，重新进入就可以了");

						Message msg = new Message();
						msg.arg1 = MORELAST;
						mHandler.sendMessage(msg);
					}
				}, flag);

		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDNME, params,
				responseHandler);

	}

	/**
	 * 将发布的说说显示在Top
	 * 
	 * @param content
	 * @param topPath
	 * @param audioPath
	 * @param videoPathAudio
	 */
	public void setFriendCircleInfoToTop(String content,
			List<String> topPath, List<String> audioPath,
			List<String> videoPathAudio) {
		// The top entry is built from the current user's nickname and head image and is stamped
		// with the current time.
		FriendCircleEntity entity = new FriendCircleEntity();
		entity.setName(baseApplication.getUserNickName());
		entity.setDate(new Date());
		entity.setContent(content);

		if (topPath == null || topPath.size() == 0) {
			entity.setImageUrls(null);
		} else {

			ArrayList<String> lsd = new ArrayList<String>();
			for (String strTopPath : topPath) {
				lsd.add("file://" + strTopPath);
			}
			entity.setImageUrls(lsd);
		}

		// 发布的说说内容中包含一个视频
		if (videoPathAudio != null && videoPathAudio.size() == 2) {
			entity.setVideoUrl("file://" + videoPathAudio.get(0));
			entity.setIndexVideo("file://" + videoPathAudio.get(1));
		}

		if (audioPath == null || audioPath.size() == 0) {
		} else {// 把音频显示出来

			List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
			for (String audioString : audioPath) {

				HashMap<String, String> audioMap = new HashMap<String, String>();

				audioMap.put("audioPath", audioString);
				audioList.add(audioMap);
			}
			entity.setAudios(audioList);
		}

		// 调节用户头像的显示方法
		if (!StringUtils.isEmpty(baseApplication.getUserHeadImg())) {
			entity.setHeadUrl(baseApplication.getUserHeadImg());
		} else {
			entity.setHeadUrl(null);
		}

		// This marks the entry as a locally created post, as distinct from the rows parsed from
		// the server.
		entity.setNewInfoAndNotSave(true);

		// 把显示发布好的说说显示到Top
		friendCircleListViewAdapter.addModel(entity, true);
		friendCircleListViewAdapter.notifyDataSetChanged();
	}

	public void onBackBtn(View v) {
		this.finish();
	}
	
	/**
	 * These three getters implement VoiceBitmaps for the adapter. After onDestroy they return
	 * null.
	 */
	public Bitmap getVoiceBitmap() {
		return voiceBitmap;
	}

	public Bitmap getVoiceBitmap1() {
		return voiceBitmap1;
	}

	public Bitmap getVoiceBitmap2() {
		return voiceBitmap2;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled and then set to null, so nothing keeps using a recycled bitmap
		// through these fields.
		voiceBitmap.recycle();
		voiceBitmap = null;
		voiceBitmap1.recycle();
		voiceBitmap1 = null;
		voiceBitmap2.recycle();
		voiceBitmap2 = null;
	}


	/**
	 * 启动一个新的线程发送说说数据
	 * 
	 */
	class SendRequestToPssThread extends Thread {

		/**
		 * These fields are captured at construction and copied into the request parameters when
		 * the thread runs.
		 */
		private String content;
		private String urls;
		private String sid;
		private String gcId;
		private Activity activity;

		public SendRequestToPssThread(String content, String urls, String sid,
				String gcId, Activity activity) {
			this.content = content;
			this.urls = urls;
			this.sid = sid;
			this.gcId = gcId;
			this.activity = activity;
		}

		@Override
		public void run() {
			// run only builds the parameters and starts an asynchronous post; the reply comes back
			// through the handler below.
			RequestParams params = new RequestParams();
			params.add("s_id", sid);
			params.add("gc_id", gcId);

			params.add("content", content);
			params.add("urls", urls);

			GenericResponseHandler responseHandler = new GenericResponseHandler(
					activity, new LoadDatahandler() {
						@Override
						public void onSuccess(PssGenericResponse data) {
							// On success, obj stays null, so mHandler shows the publish toast. On
							// failure, MSG_ERROR shows the send-failed toast.
							Message msg = new Message();
							msg.arg1 = MSG_SEND_FRIENDCIRCLEINFO;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(String error, String message) {
							Message msg = new Message();
							msg.arg1 = MSG_ERROR;
							mHandler.sendMessage(msg);

						}
					}, false);

			// The add-post endpoint receives the session id, the gc_id, the text and the joined
			// urls string, with no further processing.
			HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN, params,
					responseHandler);
		}
	}

}
