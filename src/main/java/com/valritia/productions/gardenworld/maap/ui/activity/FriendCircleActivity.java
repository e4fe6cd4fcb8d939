/*
 * Shows the class circle feed as a pull-to-refresh, load-more list and opens the text or recording
 * composer from it. getHttpResponse posts a paged query, and its callback hands the result to
 * mHandler as a Message whose arg1 picks the branch. On the main thread, initXListData turns the
 * server maps into entities for the adapter. page counts successful loads and bestTime fixes the
 * cutoff for later pages; a refresh or a return from either composer resets both, a class choice
 * resets page. The voice bitmaps are lent to the adapter until onDestroy recycles them.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.entity.StatisticsInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.FriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FilterClassPopWindows;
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

import org.androidannotations.annotations.UiThread;

/**
 * 朋友圈Activity
 * 
 * @packagename com.valritia.productions.gardenworld.maap.ui.activity
 */
@SuppressLint("SimpleDateFormat")
public class FriendCircleActivity extends BaseActivity implements XListView.IXListViewListener, FriendCircleListViewAdapter.VoiceBitmaps
{
    private XListView listView;
    private LinearLayout layMessage, layVideo, layNewmail,layAddChoice;
    private FriendCircleListViewAdapter friendCircleListViewAdapter;
    /**
     * Values of Message.arg1 read by mHandler; codes 6 (class list ready) and 7 (class query
     * failed) are written as plain numbers in filterClass and the handler.
     */
    private static final int MSG_GET_FRIENDCIRCLEINFO = 1;
    private static final int MSG_GET_FRIENDCIRCLEINFO_MORE = 2;
    private static final int MSG_SEND_FRIENDCIRCLEINFO = 4;
    private static final int MSG_ERROR = -1;
    private static final int MORELAST = 5;
    /**
     * Starts true and is true again while a refresh is pending; onRefresh starts a new refresh
     * only when it is false, and mHandler clears it after a first-page result or any failed feed
     * query, while a successful load-more leaves it as it is.
     */
    private boolean refustOrMore = true;// true为刷新false为加载更多
    /**
     * Next start page for load-more; each successful feed response adds one, so after the first
     * page loads it is 1 and the next load-more sends "1".
     */
    private int page = 0;
    /**
     * Request code shared by the text composer and the recording screen; onActivityResult reloads
     * the feed on it.
     */
    private static final int INTENT_ADD_FRINEDCIRCLEINFO = 2;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Sent as newTime only for pages after the first; every first-page request sends "0" instead.
     */
    private String bestTime = null;// 记住这一时刻，以后都请求这一时刻之前的数据
    private String sayContent;
    private Bitmap voiceBitmap;
    private Bitmap voiceBitmap1;
    private Bitmap voiceBitmap2;
    private TextView tvTitle;
    private FriendCircleMultiPost post = null;

