/*
 * Shows a paged, pull-to-refresh list of activities and opens a detail screen for a tapped row.
 * getInformation posts the session id, a fixed category and tag, the current startPage and a page
 * size of ten. Its success callback hands the reply's data to mHandler, which ends the loading
 * state through onLoad and puts the reply's content array into the adapter. The loading flag is
 * set before each request and cleared only by onLoad, so onRefresh and onLoadMore do nothing while
 * a request is outstanding. A refresh empties the adapter and resets startPage to zero, while a
 * load-more raises it by one.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.ListInformationAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.UiThread;

public class LeaderSignupActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView tvTitle;
    private XListView listView;
    private ListInformationAdapter adapter;
    /**
     * Page index sent as startpage: 0 on the first load and after a refresh, and raised by one per
     * load-more, so the third page asked for is 2.
     */
    private int startPage;
    private final int COUNT = 10;
    /**
     * True from the start of a request until onLoad runs on reply or failure; it guards both pull
     * gestures against overlapping requests.
     */
    private boolean loading;

    /**
     * Turns bgdate and enddate into year-month-day strings for the detail screen, without time of
     * day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LeaderSignupActivity() {
        super(R.layout.activity_leadersignup);
    }

    @Override
    protected void initViews() {
        findViewById();
        loading = true;
        startPage = 0;
        tvTitle.setText("亲子活动");
        getInformation();
    }

    @Override
    protected void initEvents() {
    }

    protected void findViewById() {
        tvTitle = findViewById(R.id.tvTitle);
        listView = findViewById(R.id.list_consult);
        // The adapter shares the base activity's image loader and display options.
        adapter = new ListInformationAdapter(this, imageLoader, options);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Image loading is paused while the list flings but not during a slow scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                Intent intent = new Intent(LeaderSignupActivity.this, LeadersingupContentActivity.class);
                // The row position is one ahead of the adapter data, so position 1 reads the first
                // JSON item; each extra is read from that same item.
                intent.putExtra("titleId", adapter.getDatas().getJSONObject(position - 1).getString("id"));
                intent.putExtra("titlename", adapter.getDatas().getJSONObject(position - 1).getString("title"));
                intent.putExtra("signup", adapter.getDatas().getJSONObject(position - 1).getInteger("signup"));
                // Placeholder sent when the item has no date key or a null date; otherwise it is
                // replaced by the yyyy-MM-dd text.
                String strbg = "--:--:--";
                String strend = "--:--:--";
                if (adapter.getDatas().getJSONObject(position - 1).containsKey("bgdate")
                        && adapter.getDatas().getJSONObject(position - 1).getDate("bgdate") != null) {
                    strbg = dateFormat.format(adapter.getDatas().getJSONObject(position - 1).getDate("bgdate"));
                }
                if (adapter.getDatas().getJSONObject(position - 1).containsKey("enddate")
                        && adapter.getDatas().getJSONObject(position - 1).getDate("enddate") != null) {
                    strend = dateFormat.format(adapter.getDatas().getJSONObject(position - 1).getDate("enddate"));
                }
                intent.putExtra("bgdate", strbg);
                intent.putExtra("enddate", strend);
                startActivity(intent);
            }
        });
    }

    private void getInformation() {
        loading = true;
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // The reply goes through mHandler, created with the activity, so the list is
                // updated in handleMessage rather than inside this callback.
                Message msg = new Message();
                msg.arg1 = UPDATE_LIST;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                // Failure also clears loading and stops both indicators, so the user can pull
                // again; startPage keeps whatever value it had.
                onLoad();
                CommonTools.showShortToast(LeaderSignupActivity.this, "请求数据失败E1002");
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("cate_id", "20021");
        params.add("startpage", startPage + "");
        params.add("count", "10");
        params.add("tag", "xylm");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATION2, params, responseHandler);
    }

    /**
     * arg1 tag for a list reply, the only case handleMessage acts on.
     */
    private final int UPDATE_LIST = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case UPDATE_LIST:
                    // Runs before any parsing, so the indicators stop and loading clears even when
                    // the reply is null or has no content key.
                    onLoad();
                    if (msg.obj != null) {
                        // msg.obj is turned back into text and parsed; a reply without content
                        // leaves the adapter untouched.
                        JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                        if (jsonObject != null) {
                            if (jsonObject.containsKey("content")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("content");
                                // The returned page is appended to the adapter's data; a
                                // refresh clears it first.
                                adapter.setDatas(jsonArray);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    @UiThread
    void refreshListViewInBackground() {
        // Ignored while a request is in flight, which keeps startPage and the cleared list
        // consistent with one reply.
        if (!loading) {
            // The list is emptied before asking for page 0, so old rows are not shown beside the
            // new first page.
            adapter.getDatas().clear();
            adapter.notifyDataSetChanged();
            startPage = 0;
            getInformation();
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        if (!loading) {
            // Raised before the request so getInformation sends the next page index; after two
            // load-mores it sends 2.
            startPage++;
            getInformation();
        }
    }

    private void onLoad() {
        loading = false;
        // Both indicators are stopped because this one method ends either a refresh or a
        // load-more.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    public void onBackBtn(View v) {
        finish();
    }
}
