/*
 * Shows the class's video channels as a list and opens a player for the channel that is tapped.
 * getHttpResponse posts the session id and ouid. On success the response goes through myHandler to
 * the UI thread, where initData flattens each group's channel list into datas and a new
 * MainAdapter is set. Each row gets its group's open times, state and pushtype. Taps read the same
 * rows: pushtype "0" plays one stream in the landscape player, and pushtype "1" plays a list of
 * all online rows. The login page and both players use request code 1, and onActivityResult
 * reloads the list when they return.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.MonitoringListInfo;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.exo.PlayerHlsActivity;
import com.valritia.productions.gardenworld.maap.ui.exo.PlayerLandscapeHlsActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoActivity extends BaseActivity {

    private ListView lvVideo;
    private TextView tvTitle;
    private Button setting;
    /**
     * Holds the rows that are shown and tapped, one per channel. Each getHttpResponse call
     * replaces this list rather than clearing it, and also publishes it as
     * MonitoringListInfo.datas.
     */
    private List<Map<String, Object>> datas;
    private MainAdapter adapter;
    /**
     * Written by filterData and sent to the list player as uri_select_index.
     */
    private int selectIndex = 0; //选中视频在在线列表中的位置

    public VideoActivity() {
        super(R.layout.activity_video);
    }

    @Override
    protected void initViews() {

        tvTitle = findViewById(R.id.tvTitle);
        // The title-bar button is reused as a settings entry. Tapping it opens MonitoringActivity
        // and finishes this screen, so this screen is no longer below it in the back stack.
        setting = findViewById(R.id.btnOk);
        setting.setText("设置");
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VideoActivity.this, MonitoringActivity.class);
                startActivity(intent);
                finish();
            }
        });

        tvTitle.setText("班级在线");
        lvVideo = findViewById(R.id.lvVideo);
        // With no session id the list stays empty until a login result triggers a reload.
        if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
            // The login page uses request code 1, so onActivityResult reloads the list when it
            // closes. The dialog is a static field of MessageDialog and is dismissed only if it is
            // still showing.
            MessageDialog.JudgeIsLogin(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                    if (MessageDialog.dialogDel.isShowing()) {
                        MessageDialog.dialogDel.dismiss();
                    }
                }
            });
        } else {
            getHttpResponse(BaseApplication.getOuId());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == 1) {
                List<Object> list = (List<Object>) msg.obj;
                // The raw group list is kept in a static field. initData changes its channel maps
                // in place, so the list stored there also carries the keys added below.
                MonitoringListInfo.obj = list;
                initData(list);
                lvVideo.setAdapter(new MainAdapter());
            }
        }
    };

    /**
     * Appends to datas, so it relies on getHttpResponse having just replaced that list. Each group
     * map holds a channel list. Each channel map receives the group's formatted openTimes, state
     * and pushtype, and is then added as one row.
     */
    public void initData(List<Object> obj) {
        for (Object object : obj) {
            Map<String, Object> map = (Map<String, Object>) object;
            List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("channel");
            for (Map<String, Object> m : list) {
                // openTimes belongs to the group but is reformatted for each channel. The first
                // character is dropped and the rest is split on commas, one period per line. For
                // example, ",A,B" becomes the prefix followed by "A", a newline and "B". A null or
                // empty value gives the closed text instead.
                String strOpenTimes = (String) map.get("openTimes");
                String strShow = "开放时间：";
                if (!StringUtils.isEmpty(strOpenTimes)) {
                    String result = strOpenTimes.substring(1, strOpenTimes.length());
                    String[] listTimes = result.split(",");
                    for (int i = 0; i < listTimes.length; i++) {
                        if (i == 0) {
                            strShow += listTimes[i];
                        } else {
                            strShow += "\n" + listTimes[i];
                        }
                    }
                } else {
                    strShow = "视频关闭";
                }

                m.put("openTimes", strShow);
                m.put("state", map.get("state"));
                m.put("pushtype", map.get("pushtype"));

                datas.add(m);
            }
        }
    }

    @Override
    protected void initEvents() {


        // pushtype chooses the player, and a row with any other pushtype does nothing when tapped.
        // Both branches refuse a row whose online value is not the string "1", including a row
        // without that key.
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> mapDatas = datas.get(position);
                if (mapDatas.get("pushtype").equals("0")) {
                    if (!mapDatas.containsKey("online")
                            || mapDatas.get("online") == null
                            || !mapDatas.get("online").equals("1")) {
                        CommonTools.showShortToast(VideoActivity.this, "设备离线，请检查设备和客户端");
                        return;
                    }
                    // Single-stream playback: the row's url becomes the data URI, and the m3u8
                    // extension marks it as HLS for the player.
                    Intent intent = PlayerLandscapeHlsActivity.newIntent(VideoActivity.this)
                            .setData(Uri.parse((String) mapDatas.get("url")))
                            .putExtra("extension", "m3u8")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW");
                    startActivityForResult(intent, 1);
                } else if (mapDatas.get("pushtype").equals("1")) {
                    // A state other than "1" blocks playback even when the device is online.
                    if (mapDatas.get("state").equals("1")) {
                        if (!mapDatas.containsKey("online")
                                || mapDatas.get("online") == null
                                || !mapDatas.get("online").equals("1")) {
                            CommonTools.showShortToast(VideoActivity.this, "设备离线，请检查设备和客户端");
                            return;
                        }
                        String url = (String) mapDatas.get("url");
                        String[] uris = {url};
                        String[] extensions = {"m3u8"};
                        // filterData also sets selectIndex to this row's position among the online
                        // rows, so it must run before selectIndex is put in the intent. uri_list
                        // holds only the tapped url, while the full online list goes as a
                        // parcelable extra.
                        List<Map<String, Object>> onlineList = filterData(datas, url);
                        Intent intent = PlayerHlsActivity.newIntent(VideoActivity.this)
                                .putExtra("uri_list", uris)
                                .putExtra("extension_list", extensions)
                                .setAction("com.google.android.exoplayer.demo.action.VIEW_LIST");
                        intent.putParcelableArrayListExtra("uri_data_extra", (ArrayList) onlineList);
                        intent.putExtra("uri_select_index", selectIndex);
                        startActivityForResult(intent, 1);
                    } else {
                        CommonTools.showShortToast(VideoActivity.this, "未到视频开放时间");
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by the login page and both players. On RESULT_OK, an optional
        // msg extra is shown and then the list is reloaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String message = data.getStringExtra("msg");
            if (!StringUtils.isEmpty(message)) {
                CommonTools.showShortToast(this, message);
            }
            getHttpResponse(BaseApplication.getOuId());
        } else if (requestCode == 1 && resultCode == 3) {
            startActivityForResult(data, 1);
        } else if (requestCode == 1) {
            getHttpResponse(BaseApplication.getOuId());
        }
        // When request 0 is cancelled, this screen is closed through AppManager.
        if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            AppManager.getInstance().killActivity(this);
        }
    }

    /**
     * Replaces datas before the request goes out, so the old rows are dropped even when the
     * network is down or the call fails; the shown list is told of it at once. The adapter is
     * only rebuilt once a fetch succeeds.
     */
    public void getHttpResponse(String ouid) {
        datas = new ArrayList<Map<String, Object>>();
        MonitoringListInfo.datas = datas;
        if (lvVideo.getAdapter() != null) {
            ((BaseAdapter) lvVideo.getAdapter()).notifyDataSetChanged();
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            RequestParams params = new RequestParams();
            params.add("s_id", BaseApplication.getSessionId());
            params.add("ouid", ouid);
            GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse data) {
                    // The callback passes the payload to myHandler instead of touching views. arg1
                    // = 1 marks success, and that is the only value myHandler acts on.
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = data.getConcreteDataObject();
                    myHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String error, String message) {
                    // Shows the error and the message joined by a colon. datas stays empty because
                    // it was replaced before the request.
                    CommonTools.showShortToast(VideoActivity.this, error + ":" + message);
                }
            });
            HttpClientUtil.asyncPost(PssUrlConstants.VIDEO_ALLCHANNEL, params, responseHandler);
        } else {
            CommonTools.showShortToast(this, "网络不给力,请稍候重试!");
        }
    }

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    /**
     * Reads the activity's current datas on every call, so notifyDataSetChanged picks up a
     * replaced list. getItem returns the position, not the row map.
     */
    class MainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A row view is inflated only when there is no recycled view. Its child views are
            // cached in a Holder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(VideoActivity.this).inflate(
                        R.layout.list_item_schoolvideo, null);
                holder = new Holder();
                holder.tvChannelName = convertView.findViewById(R.id.tvTitle);
                holder.ivMain = convertView.findViewById(R.id.ivMain);
                holder.tvOnline = convertView.findViewById(R.id.tvOnline);
                holder.tvDate = convertView.findViewById(R.id.tvDate);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }


            Map<String, Object> map = datas.get(position);

            // The background follows the same rules as a tap: bjzx_bg2 when the row would play and
            // bjzx_bg1 otherwise. For pushtype "1" a row needs both state "1" and online "1" to
            // get bjzx_bg2.
            if (map.get("pushtype").equals("0")) {
                if (map.containsKey("online")
                        && map.get("online") != null
                        && map.get("online").equals("1")) {
                    holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg2);
                } else {
                    holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg1);
                }
            } else if (map.get("pushtype").equals("1")) {
                if (map.get("state").equals("1")
                        && map.containsKey("online")
                        && map.get("online") != null
                        && map.get("online").equals("1")) {
                    holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg2);
                } else {
                    holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg1);
                }
            }

            // The status text depends only on online. A pushtype "1" row whose state is not "1"
            // can therefore show the online text with the inactive background.
            if (map.containsKey("online")
                    && map.get("online") != null
                    && map.get("online").equals("1")) {
                holder.tvOnline.setText("在线");
            } else {
                holder.tvOnline.setText("离线");
            }

            holder.tvChannelName.setText((String) map.get("name"));
            holder.tvDate.setText((String) map.get("openTimes"));
            return convertView;
        }

        class Holder {
            TextView tvChannelName;
            ImageView ivMain;
            TextView tvOnline;
            TextView tvDate;
        }
    }

    /**
     * 过滤所有在线的视频
     */
    private List<Map<String, Object>> filterData(List<Map<String, Object>> sourceDatas, String url) {
        // Returns the online rows in their original order. It also sets selectIndex to the
        // position, counted among online rows only, of the first row whose url equals url. For
        // example, online flags 1,0,1,1 with the url on the fourth row give three rows and
        // selectIndex 2. If no online row matches, selectIndex keeps its earlier value.
        List<Map<String, Object>> retList = new ArrayList<>();
        boolean found = false;
        int index = 0;
        for (int i = 0; i < sourceDatas.size(); i++) {
            Map<String, Object> mapDatas = sourceDatas.get(i);
            if ("1".equals(mapDatas.get("online"))) {
                retList.add(mapDatas);
                // index counts the online rows before the match and stops advancing once the match
                // is found.
                if (!found) {
                    if (mapDatas.get("url").equals(url)) {
                        selectIndex = index;
                        found = true;
                    }
                    index++;
                }
            }
        }
        return retList;
    }

    /**
     * For a non-empty url, filterData only updates selectIndex, and its returned list is not kept.
     * A null or empty url shows a toast instead.
     */
    private void playVideo(String url) {
        if (!(url == null || url.equals(""))) {
            filterData(datas, url);
        } else {
            CommonTools.showShortToast(this, "没有获取到视频资源");
        }
    }
}