    /**
     * Each Message from the feed callbacks, the post thread or the class-query thread is queued
     * here and handled on the main thread, so every branch may touch views; the adapter is also
     * given this handler in initViews.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.arg1 == MSG_GET_FRIENDCIRCLEINFO)
            {

                // A first-page result replaces the rows: without the clear the new page would be
                // appended after the old ones.
                friendCircleListViewAdapter.clear();
                initXListData(msg.obj);
                friendCircleListViewAdapter.notifyDataSetChanged();

                // Stops both pull indicators and marks the refresh as finished so the next
                // pull-down may start another.
                onLoad();
                refustOrMore = false;
            }
            if (msg.arg1 == MSG_GET_FRIENDCIRCLEINFO_MORE)
            {
                // Load-more appends to the rows already shown, without clearing.
                initXListData(msg.obj);
                friendCircleListViewAdapter.notifyDataSetChanged();
                onLoad();
            }
            if (msg.arg1 == MSG_SEND_FRIENDCIRCLEINFO)
            {
                // An obj of "delete" marks a removal; SendRequestToPssThread sends no obj, so a
                // new post takes the publish toast.
                if (msg.obj != null && msg.obj.equals("delete"))
                {
                    CommonTools.showShortToast(FriendCircleActivity.this, "删除成功");
                }
                else
                {
                    CommonTools.showShortToast(FriendCircleActivity.this, "发布说说成功");
                }

            }

            // Sent after any failed feed query: the indicators stop and a new refresh is allowed,
            // the failure toast having already been shown in onFailure.
            if (msg.arg1 == MORELAST)
            {
                onLoad();
                refustOrMore = false;
            }

            // From here the checks on -1, 6 and 7 form a single if/else chain, while the branches
            // above are separate ifs.
            if (msg.arg1 == MSG_ERROR)
            {
                CommonTools.showShortToast(FriendCircleActivity.this, "发送失败！");
            }
            else if (msg.arg1 == 6)
            {
                // A screen left while its classes were fetched gets no popup.
                if (isFinishing())
                {
                    return;
                }
                // The BindList is turned into text by string concatenation and parsed as a JSON
                // array of StatisticsInfo; the popup rows follow this list's order, so the clicked
                // position indexes it directly.
                final ArrayList<StatisticsInfo> list = new ArrayList<StatisticsInfo>(JSONArray.parseArray("" + msg.obj,
                        StatisticsInfo.class));
                FilterClassPopWindows pop = new FilterClassPopWindows(FriendCircleActivity.this, list);
                pop.setFilterClassOnClickListener(new FilterClassPopWindows.FilterClassPopWindowsListener()
                {
                    @Override
                    public void FilterOnclick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Picking a class resets page and asks for the first page of that class;
                        // start page "0" makes the result clear the list, and bestTime keeps its
                        // earlier value.
                        gc_id = list.get(position).getGc_id();
                        page = 0;
                        getHttpResponse("0", "10", "0", true, gc_id);
                    }

                    @Override
                    public void qunClick()
                    {
                        // Clears the chosen class, so later refreshes and load more stay on all classes.
                        gc_id = "";
                        page = 0;
                        getHttpResponse("0", "10", "0", true, gc_id);
                    }
                });
                // The title view only supplies the window for the popup, which is centred on the
                // screen.
                pop.showAtLocation((View) findViewById(R.id.tvTitle), Gravity.CENTER, 0, 0);
            }
            else if (msg.arg1 == 7)
            {
                // Shows the exception message caught in the class query.
                CommonTools.showShortToast(FriendCircleActivity.this, (String) msg.obj);
            }

        }
    };
    private TextView tv_class;
    private String gc_id = "";

    public FriendCircleActivity()
    {
        super(R.layout.activity_friendcircle);
    }

    @Override
    protected void initViews()
    {
        // 初始化图片资源
        voiceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice);
        voiceBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice1);
        voiceBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.audio_voice2);

        listView = findViewById(R.id.listView);
        layMessage = findViewById(R.id.layMessage);
        layVideo = findViewById(R.id.layVideo);
        layAddChoice = findViewById(R.id.layAddChoice);
        layNewmail = findViewById(R.id.layNewmail);

        tv_class = findViewById(R.id.tv_class);

        tv_class.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Fetches the classes on a background thread; the popup opens only when code 6
                // arrives.
                filterClass();

            }
        });

        layNewmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The add button toggles the choice panel that holds the message and video
                // entries.
                if (layAddChoice.isShown()) {
                    layAddChoice.setVisibility(View.GONE);
                }else {
                    layAddChoice.setVisibility(View.VISIBLE);
                }
            }
        });

        layMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each entry hides the panel before acting on the tap.
                layAddChoice.setVisibility(View.GONE);
                // With a refresh pending and a multi-post upload under way, the upload's progress
                // dialog is shown again instead of opening a second composer.
                if(refustOrMore && post != null && post.isStartUpdownImage()){
                    post.showProgressDialog(true);
                    return;
                }
                Intent intent = new Intent(FriendCircleActivity.this, AddCircleInfoActivity.class);
                // The return lands in onActivityResult under the shared request code, which
                // reloads the feed.
                startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
            }
        });

        layVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                layAddChoice.setVisibility(View.GONE);
                Intent intent = new Intent(FriendCircleActivity.this, AddRecordActivity.class);
                startActivityForResult(intent, INTENT_ADD_FRINEDCIRCLEINFO);
            }
        });
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("班级圈");
        tvTitle.getPaint().setFakeBoldText(true);
        // 给listView添加List值
        bestTime = dateFormat.format(new Date());
        // The post is asynchronous and mHandler handles its result on the main thread only after
        // initViews returns, by which time the adapter created below exists.
        getHttpResponse("0", "10", "0", true, gc_id);
        // The activity is passed as the VoiceBitmaps source, so the three bitmaps above are
        // decoded before the adapter can draw an audio row.
        friendCircleListViewAdapter = new FriendCircleListViewAdapter(this, R.layout.activity_friend_circle_listview_item, this,
                baseApplication, mHandler);
        listView.setAdapter(friendCircleListViewAdapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Image loading goes on while the list scrolls and pauses only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        // Any press or drag on the list hides the choice panel; returning false leaves scrolling
        // and item clicks to the list itself.
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    layAddChoice.setVisibility(View.GONE);
                }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    layAddChoice.setVisibility(View.GONE);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                }
                return false;
            }
        });
    }

    @Override
    protected void initEvents()
    {

    }

    /**
     * Turns one page of server rows, a List of Map, into FriendCircleEntity objects added straight
     * to the adapter, so the caller must notify the adapter afterwards. Each row must carry
     * exchange_sendtime as a Long and circle_exchangecomment and circle_resource as lists,
     * possibly empty, or the casts and size calls throw.
     */
    public void initXListData(Object obj)
    {
        // 给listView添加List值
        List<FriendCircleEntity> lsInitFriendCircleEntity = new ArrayList<FriendCircleEntity>();

        List<Map<String, Object>> datas = (List<Map<String, Object>>) obj;
        for (int i = 0; i < datas.size(); i++)
        {
            FriendCircleEntity friendCircleEntity = new FriendCircleEntity();
            String exchangeId = (String) datas.get(i).get("exchange_id");

            // 交流ID
            friendCircleEntity.setExchangeId(exchangeId);
            // 头像
            if (!StringUtils.isEmpty((String) datas.get(i).get("exchange_imghead")))
            {
                friendCircleEntity.setHeadUrl((String) datas.get(i).get("exchange_imghead"));
            }
            // 姓名
            friendCircleEntity.setName((String) datas.get(i).get("exchange_nickname"));
            // 是家长还是老师
            friendCircleEntity.setChildname((String) datas.get(i).get("sender_exp"));
            // 表示发布者
            friendCircleEntity.setSender((String) datas.get(i).get("exchange_sender"));
            // 发送类型
            friendCircleEntity.setType((String) datas.get(i).get("exchange_sendtype"));
            // 内容
            friendCircleEntity.setContent((String) datas.get(i).get("exchange_content"));
            // 时间
            Long sendTime_ = (Long) datas.get(i).get("exchange_sendtime");
            // new Date takes milliseconds since the epoch; a missing send time cannot be unboxed
            // and throws.
            friendCircleEntity.setDate(new Date(sendTime_));
            // 交流ID
            friendCircleEntity.setExchangeId((String) datas.get(i).get("exchange_id"));
            // 是否是自己
            friendCircleEntity.setMyself((Boolean) datas.get(i).get("exchange_isMyself"));
            // 默认设置为false
            friendCircleEntity.setAgree(false);
            // 点赞的人的集合
            List<String> agreeShow = null;
            // 接送评论
            List<Map<String, Object>> lsComment = (List<Map<String, Object>>) datas.get(i).get("circle_exchangecomment");
            if (lsComment.size() != 0)
            {

                List<FriendCircleCommentEntity> comments = new ArrayList<FriendCircleCommentEntity>();

                agreeShow = new ArrayList<String>();

                for (int j = 0; j < lsComment.size(); j++)
                {
                    // 判断是不是点赞
                    if (lsComment.get(j).get("exchange_comment_content").equals("点赞"))
                    {
                        // !!判断评论人是否是自己，并且附上
                        if (lsComment.get(j).get("exchange_comment_sender_nickname").equals("0"))
                        {
                            agreeShow.add(baseApplication.getUserNickName());
                            friendCircleEntity.setAgree(true);
                        }
                        else
                        {
                            // 存入点赞的人
                            agreeShow.add((String) lsComment.get(j).get("exchange_comment_sender_nickname"));
                        }
                    }
                    else
                    {
                        // 把要评论存入集合
                        FriendCircleCommentEntity commentEntity = new FriendCircleCommentEntity();
                        // 评论ID
                        commentEntity.setId((String) lsComment.get(j).get("exchange_comment_id"));
                        // 评论的内容
                        commentEntity.setContext((String) lsComment.get(j).get("exchange_comment_content"));
                        // 评论者的名字
                        commentEntity.setSendername((String) lsComment.get(j).get("exchange_comment_sendername"));
                        // 发布时间
                        commentEntity.setSendtime(new Date((Long) lsComment.get(j).get("exchange_comment_sendtime")));
                        // 评论所属的条目ID
                        commentEntity.setExchangeid((String) lsComment.get(j).get("exchange_id"));
                        // 发布评论的人
                        commentEntity.setSender((String) lsComment.get(j).get("exchange_comment_sender"));
                        // 回复谁
                        commentEntity.setReceiver((String) lsComment.get(j).get("exchange_comment_receiver"));
                        // 回复者的名字
                        commentEntity.setReceivername((String) lsComment.get(j).get("exchange_comment_receivername"));
                        // 类型
                        commentEntity.setType((String) lsComment.get(j).get("exchange_comment_type"));
                        // 添加入集合
                        comments.add(commentEntity);
                    }
                }
                // 添加入实体
                if (comments.size() > 0)
                {
                    // Only rows with at least one real comment get a comment list; a row with
                    // likes alone leaves the entity's default.
                    friendCircleEntity.setListComment(comments);
                }

            }
            // 获取图像
            List<Map<String, String>> lsResouce = (List<Map<String, String>>) datas.get(i).get("circle_resource");
            // Each resource is sorted by the text after its last dot: "a/b.c.mp3" splits into a/b,
            // c and mp3 and is audio, mp4 is video, and anything else, a path with no dot
            // included, is an image.
            if (lsResouce.size() != 0)
            {
                // 图像底地址
                ArrayList<String> urls = new ArrayList<String>();
                // 语音
                List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
                for (int n = 0; n < lsResouce.size(); n++)
                {

                    String resPathString_ = lsResouce.get(n).get("resouce_url");
                    if (!StringUtils.isEmpty(resPathString_))
                    {
                        String[] resPathSplit_ = resPathString_.split("[.]");
                        if (resPathSplit_[resPathSplit_.length - 1].equals("mp3"))
                        {

                            HashMap<String, String> mapItemAudio = new HashMap<String, String>();
                            // Audio paths take the image download base, not the video one.
                            mapItemAudio.put("audioPath", PssUrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get("resouce_url"));

                            audioList.add(mapItemAudio);
                        }
                        else if (resPathSplit_[resPathSplit_.length - 1].equals("mp4"))
                        {// 视频

                            // An entity holds one video: a later mp4 in the same row replaces the
                            // URL, and its thumbnail too when it has one.
                            friendCircleEntity.setVideoUrl(Constants.DOWNLOAD_VIDEO + lsResouce.get(n).get("resouce_url"));
                            if (!StringUtils.isEmpty(lsResouce.get(n).get("resouce_img")))
                            {
                                friendCircleEntity.setIndexVideo(Constants.DOWNLOAD_VIDEO + lsResouce.get(n).get("resouce_img"));
                            }

                        }
                        else
                        {
                            // 添加图像到实体去
                            urls.add(PssUrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get("resouce_url"));
                        }
                    }
                }
                // With no images the URL list is set to null, not left empty; audio is set only
                // when at least one mp3 was found.
                if (!(urls.size() == 0))
                {
                    friendCircleEntity.setImageUrls(urls);
                }
                else
                {
                    friendCircleEntity.setImageUrls(null);
                }
                if (!(audioList.size() == 0))
                {
                    friendCircleEntity.setAudios(audioList);
                }
            }
            // 添加完赞集合
            friendCircleEntity.setAgreeShow(agreeShow);
            // Rows are added in server order; a refresh has already cleared the adapter, while
            // load-more appends.
            friendCircleListViewAdapter.addModel(friendCircleEntity);
            lsInitFriendCircleEntity.add(friendCircleEntity);

        }
    }

