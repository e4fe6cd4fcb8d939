/*
 * Shows a paged history of sent messages in a pull-to-refresh list, built the first time the
 * fragment becomes visible to the user. Each page request posts the session id, a start page and a
 * page size of ten. The reply goes through mHandler, which replaces the rows for page 0 and
 * appends them for later pages. The refresh, load-more and reply paths share the loading flag and
 * currentPage, so a gesture made while a request is running sends nothing. Tapping a row opens its
 * detail screen, and a long press offers to delete it through a dialog.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.activity.MsgDetailActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maap.ui.dialog.DeleteDialog;
import com.valritia.productions.gardenworld.maap.ui.dialog.DeleteDialogInterface;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * Serves as the list's refresh and load-more listener; both callbacks end in the same request
 * method.
 */
public class FragmentTwo extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;
    private DeleteDialog dialog;
    /**
     * Zero-based page index sent as startpage; it is raised before a load-more request and lowered
     * again when that request fails.
     */
    private int currentPage = 0;
    /**
     * Page size sent as count with every history request.
     */
    private static final int COUNT = 10;
    /**
     * Rows backing the adapter, one map per message with keys ID, SUBJECT, CONTENT, SENTTIME,
     * RECEIVENUMBER, READNUMBER, IMTYPE and, only when the reply listed files, RES.
     */
    List<HashMap<String, Object>> msgDatas = new ArrayList<HashMap<String, Object>>();
    CatergorAdapter catergorAdapter;
    /**
     * Set once initViews has run, so later visibility changes do not rebuild the list or send
     * another first request.
     */
    private boolean isInit = false;

    public FragmentTwo() {
        super(R.layout.activity_sendhistory);
    }

    /**
     * Wires the listeners and the adapter, then requests page 0; it needs the inflated layout, so
     * it runs from setUserVisibleHint rather than from the constructor.
     */
    private void initViews() {
        listView = (XListView) findViewById(R.id.listView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        dialog = DeleteDialog.newInstance();

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");

                // The callback keeps this press's position; list positions run one ahead of
                // msgDatas indices here, so position 1 deletes msgDatas[0].
                dialog.delete(new DeleteDialogInterface() {
                    @Override
                    public void success(Boolean t) {
                        deleteData((String) msgDatas.get(position - 1).get("ID"), position - 1);
                    }
                });
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MsgDetailActivity.class);
                Bundle bundle = new Bundle();
                // Copies the row's fields to the detail screen; "res" is null when the reply had
                // no file list for this message.
                bundle.putString("main_id", (String) msgDatas.get(position - 1).get("ID"));
                bundle.putString("title", (String) msgDatas.get(position - 1).get("SUBJECT"));
                bundle.putString("content", (String) msgDatas.get(position - 1).get("CONTENT"));
                bundle.putLong("sendTime", (Long) msgDatas.get(position - 1).get("SENTTIME"));
                bundle.putStringArrayList("res", (ArrayList<String>) msgDatas.get(position - 1).get("RES")); //传文件下载路径
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        // Reset so the first reply counts as page 0 and replaces any existing rows.
        currentPage = 0;
        catergorAdapter = new CatergorAdapter();
        listView.setAdapter(catergorAdapter);
        getHttpRequest(currentPage + "", COUNT + "");
    }

    /**
     * 删除历史消息
     */
    public void deleteData(String detailids, final int position) {
        // Captured before the request is sent, and position must be a valid msgDatas index at this
        // point or the lookup throws.
        final HashMap<String, Object> row = msgDatas.get(position);
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                CommonTools.showShortToast(getActivity(), "删除成功");
                // The row taken when the delete was sent is removed, even if the list reloaded
                // before the reply arrived.
                msgDatas.remove(row);
                // The dialog closes and the list redraws only on success; on failure the dialog
                // stays open and only the server message is shown.
                dialog.dismiss();
                catergorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(getActivity(), message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        // The server identifies the message by main_id and the user by s_id.
        params.add("main_id", detailids);
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.DELETEDATA, params, responseHandler);
    }

    /**
     * 获得历史消息
     */

    private void getHttpRequest(String startpage, String count) {
        // Set before the request goes out and cleared by either callback;
        // refreshListViewInBackground and loadMoreInBackground check it before sending.
        loading = true;
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("startpage", startpage);
        params.add("count", count);
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Success is forwarded as arg1 1 with the data content, failure as arg1 4 with no
                // data; mHandler updates the rows and the page counter.
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
                loading = false;

            }

            @Override
            public void onFailure(String error, String messageStr) {
                Message msg = new Message();
                msg.arg1 = 4;
                mHandler.sendMessage(msg);
                loading = false;
            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.HISTORYMSG, params, responseHandler);
    }

    /**
     * Parses the JSON array text into row maps: null when obj is null, an empty list for an empty
     * array. The optional res array is reduced to its file strings, so [{"file":"a"},{"file":"b"}]
     * becomes RES = [a, b].
     */
    private List<HashMap<String, Object>> initData(Object obj) {
        List<HashMap<String, Object>> data_ = null;
        if (obj != null) {
            JSONArray jsonArray = JSONArray.parseArray(obj.toString());
            data_ = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, Object> entity_ = new HashMap<String, Object>();

                entity_.put("ID", jsonObject.getString("ID"));
                entity_.put("SUBJECT", jsonObject.getString("SUBJECT"));
                entity_.put("CONTENT", jsonObject.getString("CONTENT"));
                // Kept as a Long because getView and the detail bundle unbox it as milliseconds
                // for a Date.
                entity_.put("SENTTIME", jsonObject.getLong("SENTTIME"));
                entity_.put("RECEIVENUMBER", jsonObject.getInteger("RECEIVENUMBER"));
                entity_.put("READNUMBER", jsonObject.getInteger("READNUMBER"));
                entity_.put("IMTYPE", jsonObject.getString("IMTYPE"));

                if (jsonObject.containsKey("res")) {
                    ArrayList<String> res = new ArrayList<String>();
                    JSONArray jsonArray2 = jsonObject.getJSONArray("res");
                    for (int j = 0; j < jsonArray2.size(); j++) {
                        res.add(jsonArray2.getJSONObject(j).getString("file"));
                    }
                    entity_.put("RES", res);
                }
                data_.add(entity_);
            }
        }
        return data_;
    }

    //Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the outcome of getHttpRequest: 1 for success, 4 for failure.
            switch (msg.arg1) {
                case 1:
                    // Page 0 comes from a refresh or the first load, so old rows are dropped;
                    // later pages append, and after pages 0 and 1 the list holds up to 20 rows.
                    if (currentPage == 0) {
                        msgDatas.clear();
                    }
                    msgDatas.addAll(initData(msg.obj));
                    catergorAdapter.notifyDataSetChanged();
                    // Both outcomes stop the pull indicators.
                    onLoad();
                    break;
                case 4:
                    // Undoes the increment from loadMoreInBackground, so after page 3 fails
                    // currentPage is 2 and the next load-more asks for page 3 again; at page 0
                    // there is nothing to undo.
                    if (currentPage > 0)
                        currentPage--;   //请求失败，当前页减一
                    onLoad();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True while a page request is running.
     */
    private boolean loading;

    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    @UiThread
    void refreshListViewInBackground() {
        // loading is true while a request is in flight, so a refresh gesture during loading sends
        // nothing.
        if (!loading) {
            // A refresh always restarts at page 0, which the handler treats as a replacement of
            // all rows.
            currentPage = 0;
            getHttpRequest(currentPage + "", COUNT + "");
        }

    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        if (!loading) {
            // Incremented before the request so the page sent is the next one, such as "1" after
            // the first page; the handler reverts it on failure.
            ++currentPage;
            getHttpRequest(currentPage + "", COUNT + "");
        }

    }

    //处理RefreshListView
    private void onLoad() {
        // Stops both indicators because the handler does not record which gesture started the
        // request.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Views and the first request are built only on the first time the fragment becomes
        // visible; isInit keeps this to once.
        if (!isInit && isVisibleToUser) {
            initViews();
            isInit = true;
        }
    }

    @Override
    protected void loadFragment() {

    }

    // 历史消息
    public class CatergorAdapter extends BaseAdapter {

        public CatergorAdapter() {
        }

        @Override
        public int getCount() {
            // The row count reads msgDatas directly, so every change to it must be followed by
            // notifyDataSetChanged.
            return msgDatas.size();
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
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            LayoutInflater layoutInflater = LayoutInflater
                    .from(getActivity());
            // A row is inflated only when no recycled view is offered; the ViewHolder kept in the
            // tag lets recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.activity_historymsg_item, null);

                holder.title = convertView.findViewById(R.id.tvTitle);
                holder.time = convertView.findViewById(R.id.tvDate);
                holder.tvAllcount = convertView.findViewById(R.id.tvAllcount);
                holder.tvReadCount = convertView.findViewById(R.id.tvReadCount);
                holder.ivVoice = convertView.findViewById(R.id.ivVoice);
                holder.ivImg = convertView.findViewById(R.id.ivImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(msgDatas.get(position).get("SUBJECT") != null ?
                    msgDatas.get(position).get("SUBJECT").toString() : "");
            holder.time.setText(DateFormatUtil.formatDate(
                    new Date((Long) msgDatas.get(position).get("SENTTIME")), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            // Counts are padded with a tab on each side; a missing value shows as just the two
            // tabs.
            holder.tvAllcount.setText("\t" + (msgDatas.get(position).get("RECEIVENUMBER") != null ?
                    msgDatas.get(position).get("RECEIVENUMBER").toString() : "") + "\t");
            holder.tvReadCount.setText("\t" + ((msgDatas.get(position).get("READNUMBER") != null) ?
                    msgDatas.get(position).get("READNUMBER").toString() : "") + "\t");
            // IMTYPE picks the row icon; an empty or unrecognised code gets the same default
            // drawable.
            String imgName = msgDatas.get(position).get("IMTYPE") != null ? msgDatas.get(position).get("IMTYPE").toString() : "";
            if (StringUtils.isEmpty(imgName)) {
                holder.ivImg.setImageResource(R.drawable.jxth_aq);
            } else if (imgName.equals("tz")) {
                holder.ivImg.setImageResource(R.drawable.xx_tz);
            } else if (imgName.equals("sr")) {
                holder.ivImg.setImageResource(R.drawable.jxht_jk);
            } else if (imgName.equals("zy")) {
                holder.ivImg.setImageResource(R.drawable.xx_zy);
            } else if (imgName.equals("dx")) {
                holder.ivImg.setImageResource(R.drawable.xx_dx);
            } else if (imgName.equals("lx")) {
                holder.ivImg.setImageResource(R.drawable.xx_lx);
            } else if (imgName.equals("fy")) {
                holder.ivImg.setImageResource(R.drawable.xx_fy);
            } else {
                holder.ivImg.setImageResource(R.drawable.jxth_aq);
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView time;
            TextView tvAllcount;
            TextView tvReadCount;
            ImageView ivVoice;
            ImageView ivImg;
        }
    }
}
