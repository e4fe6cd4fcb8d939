/*
 * Feeds a list with one community post followed by its comments and replies, and handles liking,
 * commenting, replying and deleting from that list. Row 0 binds the post held in headinfo (avatar,
 * images as one square picture or a grid, counts, like state), and every later row binds
 * commontes[position - 1]. Taps go through ListViewButtonOnClickListener, which drives the host
 * activity's input bar (layInput, etComment, btnSendComment, btnCancle) and rewires its send and
 * cancel buttons to a listener that remembers which comment is being answered. New comments,
 * replies and like counts are written into the shared JSON objects first and then posted by
 * requestComment; if a comment or reply fails to post, takeBackComment undoes it. Deleting the
 * post goes through requestDelCircleinfo, which on success returns a result and finishes the
 * activity.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

public class UnlsCommunityCommentAdapter extends BaseAdapter {
    /**
     * Comments and replies in display order; row k (k ≥ 1) shows element k-1. It may start null;
     * the send branch and getCommontes create it when first needed.
     */
    private JSONArray commontes;
    private Context context;
    private BaseActivity activity;
    /**
     * Layout inflated for every row. Each row holds both a head section (layHead) and a body
     * section (layBody), and getView shows exactly one of them.
     */
    private int resource = R.layout.list_item_community_comment;
    private LayoutInflater layoutInflater;
    /**
     * The post shown in row 0. Its likenum, islike and commentnum values are changed in place
     * after user actions, and getView reads them again on each notifyDataSetChanged.
     */
    private JSONObject headinfo;
    /**
     * The current user's id. It is compared with the post owner to offer delete, and with comment
     * senders to block replying to oneself.
     */
    private String accid;
    /**
     * usernickname and userimg fill the sender fields of comments built locally; usernickname is
     * also sent as sendername on every request.
     */
    private String usernickname;
    private String userimg;
    /**
     * Sent as s_id with every request this adapter makes.
     */
    private String sid;

    public UnlsCommunityCommentAdapter(Context context, BaseActivity activity, JSONArray commontes,
                                       JSONObject headinfo, String accid, String usernickname, String userimg, String sid) {
        this.commontes = commontes;
        this.context = context;
        this.activity = activity;
        this.headinfo = headinfo;
        this.accid = accid;
        this.usernickname = usernickname;
        this.userimg = userimg;
        this.sid = sid;
    }

    @Override
    public int getCount() {
        // One row for the post plus one per comment. Example: a null or empty list gives 1 row; 3
        // comments give 4 rows, with rows 1 to 3 showing indexes 0 to 2.
        if (commontes == null || commontes.size() == 0)
            return 1;
        else
            return commontes.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is filled only when a new row is inflated. For a recycled row it is replaced
        // by the one stored in the tag, so the lookups run once per view.
        ViewHolder holder = new ViewHolder();
        layoutInflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, null);
            holder.gvMuchimg = convertView.findViewById(R.id.gvMuchimg);// 多张图片
            holder.imgSingle = convertView.findViewById(R.id.imgSingle);// 一张图片
            holder.imgHead = convertView.findViewById(R.id.imgHead);
            holder.imgDelete = convertView.findViewById(R.id.imgDelete);// 删除
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvChildname = convertView.findViewById(R.id.tvChildname);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvContent = convertView.findViewById(R.id.tvContent);
            holder.ivAgree = convertView.findViewById(R.id.ivAgree);
            holder.layAgree = convertView.findViewById(R.id.layAgree);
            holder.layShare = convertView.findViewById(R.id.layShare);
            holder.ivAgreeShow = convertView.findViewById(R.id.ivAgreeShow);
            holder.tvAgreeShow = convertView.findViewById(R.id.tvAgreeShow);
            holder.lsComments = convertView.findViewById(R.id.lsComments);
            holder.layLine = convertView.findViewById(R.id.layLine);
            holder.layAudio = convertView.findViewById(R.id.layAudio);
            holder.fraVideo = convertView.findViewById(R.id.fraVideo);
            holder.ivVideoBg = convertView.findViewById(R.id.ivVideoBg);
            holder.flFirst = convertView.findViewById(R.id.flFirst);
            holder.layOther = convertView.findViewById(R.id.layOther);
            holder.ivHead = convertView.findViewById(R.id.ivHead);
            holder.ivBackground = convertView.findViewById(R.id.ivBackground);
            holder.layComment = convertView.findViewById(R.id.layComment);
            holder.tvAboutme = convertView.findViewById(R.id.tvAboutme);
            holder.ivNew = convertView.findViewById(R.id.ivNew);
            holder.layBody = convertView.findViewById(R.id.layBody);
            holder.layHead = convertView.findViewById(R.id.layHead);
            holder.ivBodyHead = convertView.findViewById(R.id.ivBodyHead);
            holder.tvBodyName = convertView.findViewById(R.id.tvBodyName);
            holder.tvBodyDate = convertView.findViewById(R.id.tvBodyDate);
            holder.tvBodyComment = convertView.findViewById(R.id.tvBodyComment);
            holder.tvBrowsenumber = convertView.findViewById(R.id.tvBrowsenumber);
            holder.tvLikesnumber = convertView.findViewById(R.id.tvLikesnumber);
            holder.tvCommentnumber = convertView.findViewById(R.id.tvCommentnumber);
            holder.layccomment = convertView.findViewById(R.id.layccomment);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 shows the post itself; every other row shows one comment.
        if (position == 0){
            holder.layHead.setVisibility(View.VISIBLE);
            holder.layBody.setVisibility(View.GONE);

            // The avatar file name is appended to the download base URL and cropped to a circle by
            // GlideCircleTransform, with a default head shown while it loads.
            Glide.with(activity)
                    .load(PssUrlConstants.DOWNLOAD_IMG + headinfo.getString("accimg"))
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.defult_head)
                    .crossFade()
                    .into(holder.imgHead);
            // Both image views are hidden first so a recycled row does not keep old images; with
            // no resource array, or an empty one, they stay hidden.
            try {
                holder.imgSingle.setVisibility(View.GONE);
                holder.gvMuchimg.setVisibility(View.GONE);
                if (headinfo.containsKey("resource") && headinfo.getJSONArray("resource") != null) { //判断是否包含附加资源(图片)，如果有
                    if (headinfo.getJSONArray("resource").size() == 1) { //如果只有1张
                        holder.imgSingle.setVisibility(View.VISIBLE);
                        holder.gvMuchimg.setVisibility(View.GONE);
                        // The single image is a square as wide as the screen.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.getmScreenWidth(), activity.getmScreenWidth());
                        holder.imgSingle.setLayoutParams(params);

                        Glide.with(context)
                                .load(headinfo.getJSONArray("resource").getJSONObject(0).getString("content"))
                                .centerCrop()
                                .placeholder(R.color.gainsboro)
                                .crossFade()
                                .into(holder.imgSingle);
                    }
                    if (headinfo.getJSONArray("resource").size() >= 2) { //如果有2张及以上
                        holder.imgSingle.setVisibility(View.GONE);
                        holder.gvMuchimg.setVisibility(View.VISIBLE);
                        // The grid gets its own adapter over the same resource array, so its cell
                        // count matches the number of images.
                        holder.gvMuchimg.setAdapter(new BaseAdapter() {
                            @Override
                            public long getItemId(int position) {
                                return 0;
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                Holder holder;
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
                                    holder = new Holder();
                                    holder.imgContentItem = convertView.findViewById(R.id.imageView1);// 上传的照片
                                    holder.tvMore = convertView.findViewById(R.id.tvMore);
                                    // Each cell is a third of the screen wide and a quarter of it
                                    // high; on a 1080-pixel-wide screen that is 360 by 270.
                                    FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(activity.getmScreenWidth() / 3, activity.getmScreenWidth() / 4);
                                    holder.imgContentItem.setLayoutParams(paramsItemImg);
                                    holder.tvMore.setLayoutParams(paramsItemImg);
                                    // The click listener is attached once, when the cell view is
                                    // inflated, and keeps the position passed to that getView
                                    // call.
                                    holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the viewer at the tapped index with the full
                                            // list of image URLs, so the user can page through
                                            // every image of the post.
                                            Intent intent = new Intent(context, ShowImageViewOne.class);
                                            intent.putExtra("index", position);
                                            Bundle bundle = new Bundle();
                                            ArrayList<String> lsUrl = new ArrayList<String>();
                                            try {
                                                for (int i = 0; i < headinfo.getJSONArray("resource").size(); i++) {
                                                    lsUrl.add(headinfo.getJSONArray("resource").getJSONObject(i).getString("content"));
                                                }
                                                bundle.putStringArrayList("lsUrl", lsUrl);
                                                intent.putExtras(bundle);
                                                context.startActivity(intent);
                                            }
                                            catch (IndexOutOfBoundsException ibe) {
                                                CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                                            }
                                            catch (NullPointerException npe) {
                                                CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                                            }
                                        }
                                    });
                                    convertView.setTag(holder);
                                }
                                else {
                                    holder = (Holder) convertView.getTag();
                                }

                                // The image is loaded on every bind, recycled cells included, so
                                // each cell shows the image for its current position.
                                Glide.with(activity)
                                        .load(headinfo.getJSONArray("resource").getJSONObject(position).getString("content"))
                                        .centerCrop()
                                        .placeholder(R.color.gainsboro)
                                        .crossFade()
                                        .into(holder.imgContentItem);
                                return convertView;
                            }

                            @Override
                            public int getCount() {
                                // Uses the same presence test as the head row and gives 0 when the
                                // post has no resource array.
                                return headinfo.containsKey("resource") && headinfo.getJSONArray("resource") != null ? headinfo.getJSONArray("resource").size() : 0;
                            }

                            class Holder {
                                ImageView imgContentItem;
                                TextView tvMore;
                            }
                        });
                    }
                }
            }
            catch (Exception e) {
                // Any failure while setting up the images is caught here, so the name, date,
                // counts and buttons below are still bound.
                e.getMessage();
            }

            holder.tvName.setText(headinfo.getString("accname"));
            holder.tvChildname.setVisibility(View.GONE);
            // publishtime is read as a Date and formatted with the CHINA_TIME pattern.
            holder.tvDate.setText(DateFormatUtil.formatDate(headinfo.getDate("publishtime"), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            holder.tvContent.setText(headinfo.getString("titlename"));

            // Delete is offered only when the post owner's id equals the current user's.
            if (headinfo.getString("accid").equals(accid)) {
                holder.imgDelete.setVisibility(View.VISIBLE);
                holder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            }
            else {
                holder.imgDelete.setVisibility(View.GONE);
            }
            // An islike value of "0" means not yet liked: the like area is clickable and shows the
            // empty icon. Otherwise its listener is cleared, so a second like cannot be sent from
            // this row.
            if (headinfo.getString("islike").equals("0")) {
                holder.layAgree.setOnClickListener(new ListViewButtonOnClickListener(position, convertView));
                holder.ivAgree.setImageResource(R.drawable.fc_unpraise);
            }
            else {
                holder.ivAgree.setImageResource(R.drawable.fc_praise);
                holder.layAgree.setOnClickListener(null);
            }
            holder.tvBrowsenumber.setText(headinfo.getString("browsenum"));
            holder.tvLikesnumber.setText(headinfo.getString("likenum"));
            holder.tvCommentnumber.setText(headinfo.getString("commentnum"));

            // Head-row listeners are built with position - 1, which is -1 here. Their item stays
            // null, and the layComment path uses -1 to mean a top-level comment on the post.
            holder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            holder.layComment.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
        }
        else {
            holder.layBody.setVisibility(View.VISIBLE);
            holder.layHead.setVisibility(View.GONE);

            // Row k reads comment k-1 because row 0 holds the post.
            final JSONObject itemdata = commontes.getJSONObject(position - 1);

            Glide.with(activity)
                    .load(PssUrlConstants.DOWNLOAD_IMG + itemdata.getString("senderimg"))
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.defult_head)
                    .crossFade()
                    .into(holder.ivBodyHead);

            String sendername = itemdata.getString("sendername");
            String receivername = itemdata.getString("receivername");
            // The styled label needs both names to be non-empty. A top-level comment added locally
            // has no receivername, so it takes the plain branch below.
            if (!StringUtils.isEmpty(sendername) && !StringUtils.isEmpty(receivername)) {
                SpannableStringBuilder ss;
                // Type "0" is a top-level comment, shown as the sender's name in a fixed colour.
                if (itemdata.getString("type").equals("0")) {
                    ss = new SpannableStringBuilder(itemdata.getString("sendername"));
                    ss.setSpan(new ForegroundColorSpan(0xFF104E8B), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置颜色
                }
                else if (itemdata.getString("type").equals("1")) {
                    // Type "1" is a reply. Example: sender "ab" and receiver "cd" give "ab回复cd";
                    // the separator starts at index 2, so the black span covers the two separator
                    // characters at indexes 2 and 3.
                    String name = itemdata.getString("sendername") + "回复" + itemdata.getString("receivername");
                    ss = new SpannableStringBuilder(name);
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)),
                            name.indexOf("回复"), name.indexOf("回复") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置颜色
                }
                else {
                    // Any other type value shows a fixed placeholder text instead of names.
                    ss = new SpannableStringBuilder("未知");
                }
                holder.tvBodyName.setText(ss);
            }
            else {
                holder.tvBodyName.setText(sendername);
            }

            holder.tvBodyDate.setText(DateFormatUtil.formatDate(itemdata.getDate("sendtime"), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            holder.tvBodyComment.setText(itemdata.getString("content"));
            // Tapping a comment starts a reply to it; the listener holds that comment's index in
            // commontes.
            holder.layccomment.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
        }
        return convertView;
    }

    /**
     * View references for one row. Both head and body fields are looked up for every row because
     * each row layout holds both sections.
     */
    public static class ViewHolder {
        ImageView mainImg;
        TextView tvName;
        TextView tvChildname;
        TextView tvDate;
        TextView tvAgreeShow;
        TextView tvContent;
        LinearLayout layAgree;
        LinearLayout layShare;
        ImageView ivAgree;
        ImageView ivAgreeShow;
        ImageView imgHead;
        ImageView imgSingle;
        ImageView imgDelete;
        UnSlideGridView gvMuchimg;
        UnSlideListView lsComments;
        LinearLayout layLine;
        LinearLayout layAudio;
        FrameLayout fraVideo;
        ImageView ivVideoBg;
        FrameLayout flFirst;
        LinearLayout layOther;
        ImageView ivHead;
        ImageView ivBackground;
        LinearLayout layComment;
        TextView tvAboutme;
        ImageView ivNew;
        LinearLayout layBody;
        LinearLayout layHead;
        ImageView ivBodyHead;
        TextView tvBodyName;
        TextView tvBodyDate;
        TextView tvBodyComment;
        TextView tvBrowsenumber;
        TextView tvLikesnumber;
        TextView tvCommentnumber;
        LinearLayout layccomment;
    }

    // listView内的button的监听器
    class ListViewButtonOnClickListener implements View.OnClickListener {
        /**
         * Index in commontes of the comment this listener acts on, or -1 for the post itself.
         */
        private final int position;
        /**
         * The row view this listener was made for; the like branch changes its icon directly
         * before the list refreshes.
         */
        private View currentView;
        private JSONObject item;

        /**
         * item is looked up only for an index inside the list. An index of -1, or one out of
         * range, leaves it null, so the reply branches need a valid index.
         */
        public ListViewButtonOnClickListener(int position, View currentView) {
            this.position = position;
            this.currentView = currentView;
            if (commontes != null && position >= 0 && position < commontes.size()) {
                item = commontes.getJSONObject(position);
            }
        }

        @Override
        public void onClick(View v) {
            // One listener class serves every button. The branch is chosen by the id of the
            // clicked view, not by where the listener was attached.
            int viewId = v.getId();
            if (viewId == R.id.layAgree) { // 点赞
                // This repeats the islike check from getView, so an old listener cannot send a
                // second like.
                if (headinfo.getString("islike").equals("0")) {
                    ImageView ivAgree = currentView.findViewById(R.id.ivAgree);
                    ivAgree.setImageResource(R.drawable.fc_praise);
                    // A like is sent as a type "2" comment to the post owner with an empty parent
                    // id. newItem is null, so nothing is taken back if the request fails.
                    requestComment(headinfo.getString("titleid"), "点赞", headinfo.getString("accname"), headinfo.getString("accid"), "", "2", null);
                    // The like count is stored as a string, and an empty value counts as 0: ""
                    // becomes "1" and "7" becomes "8".
                    String strLikenum = headinfo.getString("likenum");
                    int likenum = 0;
                    if (!StringUtils.isEmpty(strLikenum)) {
                        likenum = Integer.parseInt(strLikenum);
                    }
                    headinfo.put("likenum", "" + (likenum + 1));
                    headinfo.put("islike", "1");
                    // The refresh binds row 0 again with islike "1", which swaps the icon and
                    // removes the like listener.
                    notifyDataSetChanged();
                }
            }
            else if (viewId == R.id.layComment) {// 评论
                // toggleSoftInput flips the keyboard state, which opens it when it is closed,
                // ready for the input bar shown next.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // The input bar lives in the host activity, not in the list, so these ids must
                // exist in the activity's layout.
                activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
                ((EditText) activity.findViewById(R.id.etComment)).setHint("@" + headinfo.getString("accname"));
                // Send and cancel are rewired with -1 on each tap, so the next send posts a
                // top-level comment on the post.
                activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(-1, currentView));
                activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(-1, currentView));
            }
            else if (viewId == R.id.layccomment) {// 回复
                // Tapping one's own comment does nothing; only other users' comments can be
                // answered.
                if (!item.getString("sender").equals(accid)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
                    ((EditText) activity.findViewById(R.id.etComment)).setHint("@" + item.getString("sendername"));
                    // The send button now carries this comment's index, so the next send becomes a
                    // reply to it; a later tap on another row replaces that index.
                    activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                    activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                }
            }
            else if (viewId == R.id.btnSendComment) {// 发送评论
                String commentString = ((EditText) activity.findViewById(R.id.etComment)).getEditableText().toString();
                // Input that is empty after trimming is rejected with a toast, and nothing is sent
                // or changed.
                if (StringUtils.isEmpty(commentString.trim())) {
                    CommonTools.showShortToast(context, "请输入内容");
                }
                else {
                    // An index of -1 marks a comment on the post itself; it is built with type "0"
                    // and appended at the end of the list.
                    if (position == -1) {
                        JSONObject newItem = new JSONObject();
                        newItem.put("sender", accid);
                        newItem.put("senderimg", userimg);
                        newItem.put("sendername", usernickname);
                        // sendtime is set to the local time so the row can be shown before the
                        // server answers.
                        newItem.put("sendtime", new Date());
                        newItem.put("content", commentString);
                        newItem.put("type", "0");

                        if (commontes == null) {
                            commontes = new JSONArray();
                        }
                        // The comment is added to the list before the request, so takeBackComment
                        // can find and remove this same object if the request fails.
                        commontes.add(newItem);
                        requestComment(headinfo.getString("titleid"), commentString, headinfo.getString("accname"), headinfo.getString("accid"), "", "0", newItem);
                    }
                    else {
                        // This repeats the row-tap check in case the list is missing or the target
                        // is the user's own comment.
                        if (commontes == null || item.getString("sender").equals(accid)) {
                            return;
                        }
                        JSONObject newItem = new JSONObject();
                        newItem.put("sender", accid);
                        newItem.put("senderimg", userimg);
                        newItem.put("sendername", usernickname);
                        newItem.put("receiver", item.getString("sender"));
                        newItem.put("receivername", item.getString("sendername"));
                        newItem.put("sendtime", new Date());
                        newItem.put("content", commentString);
                        newItem.put("type", "1");

                        // Inserted right after the comment it answers: a reply to index 2 goes to
                        // index 3 and appears in row 4.
                        commontes.add(position + 1, newItem);
                        // The reply is added to the list locally before the request is sent; a
                        // failed request takes it off again.
                        requestComment(headinfo.getString("titleid"), commentString, item.getString("sendername"), item.getString("sender"), item.getString("parentid"), "1", newItem);
                    }
                    // Runs for both comments and replies: it toggles the keyboard, clears and
                    // hides the input bar, then raises the comment count.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    ((EditText) activity.findViewById(R.id.etComment)).setText("");
                    activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                    // Counted the same way as likes, with empty taken as 0, so "4" becomes "5";
                    // takeBackComment lowers it by one again if the request fails.
                    String strCommentnum = headinfo.getString("commentnum");
                    int commentnum = 0;
                    if (!StringUtils.isEmpty(strCommentnum)) {
                        commentnum = Integer.parseInt(strCommentnum);
                    }
                    headinfo.put("commentnum", "" + (commentnum + 1));
                    notifyDataSetChanged();
                }
            }
            else if (viewId == R.id.btnCancle) {
                ((EditText) activity.findViewById(R.id.etComment)).setText("");
                // Cancel clears and hides the input without sending; the keyboard is hidden
                // through the clicked view's window token.
                activity.findViewById(R.id.layInput).setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            else if (viewId == R.id.imgDelete) { // 删除自己发布的
                // Deletion runs only after the user confirms in the dialog. The shared dialog
                // instance is dismissed after the request is issued.
                MessageDialog.confirmDialog(activity, "删除确认", "确认删除这条帖子吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDelCircleinfo(headinfo.getString("titleid")); //删除
                        if (MessageDialog.dialogDel.isShowing()) {
                            MessageDialog.dialogDel.dismiss();
                        }
                    }
                });
            }
            else if (viewId == R.id.imgSingle) {// 只有一个图片时,点击图片的效果
                // Opens the viewer at index 0 with every image URL of the post and the extra
                // savetag.
                Intent intent = new Intent(context, ShowImageViewOne.class);
                intent.putExtra("index", 0);
                intent.putExtra("savetag", "savetag");
                Bundle bundle = new Bundle();
                ArrayList<String> lsUrl = new ArrayList<String>();
                try {
                    for (int i = 0; i < headinfo.getJSONArray("resource").size(); i++) {
                        lsUrl.add(headinfo.getJSONArray("resource").getJSONObject(i).getString("content"));
                    }
                    bundle.putStringArrayList("lsUrl", lsUrl);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                catch (IndexOutOfBoundsException ibe) {
                    CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                }
                catch (NullPointerException npe) {
                    CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                }
            }
        }
    }

    // 圆形头像
    public class GlideCircleTransform extends BitmapTransformation {
        /**
         * Circle crop used for the avatars in both the head and the body rows.
         */
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // pool, outWidth and outHeight are not used; the whole bitmap is passed to
            // ImageTool.transformCircle.
            return ImageTool.transformCircle(toTransform);
        }

        @Override
        public String getId() {
            // Glide uses this id as part of its cache key, so every instance of this transform
            // shares cached results.
            return getClass().getName();
        }
    }

    // 评论
    public void requestComment(String titleid, String content, String receivername, String receiver, String parentId, String type, final JSONObject newItem) {
        // Builds the form fields and posts them asynchronously. The callers shown use type "0" for
        // a comment, "1" for a reply and "2" for a like.
        RequestParams params = new RequestParams();
        params.add("s_id", sid);
        params.add("titleid", titleid);
        params.add("content", content);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentid", parentId);// 评论的ID,评论和点赞时为空
        params.add("sendername", usernickname);
        params.add("type", type);
        params.add("tag", "xylm");
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                // A like has no row of its own (newItem is null) and stays shown.
                if (newItem != null) {
                    takeBackComment(newItem);
                }
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_COMMUNITY_COMMENT, params, responseHandler);
    }

    /** A comment or reply that was not saved leaves the list, the count goes back and the user is told. */
    public void takeBackComment(JSONObject newItem) {
        // Removes the object added before the request; getCommontes makes sure the list is not
        // null.
        getCommontes().remove(newItem);
        // commentnum still holds the value raised when sending, so subtracting one restores it,
        // for example "5" back to "4".
        headinfo.put("commentnum", (Integer.parseInt(headinfo.getString("commentnum")) - 1) + "");
        notifyDataSetChanged();
        CommonTools.showShortToast(context, "评论发送失败，请重试！");
    }

    // 删除逻辑
    public void requestDelCircleinfo(String titleid) {
        // Posts a delete for the given titleid, with the same s_id and tag fields as comments.
        RequestParams params = new RequestParams();
        params.add("s_id", sid);
        params.add("titleid", titleid);
        params.add("tag", "xylm");
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Only a data content of exactly "1" counts as deleted; any other successful reply
                // leaves the screen as it is.
                if (data.getDataContent() != null && data.getDataContent().equals("1")) {
                    CommonTools.showShortToast(context, "删除成功");
                    // flag "2" is put on the activity's own intent and returned with RESULT_OK to
                    // the screen that started it, and then the activity finishes.
                    activity.getIntent().putExtra("flag", "2");
                    activity.setResult(Activity.RESULT_OK, activity.getIntent());
                    activity.finish();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(context, "删除失败");
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.DEL_COMMUNITY, params, responseHandler);
    }

    public JSONObject getHeadinfo() {
        return headinfo;
    }

    /**
     * The setters do not refresh the list, so call notifyDataSetChanged after using them.
     */
    public void setHeadinfo(JSONObject headinfo) {
        this.headinfo = headinfo;
    }

    /**
     * Creates an empty list on first use, so callers never get null.
     */
    public JSONArray getCommontes() {
        if (commontes == null) {
            commontes = new JSONArray();
        }
        return commontes;
    }

    public void setCommontes(JSONArray commontes) {
        this.commontes = commontes;
    }
}