    /**
     * Pull-down handler from XListView: starts a reload only when no refresh is pending, otherwise
     * just stops the indicators so the pull does not hang.
     */
    @Override
    public void onRefresh()
    {
        Log.d("xlistview", "onrefresh");
        if (!refustOrMore)
        {
            this.refustOrMore = true;
            refreshListViewInBackground();
        }
        else
        {
            onLoad();
        }
    }

    /**
     * Clears the rows at once, restarts paging and takes a new cutoff before asking for the first
     * page, whose result arrives as code 1.
     */
    @UiThread
    void refreshListViewInBackground()
    {
        friendCircleListViewAdapter.clear();
        page = 0;
        bestTime = dateFormat.format(new Date());
        getHttpResponse("0", "10", "0", true, gc_id);
    }

    /**
     * Pull-up handler; asks for the next page.
     */
    @Override
    public void onLoadMore()
    {
        Log.d("ItemClick", "onloadmore");
        loadMoreInBackground();
    }

    /**
     * Sends page and bestTime so later pages stay before the last refresh. Example: after the
     * first page page is 1, "1" is sent and the result arrives as code 2; if no page has loaded
     * since a reset, page is 0 and the result clears the list like a refresh.
     */
    @UiThread
    void loadMoreInBackground()
    {

        getHttpResponse(page + "", "10", bestTime, true, gc_id);
    }

