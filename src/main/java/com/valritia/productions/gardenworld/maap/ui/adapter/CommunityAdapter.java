/*
 * Feeds a list view with community posts held as a JSON array, one JSON object per row, and binds
 * each row's avatar, author, date, text, counters and images. Rows come in as FriendCircleEntity
 * objects converted to JSON, or the whole array is replaced from outside. Taps on a row's like
 * area, single image, comment area or delete icon all go to one listener class. That listener
 * reads the row's JSON object and either changes it locally or posts to the server through
 * HttpClientUtil, using the session id copied in the constructor. After local changes,
 * notifyDataSetChanged redraws the list; posts with two or more images get an inner grid adapter
 * that shows at most nine cells.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunityItemActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class CommunityAdapter extends BaseAdapter {
    private Context context;
    private Handler mHandler;
    private int layoutResId;
    private JSONArray listViewData;//存放数据的变量，可以通过调用类的有关方法改变数据变量的值
    /**
     * Account id of the logged-in user, compared with each post's "accid" to decide whether that
     * row shows the delete icon.
     */
    private String accid;
    /**
     * Screen width in pixels, used to size images: a single image is a width/2 square and a grid
     * cell is width/3 by width/4, so a 1080 px screen gives 540x540 and 360x270.
     */
    private int width;
    private BaseActivity activity;
    /**
     * Copied once at construction and sent as "s_id" with every like, delete and browse request.
     */
    private String sessionId;
    private String userNickname;
    /**
     * Only read and written through its getter and setter; nothing else in this adapter uses it.
     */
    private String redmincounts;


    /**
     * Session id, nickname and account id are copied into fields here, so values that change in
     * the application later are not seen by this adapter instance. The list starts as an empty
     * array, so getCount is zero until rows are added.
     */
    public CommunityAdapter(Context context, int layoutResId, BaseActivity activity, BaseApplication baseApplication, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
        this.layoutResId = layoutResId;
        this.activity = activity;
        sessionId = BaseApplication.getSessionId();
        userNickname = baseApplication.getUserNickName();
        width = activity.getmScreenWidth();
        accid = baseApplication.getAccountId();
        listViewData = new JSONArray();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewItemHolder viewItemHolder;
        // Standard holder pattern: views are looked up once per inflated row and reused through
        // the tag on recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            viewItemHolder = new ViewItemHolder();
            viewItemHolder.gvMuchimg = convertView.findViewById(R.id.gvMuchimg);
            viewItemHolder.imgSingle = convertView.findViewById(R.id.imgSingle);
            viewItemHolder.imgHead = convertView.findViewById(R.id.imgHead);
            viewItemHolder.imgDelete = convertView.findViewById(R.id.imgDelete);
            viewItemHolder.tvName = convertView.findViewById(R.id.tvName);
            viewItemHolder.tvChildname = convertView.findViewById(R.id.tvChildname);
            viewItemHolder.tvDate = convertView.findViewById(R.id.tvDate);
            viewItemHolder.tvContent = convertView.findViewById(R.id.tvContent);
            viewItemHolder.ivAgree = convertView.findViewById(R.id.ivAgree);
            viewItemHolder.layAgree = convertView.findViewById(R.id.layAgree);
            viewItemHolder.layShare = convertView.findViewById(R.id.layShare);
            viewItemHolder.ivAgreeShow = convertView.findViewById(R.id.ivAgreeShow);
            viewItemHolder.tvAgreeShow = convertView.findViewById(R.id.tvAgreeShow);
            viewItemHolder.lsComments = convertView.findViewById(R.id.lsComments);
            viewItemHolder.layLine = convertView.findViewById(R.id.layLine);
            viewItemHolder.layAudio = convertView.findViewById(R.id.layAudio);
            viewItemHolder.fraVideo = convertView.findViewById(R.id.fraVideo);
            viewItemHolder.ivVideoBg = convertView.findViewById(R.id.ivVideoBg);
            viewItemHolder.flFirst = convertView.findViewById(R.id.flFirst);
            viewItemHolder.layOther = convertView.findViewById(R.id.layOther);
            viewItemHolder.ivHead = convertView.findViewById(R.id.ivHead);
            viewItemHolder.ivBackground = convertView.findViewById(R.id.ivBackground);
            viewItemHolder.layComment = convertView.findViewById(R.id.layComment);
            viewItemHolder.tvAboutme = convertView.findViewById(R.id.tvAboutme);
            viewItemHolder.ivNew = convertView.findViewById(R.id.ivNew);
            viewItemHolder.tvBrowsenumber = convertView.findViewById(R.id.tvBrowsenumber);
            viewItemHolder.tvLikesnumber = convertView.findViewById(R.id.tvLikesnumber);
            viewItemHolder.tvCommentnumber = convertView.findViewById(R.id.tvCommentnumber);
            convertView.setTag(viewItemHolder);
        } else {
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }
        // position must be below getCount, or the JSON array throws.
        final JSONObject itemdata = listViewData.getJSONObject(position);

        // Both sections are set on every bind because a recycled row can arrive with either one
        // still visible.
        viewItemHolder.flFirst.setVisibility(View.GONE);
        viewItemHolder.layOther.setVisibility(View.VISIBLE);

        // The avatar URL is the download prefix plus "accimg", cropped to a circle by
        // GlideCircleTransform, with the default head shown while loading.
        Glide.with(activity)
                .load(PssUrlConstants.DOWNLOAD_IMG + itemdata.getString("accimg"))
                .centerCrop()
                .transform(new GlideCircleTransform(activity))
                .placeholder(R.drawable.defult_head).crossFade()
                .into(viewItemHolder.imgHead);
        // Any exception in the image section is caught below, so the author, date, counters and
        // listeners after it are still bound.
        try {
            // Both image views are hidden first, so a recycled row that showed images stays clear
            // when this post has no "resource" array or an empty one.
            viewItemHolder.imgSingle.setVisibility(View.GONE);
            viewItemHolder.gvMuchimg.setVisibility(View.GONE);
            if ((itemdata.containsKey("resource"))
                    && itemdata.getJSONArray("resource") != null) {
                // Exactly one resource uses the large single image; its "content" value is loaded
                // as a full URL with no prefix, unlike the avatar.
                if (itemdata.getJSONArray("resource").size() == 1) {
                    viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
                    viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, width / 2);
                    viewItemHolder.imgSingle.setLayoutParams(params);
                    Glide.with(activity).load(itemdata.getJSONArray("resource").getJSONObject(0).getString("content"))
                            .placeholder(R.color.gainsboro)
                            .crossFade().into(viewItemHolder.imgSingle);

                }

                // For two or more resources, a new grid adapter is built on each bind so it closes
                // over this row's itemdata and position.
                if (itemdata.getJSONArray("resource").size() >= 2) {
                    viewItemHolder.imgSingle.setVisibility(View.GONE);
                    viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);
                    viewItemHolder.gvMuchimg.setAdapter(new BaseAdapter() {
                        @Override
                        public View getView(final int cellPosition, View cellView, ViewGroup parent) {
                            Holder holder;
                            if (cellView == null) {
                                cellView = LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
                                holder = new Holder();
                                holder.imgContentItem = cellView.findViewById(R.id.imageView1);
                                holder.tvMore = cellView.findViewById(R.id.tvMore);
                                // The same size is given to the image and the "more" text so that
                                // the text fully covers the image cell it sits on.
                                FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(width / 3, width / 4);
                                holder.imgContentItem.setLayoutParams(paramsItemImg);
                                holder.tvMore.setLayoutParams(paramsItemImg);
                                // The click listener is attached only when a cell is inflated and
                                // keeps the itemdata and cellPosition it saw at that moment.
                                holder.imgContentItem.setOnClickListener(
                                        new View.OnClickListener() {
                                            //重写事件监听器
                                            public void onClick(View v) {
                                                //判断用户是否点击是最后一个超过九个的图片
                                                if (itemdata.getJSONArray("resource").size() > 9 && cellPosition == 8) {
                                                    if (itemdata != null) {
                                                        // With more than nine images, the cell at index 8
                                                        // carries the overlay, so tapping it opens the post
                                                        // detail instead of the image viewer.
                                                        Intent intent = new Intent(context, CommunityItemActivity.class);
                                                        intent.putExtra("community", itemdata.toString());
                                                        context.startActivity(intent);
                                                    }
                                                } else {
                                                    // Any other cell counts a view on the server first,
                                                    // then opens the viewer at the tapped index.
                                                    requestAddBrowse(itemdata.getString("titleid"), position);
                                                    Intent intent = new Intent(context, ShowImageViewOne.class);
                                                    intent.putExtra("index", cellPosition);
                                                    Bundle bundle = new Bundle();
                                                    ArrayList<String> lsUrl = new ArrayList<String>();
                                                    try {
                                                        // The URL list holds every resource, not only the
                                                        // nine shown, so the viewer can page past the grid;
                                                        // for 12 images it gets 12 URLs.
                                                        for (int i = 0; i < itemdata.getJSONArray("resource").size(); i++) {
                                                            lsUrl.add(itemdata.getJSONArray("resource").getJSONObject(i).getString("content"));
                                                        }
                                                        bundle.putStringArrayList("lsUrl", lsUrl);
                                                        intent.putExtras(bundle);
                                                        context.startActivity(intent);
                                                    } catch (IndexOutOfBoundsException e) {
                                                        CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                                                    } catch (NullPointerException e) {
                                                        CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                                                    }
                                                }
                                            }
                                        }
                                );
                                cellView.setTag(holder);
                            } else {
                                holder = (Holder) cellView.getTag();
                            }

                            // Each cell loads the resource at its own index, so cellPosition must
                            // stay below the resource count; getCount ensures this.
                            Glide.with(activity).load(itemdata.getJSONArray("resource").getJSONObject(cellPosition).getString("content"))
                                    .centerCrop()
                                    .placeholder(R.color.gainsboro)
                                    .crossFade().into(holder.imgContentItem);
                            // The overlay shows how many images are hidden: with 12 resources,
                            // cell 8 reads "+3".
                            if ((itemdata.getJSONArray("resource").size() > 9)
                                    && cellPosition == 8) {
                                holder.tvMore.setVisibility(View.VISIBLE);
                                holder.tvMore.setText("+" + (itemdata.getJSONArray("resource").size() - 9));
                            } else {
                                holder.tvMore.setVisibility(View.GONE);
                            }
                            return cellView;
                        }

                        class Holder {
                            ImageView imgContentItem;

                            TextView tvMore;
                        }

                        @Override
                        public long getItemId(int position) {
                            // The grid reads its data straight from itemdata, so the item id and
                            // item methods return constants.
                            return 0;
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public int getCount() {
                            // The cap of nine here must match the checks on cellPosition == 8 above.
                            // Otherwise the overlay would sit on the wrong cell.
                            int i = 0;
                            // A missing or null resource array gives zero cells; 4 images give 4
                            // cells and 15 give 9.
                            if ((itemdata.containsKey("resource"))
                                    && itemdata.getJSONArray("resource") != null) {
                                if (itemdata.getJSONArray("resource").size() > 9) {
                                    i = 9;
                                } else {
                                    i = itemdata.getJSONArray("resource").size();
                                }
                            }
                            return i;
                        }
                    });
                }
            }
        } catch (Exception e) {
            // The exception is not reported; binding simply carries on with the text fields below.
            e.getMessage();
        }

        viewItemHolder.tvName.setText(itemdata.getString("accname"));

        // The child-name field is hidden for every row.
        viewItemHolder.tvChildname.setVisibility(View.GONE);

        // "publishtime" is read as a Date by fastjson and formatted with the CHINA_TIME pattern.
        viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(itemdata.getDate("publishtime"), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
        viewItemHolder.tvContent.setText(itemdata.getString("titlename"));

        //说说的所属人是当前登录的人时才显示删除按钮
        if (itemdata.getString("accid").equals(accid)) {//说明是自己发表的说说
            viewItemHolder.imgDelete.setVisibility(View.VISIBLE);
            // A new listener is created on each bind, carrying the current position and this row
            // view.
            viewItemHolder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));
        } else {//说明不是自己发表的说说
            viewItemHolder.imgDelete.setVisibility(View.GONE);
        }

        // "islike" equal to "0" means the user has not liked the post yet; only then does the like
        // area get a listener.
        if (itemdata.getString("islike").equals("0")) {//否，可以点赞
            viewItemHolder.layAgree.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));
            viewItemHolder.ivAgree.setImageResource(R.drawable.fc_unpraise);
        } else {//是，已经赞过了
            viewItemHolder.ivAgree.setImageResource(R.drawable.fc_praise);
            // The listener is cleared so a recycled row that last showed an unliked post does not
            // keep its handler.
            viewItemHolder.layAgree.setOnClickListener(null);
        }
        // Counters are shown as the strings held in the JSON, so local increments made elsewhere
        // appear after the next redraw.
        viewItemHolder.tvBrowsenumber.setText(itemdata.getString("browsenum"));
        viewItemHolder.tvLikesnumber.setText(itemdata.getString("likenum"));
        viewItemHolder.tvCommentnumber.setText(itemdata.getString("commentnum"));
        //点击图片弹出大图
        viewItemHolder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));
        //进入详情
        viewItemHolder.layComment.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));

        return convertView;
    }


    @Override
    public int getCount() {
        // Also returns zero when setListViewData has stored null.
        return (listViewData != null) && (listViewData.size() != 0) ? listViewData.size() : 0;
    }

    public void addModel(FriendCircleEntity friendCircleEntity) {

        // The entity goes in converted to a JSONObject, like the parsed rows, so the like flag
        // and counts written through getJSONObject stay on the row.
        listViewData.add(JSON.toJSON(friendCircleEntity));
    }

    /**
     * insertHead puts the new post at index 0, which shifts the position of every existing row by
     * one.
     */
    public void addModel(FriendCircleEntity friendCircleEntity, boolean insertHead) {
        if (insertHead) {
            listViewData.add(0, JSON.toJSON(friendCircleEntity));
        } else {
            listViewData.add(JSON.toJSON(friendCircleEntity));
        }
    }

    @Override
    public Object getItem(int position) {
        // Row data is not given out here; callers read it through getListViewData.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when rows are inserted or removed.
        return position;
    }

    /**
     * Returns the live array itself; edits made by a caller show in the list after the next
     * notifyDataSetChanged.
     */
    public JSONArray getListViewData() {
        return listViewData;
    }

    /**
     * Only swaps the reference; the list redraws only when notifyDataSetChanged is called.
     */
    public void setListViewData(JSONArray listViewData) {
        this.listViewData = listViewData;
    }

    /**
     * Empties the array in place without notifying the list.
     */
    public void clear() {
        listViewData.clear();
    }

    /**
     * 列表按钮的监听器,可以稍做修改以加入参数
     */
    class ListViewButtonOnClickListener implements OnClickListener {
        /**
         * Position and row object are fixed when getView builds the listener and are not refreshed
         * later.
         */
        private final int position;
        private JSONObject itemdata;
        private View currentView;//当前的view
        private LinearLayout layLine;

        /**
         * @param position 传递点击按钮所在listview的位置int，xml文件中的Button除了按钮所在的list_item的位置是未知的需要传递
         * @param v        按钮所在list_item的视图，使用当前视图作为参数传递，利用findViewById获取list_item中其他的view来获取选中列的数据。
         */
        public ListViewButtonOnClickListener(int position, View v) {
            this.position = position;
            currentView = v;
            layLine = v.findViewById(R.id.layLine);
            // The row object is fetched during getView, the same time as position.
            itemdata = listViewData.getJSONObject(position);
        }

        /**
         * 根据被点击的控件执行点赞、进入详情、查看大图或删除
         */
        public void onClick(View v) {
            // A post with no "titleid" cannot be liked, opened or deleted, so every branch is
            // skipped with a toast.
            if (StringUtils.isEmpty(itemdata.getString("titleid"))) {
                CommonTools.showShortToast(context, "请刷新后重试");
                return;
            }
            switch (v.getId()) {
                case R.id.layAgree:
                    // The first tap sets "islike" to "1", so a second tap before the row is
                    // rebound passes this check and does not count the like twice.
                    if (itemdata.getString("islike").equals("0")) {
                        // The icon changes at once, before the server replies.
                        ImageView ivAgree = currentView.findViewById(R.id.ivAgree);
                        ivAgree.setImageResource(R.drawable.fc_praise);
                        listViewData.getJSONObject(position).put("islike", "1");
                        // A like is sent as a comment of type "2" with fixed content, addressed to
                        // the post's author by name and id.
                        requestComment(itemdata.getString("titleid"), "点赞", itemdata.getString("accname"), itemdata.getString("accid"), "", "2");
                        //增加点赞数
                        String strLikenum = itemdata.getString("likenum");
                        // An empty count is treated as 0; a stored "5" becomes "6".
                        int likenum = 0;
                        if (!StringUtils.isEmpty(strLikenum)) {
                            likenum = Integer.parseInt(strLikenum);
                        }
                        //设置点赞数
                        listViewData.getJSONObject(position).put("likenum", likenum + 1 + "");
                        // Redrawing rebinds the row, which shows the new count and removes the
                        // like listener.
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.layComment://进入详情
                    if (itemdata != null) {
                        // The detail page is opened for a result with request code 2, getting the
                        // post as a JSON string, its position as a string and flag "1".
                        Intent intent = new Intent(context, CommunityItemActivity.class);
                        intent.putExtra("community", itemdata.toString());
                        intent.putExtra("position", position + "");
                        intent.putExtra("flag", "1");
                        activity.startActivityForResult(intent, 2);
                    }
                    break;
                // The reply buttons do nothing in this listener.
                case R.id.btnCancle://取消回复
                case R.id.btnSendComment://发送回复

                    break;
                case R.id.imgSingle:
                    // Like the grid cells, the single image first records a view and then opens
                    // the viewer at index 0, with an extra "savetag" field.
                    requestAddBrowse(itemdata.getString("titleid"), position);
                    Intent intent = new Intent(context, ShowImageViewOne.class);
                    intent.putExtra("index", 0);
                    intent.putExtra("savetag", "savetag");
                    Bundle bundle = new Bundle();
                    ArrayList<String> lsUrl = new ArrayList<String>();
                    try {
                        for (int i = 0; i < itemdata.getJSONArray("resource").size(); i++) {
                            lsUrl.add(itemdata.getJSONArray("resource").getJSONObject(i).getString("content"));
                        }
                        bundle.putStringArrayList("lsUrl", lsUrl);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } catch (IndexOutOfBoundsException e) {
                        CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                    } catch (NullPointerException e) {
                        CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                    }
                    break;
                case R.id.imgDelete:
                    // The delete request is sent only when the confirm button is pressed, and the
                    // dialog is then closed through MessageDialog's static dialogDel.
                    MessageDialog.confirmDialog(activity, "删除确认", "确认删除这条帖子吗？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDelCircleinfo(itemdata.getString("titleid"), position);
                            if (MessageDialog.dialogDel.isShowing()) {
                                MessageDialog.dialogDel.dismiss();
                            }
                        }
                    });
                case R.id.layShare:
                    break;
            }
        }
    }

    /**
     * 评论方法
     *
     * @param titleid      说说Id
     * @param content      评论内容
     * @param receivername 接受人姓名
     * @param receiver     接受人Id
     * @param parentId     父级评论的Id
     * @param type         类型，2 点赞
     */
    public void requestComment(String titleid, String content, String receivername, String receiver, String parentId, String type) {
        // Every comment is sent with the session id, the post id, the receiver and the sender's
        // nickname copied at construction.
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("titleid", titleid);
        params.add("content", content);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentid", parentId);
        params.add("sendername", userNickname);
        params.add("type", type);
        // Comments and deletes also carry the fixed tag "xylm".
        params.add("tag", "xylm");
        // Success and failure are both ignored, so the like already shown on screen stays either
        // way.
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {

            }

            @Override
            public void onFailure(String arg1, String arg2) {
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_COMMUNITY_COMMENT, params, responseHandler);
    }

    /**
     * 删除说说方法
     */
    public void requestDelCircleinfo(String titleid, final int position) {
        // The position is used only here; from this point the captured object stands for the row
        // to remove.
        final Object post = listViewData.get(position);
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("titleid", titleid);
        params.add("tag", "xylm");
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Removal happens only when the server answers "1"; any other answer leaves the
                // list as it is, with no message.
                if (data.getDataContent() != null && data.getDataContent().equals("1")) {
                    //删除数据列表
                    CommonTools.showShortToast(context, "删除成功");
                    // The post taken when delete was tapped is removed, wherever rows added or
                    // removed while the request was pending have moved it.
                    listViewData.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String arg1, String arg2) {
                // On failure a toast is shown and the row stays.
                CommonTools.showShortToast(context, "删除失败");
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.DEL_COMMUNITY, params, responseHandler);
    }

    /**
     * 添加浏览量的方法
     */
    public void requestAddBrowse(String titleid, final int position) {
        // Views are recorded by post id only, with no tag, unlike comments and deletes.
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("titleid", titleid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // On "1" the local count at the position passed in goes up by one: "7" becomes
                // "8".
                if (data.getDataContent() != null && data.getDataContent().equals("1")) {
                    try {

                        // A non-numeric count or a position no longer in range throws here and is
                        // ignored below, leaving the count unchanged.
                        String browsenum = listViewData.getJSONObject(position).getString("browsenum");
                        listViewData.getJSONObject(position).put("browsenum", (Integer.parseInt(browsenum) + 1) + "");

                        notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(String arg1, String arg2) {
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_COMMUNITY_BROWSE, params, responseHandler);
    }

    /**
     * 删除item
     */
    public void deleteItem(int index) {
        // Removes locally by index with no server call, so index must be in range.
        listViewData.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Maps keys "1" to "5" to the five background drawables and anything else to -1; bgKey must
     * not be null, since equals is called on it.
     */
    public int getAppbgId(String bgKey) {
        int appBgId = -1;
        if (bgKey.equals("1")) {
            appBgId = R.drawable.gx_001;
        }
        if (bgKey.equals("2")) {
            appBgId = R.drawable.gx_002;
        }
        if (bgKey.equals("3")) {
            appBgId = R.drawable.gx_003;
        }
        if (bgKey.equals("4")) {
            appBgId = R.drawable.gx_004;
        }
        if (bgKey.equals("5")) {
            appBgId = R.drawable.gx_005;
        }
        return appBgId;
    }

    /**
     * Holds the views of one inflated row so getView looks them up only once per row view.
     */
    class ViewItemHolder {
        TextView tvName;
        TextView tvChildname;
        TextView tvDate;
        TextView tvContent;
        TextView tvAgreeShow;
        TextView tvAboutme;
        TextView tvBrowsenumber;
        TextView tvLikesnumber;
        TextView tvCommentnumber;
        ImageView imgSingle;
        ImageView imgDelete;
        ImageView imgHead;
        ImageView ivAgree;
        ImageView ivAgreeShow;
        UnSlideGridView gvMuchimg;
        UnSlideListView lsComments;
        LinearLayout layLine;
        LinearLayout layShare;
        LinearLayout layComment;
        LinearLayout layAudio;
        ImageView ivVideoBg;
        ImageView ivHead;
        ImageView ivBackground;
        ImageView ivNew;

        FrameLayout fraVideo;
        LinearLayout layAgree;
        FrameLayout flFirst;
        LinearLayout layOther;

        ImageView mainImg;
    }

    /**
     * Circle crop for avatars, passed to Glide in getView.
     */
    public class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The pool and target size are not used; the crop is done by ImageTool.transformCircle
            // on the full bitmap.
            return ImageTool.transformCircle(toTransform);

        }

        @Override
        public String getId() {
            // The class name is the cache key, so every load cropped by this transform shares one
            // cache identity.
            return getClass().getName();
        }
    }

    /**
     * Holds a string for callers; nothing else in this adapter reads it.
     */
    public String getRedmincounts() {
        return redmincounts;
    }

    public void setRedmincounts(String redmincounts) {
        this.redmincounts = redmincounts;
    }
}