    /**
     * Ends both pull animations, whichever is running, and labels the last update as just now.
     */
    private void onLoad()
    {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        // Both composer screens start with this request code, so a return from either lands here.
        case INTENT_ADD_FRINEDCIRCLEINFO:
            // Reloads the first page after any return from the composer, whatever the result code,
            // and starts paging again from it.
            page = 0;
            bestTime = dateFormat.format(new Date());
            getHttpResponse("0", "10", "0", true, gc_id);
            break;

        default:
            break;
        }
    }

    /**
     * Posts one feed query; startpage "0" files the result as a refresh (code 1), any other value
     * as load-more (code 2). The gc_id parameter, not the field, goes into the request, and
     * loadingWithText is handed to GenericResponseHandler.
     */
    public void getHttpResponse(final String startpage, final String count, final String newTime, boolean loadingWithText, String gc_id)
    {

        // 开始请求网络
        RequestParams params = new RequestParams();
        // 获取sessionID
        params.add("s_id", BaseApplication.getSessionId());
        params.add("startpage", startpage);
        params.add("count", count);
        params.add("newTime", newTime);
        params.add("gc_id", gc_id);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler()
        {
            @Override
            public void onSuccess(PssGenericResponse data)
            {
                Message msg = new Message();
                // 如果页数是0的话 就是刷新，如果页数打于0 那么就是加载更多
                if (startpage.equals("0"))
                {
                    msg.arg1 = MSG_GET_FRIENDCIRCLEINFO;
                }
                else
                {
                    msg.arg1 = MSG_GET_FRIENDCIRCLEINFO_MORE;
                }
                msg.obj = data.getConcreteDataObject();
                mHandler.sendMessage(msg);
                // Counts every success, the first page included, so page equals the number of
                // pages loaded since the last reset.
                page++;
            }

            @Override
            public void onFailure(String error, String message)
            {
                // This server message means no more rows and is shown as having loaded everything;
                // any other message gets the general failure toast.
                if (message.equals("未找到要查询的信息。"))
                {
                    CommonTools.showShortToast(FriendCircleActivity.this, "已经加载最多");
                }
                else
                {
                    CommonTools.showShortToast(FriendCircleActivity.this, "获取数据失败" + "\n" + "请不要担心，重新进入就可以了");
                }
                Message msg = new Message();
                msg.arg1 = MORELAST;
                mHandler.sendMessage(msg);
            }
        }, loadingWithText);

        // Asynchronous: the method returns before either callback runs.
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CIRCLEFRIEDN, params, responseHandler);
    }

    /**
     * Takes the clicked view, as a layout onClick handler does, and closes the screen.
     */
    public void onBackBtn(View v)
    {
        finish();
    }

    /**
     * 获得语音的图片资源
     */
    public Bitmap getVoiceBitmap()
    {
        return voiceBitmap;
    }

    /**
     * Like getVoiceBitmap, this and getVoiceBitmap2 return the bitmaps decoded in initViews, and
     * null after onDestroy.
     */
    public Bitmap getVoiceBitmap1()
    {
        return voiceBitmap1;
    }

    public Bitmap getVoiceBitmap2()
    {
        return voiceBitmap2;
    }

    /**
     * 发送消息内容到服务器
     * 
     * @packagename com.valritia.productions.gardenworld.maap.ui.activity
     */
    class SendRequestToPssThread extends Thread
    {
        private String content;
        private String urls;
        private String sid;
        private String gcId;
        /**
         * Context for GenericResponseHandler; the results still go to this activity's mHandler.
         */
        private Activity activity;

        public SendRequestToPssThread(String content, String urls, String sid, String gcId, Activity activity)
        {
            this.content = content;
            this.urls = urls;
            this.sid = sid;
            this.gcId = gcId;
            this.activity = activity;

        }

        /**
         * Posts a new entry's text, URLs, session id and class id; success sends code 4 with no
         * obj, which shows the publish toast, and failure sends MSG_ERROR. run only builds the
         * params and starts an async post, so the thread ends at once.
         */
        @Override
        public void run()
        {
            RequestParams params = new RequestParams();
            params.add("s_id", sid);
            params.add("gc_id", gcId);
            params.add("content", content);
            params.add("urls", urls);

            GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler()
            {
                @Override
                public void onSuccess(PssGenericResponse data)
                {
                    Message msg = new Message();
                    msg.arg1 = MSG_SEND_FRIENDCIRCLEINFO;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String error, String message)
                {
                    Message msg = new Message();
                    msg.arg1 = MSG_ERROR;
                    mHandler.sendMessage(msg);
                }
            }, false);

            HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDN, params, responseHandler);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The adapter draws these bitmaps through the getters, so nothing may draw them after this
        // recycle.
        voiceBitmap.recycle();
        voiceBitmap = null;
        voiceBitmap1.recycle();
        voiceBitmap1 = null;
        voiceBitmap2.recycle();
        voiceBitmap2 = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back finishes the screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void filterClass()
    {
        // Queries GradeClass rows with gc_gradua "0", sorted by gc_orderno ascending, on a new
        // thread; the BindList goes to mHandler as code 6 and any exception as code 7 with its
        // message. Each tap starts another thread and, on success, another popup.
        new Thread()
        {
            public void run()
            {
                super.run();
                SqlSorts sqlSorts = new SqlSorts();
                sqlSorts.addAsc("gc_orderno");
                SqlConds conds = new SqlConds();
                conds.add("gc_gradua", "0");
                try
                {
                    BindList info = Webservice.RetrieveBindList("GradeClass", conds, sqlSorts);
                    Message msg = new Message();
                    msg.arg1 = 6;
                    msg.obj = info;
                    mHandler.sendMessage(msg);

                }
                catch (Exception e)
                {
                    Message msg = new Message();
                    msg.arg1 = 7;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            };
        }.start();
    }
}
