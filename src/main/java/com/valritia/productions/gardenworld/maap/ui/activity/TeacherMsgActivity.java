/*
 * Shows a teacher's sent messages for one month as a paged pull-to-refresh list, with the
 * previous, current and next month labels above it and an optional class filter. On start, the
 * month window is set to the current month, then the class list is fetched in the background. Once
 * that finishes, the first page of messages is requested. Month taps, the date picker, the class
 * dialog and list gestures each reset or advance currentPage before calling requestgetmsg. Every
 * network and dialog result comes back through mHandler as a code in arg1, and mHandler updates
 * msgDatas, the adapter and the list's loading indicators.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maap.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

/**
 * The activity listens to the list's refresh and load-more gestures and to clicks on the month
 * labels, the center date area, the class button and the class row.
 */
public class TeacherMsgActivity extends BaseActivity
        implements XListView.IXListViewListener,
        View.OnClickListener {
    // UI控件
    private Button btnOk;
    private TextView tvTitle;
    private TextView tvYd;
    private TextView tvTd;
    private TextView tvTod;
    private LinearLayout layRight;
    private LinearLayout layLeft;
    private RelativeLayout rlayCenter;
    private XListView msg_listview;
    private RelativeLayout relchoiceclass;
    private TextView tvclassname;
    private DateWindow datepicker;

    /**
     * Shared calendar used as scratch space by updateTitle and the date picker callback; it is
     * re-set from a parsed label before each use, so its value between calls has no meaning.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * Format of every month label kept in currentYd, currentTd and currentTod; "yyyy年" is five
     * characters, so substring(5) leaves only the month part.
     */
    private SimpleDateFormat monthLabelFormat = new SimpleDateFormat("yyyy年MM月");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
    private String currentYd; // 前月
    private String currentTd; // 当月
    private String currentTod; // 后月
    /**
     * Zero-based page index sent as startpage; reset to 0 whenever the month or class changes, so
     * the next successful response replaces the list instead of appending.
     */
    private int currentPage = 0;
    private static final int COUNT = 10;
    /**
     * Filled by the background task in requestgetclass; stays null if that call fails, and is
     * indexed by the position the class dialog reports.
     */
    private BindList gradelist;//获取所有年级
    private boolean loading;

    public TeacherMsgActivity() {
        super(R.layout.activity_teachermsg);
    }

    /**
     * Views must be bound before updateTitle writes the month labels. The adapter must exist
     * before any message response arrives, because mHandler notifies it unconditionally.
     */
    protected void initViews() {
        findByid();
        tvTitle.setText("老师消息记录");
        try {
            // Flag 2 centers the window on the given month, so the current month becomes
            // currentTd, the month requested from the server.
            updateTitle(monthLabelFormat.format(System.currentTimeMillis()), 2);
        } catch (ParseException e) {
        }
        msgDatas.clear();
        catergorAdapter = new CatergorAdapter();
        msg_listview.setAdapter(catergorAdapter);
        msg_listview.setXListViewListener(this);
        msg_listview.setPullLoadEnable(true);
        msg_listview.setPullRefreshEnable(true);
        currentPage = 0;
        // Messages are not requested here: requestgetclass always posts arg1 = 1 when it finishes,
        // and that triggers the first requestgetmsg.
        requestgetclass();
    }

    public void findByid() {
        btnOk = findViewById(R.id.btnOk);
        btnOk.setText("班级");
        tvTitle = findViewById(R.id.tvTitle);
        tvYd = findViewById(R.id.tvyd);
        tvTd = findViewById(R.id.tvtd);
        tvTod = findViewById(R.id.tvtod);
        layRight = findViewById(R.id.layRight);
        layLeft = findViewById(R.id.layLeft);
        rlayCenter = findViewById(R.id.rlayCenter);
        msg_listview = findViewById(R.id.msg_listview);
        relchoiceclass = findViewById(R.id.relchoiceclass);
        tvclassname = findViewById(R.id.tvclassname);
    }

    protected void initEvents() {
        btnOk.setOnClickListener(this);
        layLeft.setOnClickListener(this);
        rlayCenter.setOnClickListener(this);
        layRight.setOnClickListener(this);
        relchoiceclass.setOnClickListener(this);
        msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                Intent intent = new Intent(TeacherMsgActivity.this, MsgDetailActivity.class);
                Bundle bundle = new Bundle();
                // The list counts one leading row before the data, so list position p maps to
                // msgDatas entry p - 1.
                bundle.putString("main_id", (String) msgDatas.get(position - 1).get("ID"));
                bundle.putString("title", (String) msgDatas.get(position - 1).get("SUBJECT"));
                bundle.putString("content", (String) msgDatas.get(position - 1).get("CONTENT"));
                // SENTTIME is stored as a boxed Long by initData, so this cast unboxes it to a
                // primitive long.
                bundle.putLong("sendTime", (long) msgDatas.get(position - 1).get("SENTTIME"));
                // RES is put into the map only when the response had a "res" array, so this extra
                // can be null for messages without files.
                bundle.putStringArrayList("res", (ArrayList<String>) msgDatas.get(position - 1).get("RES"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    @UiThread
    void refreshListViewInBackground() {
        // loading is true while a message request is in flight; pull-to-refresh and load-more are
        // ignored until it clears, so pages cannot be requested twice at once.
        if (!loading) {
            currentPage = 0;
            requestgetmsg();
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        if (!loading) {
            // The page is advanced before the request; if the request fails, mHandler case 0/1
            // steps it back, so a retry asks for the same page again.
            currentPage++;
            requestgetmsg();
        }
    }

    /**
     * Called after every response, success or failure, so the list's refresh and load-more
     * indicators never stay spinning.
     */
    private void onLoad() {
        msg_listview.stopRefresh();
        msg_listview.stopLoadMore();
        msg_listview.setRefreshTime("刚刚");
    }

    // 初始化数据
    private List<HashMap<String, Object>> initData(Object data) {
        // Turns the response's JSON array into one map per message, copying only the listed keys.
        // The result is null when data is null and empty for an empty array.
        ArrayList<HashMap<String, Object>> returndatas = null;
        if (data != null) {
            com.alibaba.fastjson.JSONArray _datas = com.alibaba.fastjson.JSONArray.parseArray(data.toString());
            returndatas = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < _datas.size(); i++) {
                com.alibaba.fastjson.JSONObject _obj = _datas.getJSONObject(i);
                HashMap<String, Object> _data = new HashMap<>();
                _data.put("ID", _obj.getString("ID"));
                _data.put("SUBJECT", _obj.getString("SUBJECT"));
                _data.put("CONTENT", _obj.getString("CONTENT"));
                // Kept as a Long of epoch milliseconds; getView and the item click both rely on
                // this type for their casts.
                _data.put("SENTTIME", _obj.getLong("SENTTIME"));
                _data.put("SENDER", _obj.getString("SENDER"));
                _data.put("RECEIVENUMBER", _obj.getInteger("RECEIVENUMBER"));
                _data.put("READNUMBER", _obj.getInteger("READNUMBER"));
                _data.put("IMTYPE", _obj.getString("IMTYPE"));
                // Only the "file" field of each res entry is kept, in response order.
                if (_obj.containsKey("res")) {
                    ArrayList<String> files = new ArrayList<>();
                    com.alibaba.fastjson.JSONArray ja = _obj.getJSONArray("res");
                    for (int j = 0; j < ja.size(); j++) {
                        files.add(ja.getJSONObject(j).getString("file"));
                    }
                    _data.put("RES", files);

                }
                returndatas.add(_data);
            }
        }
        return returndatas;
    }

    //更新时间
    public void updateTitle(String strDate, int flag) throws ParseException {
        // Any month change empties the list first, and tells the list once it has its adapter
        // (the first call comes before); the caller then reloads from page 0.
        msgDatas.clear();
        if (catergorAdapter != null)
            catergorAdapter.notifyDataSetChanged();
        // The three cases compute the new window differently. Flag 0 takes the old next month N
        // and makes N-1, N-2 and N-3 the next, current and previous months, so the window moves
        // back by one. Flag 1 takes the old previous month P and makes P+1, P+2 and P+3 the
        // previous, current and next months, so the window moves forward by one. Flag 2 centers
        // the window on strDate.
        switch (flag) {
            case 0:
                c.setTime(monthLabelFormat.parse(strDate));
                c.add(Calendar.MONTH, -1);
                currentTod = monthLabelFormat.format(c.getTime());
                // Side labels show only the month part; the center label keeps the full
                // year-and-month text.
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                c.add(Calendar.MONTH, -1);
                currentTd = monthLabelFormat.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));

                c.add(Calendar.MONTH, -1);
                currentYd = monthLabelFormat.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));

                break;
            case 1: {
                c.setTime(monthLabelFormat.parse(strDate));
                c.add(Calendar.MONTH, 1);
                currentYd = monthLabelFormat.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));

                c.add(Calendar.MONTH, 1);
                currentTd = monthLabelFormat.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));

                c.add(Calendar.MONTH, 1);
                currentTod = monthLabelFormat.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));

                break;
            }

            case 2: {
                currentTd = strDate;
                c.setTime(monthLabelFormat.parse(currentTd));
                currentTd = monthLabelFormat.format(c.getTime());

                c.add(Calendar.MONTH, -1);
                currentYd = monthLabelFormat.format(c.getTime());

                // The calendar sits at the previous month after the subtraction above, so adding 2
                // lands on the month after the center.
                c.add(Calendar.MONTH, 2);
                currentTod = monthLabelFormat.format(c.getTime());

                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));

            }

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layLeft:
                try {
                    // Left label: the window is shifted back by one month starting from the
                    // current next month, then page 0 of the new center month is loaded.
                    updateTitle(currentTod, 0);
                } catch (ParseException e) {
                }
                currentPage = 0;
                requestgetmsg();
                break;
            case R.id.rlayCenter: {
                datepicker = new DateWindow(this, new IPickDate() {
                    @Override
                    public void onPickDate(int year, int month, int day) {
                        try {
                            // The month is concatenated without zero padding. It is still parsed
                            // correctly by the "MM" pattern because the "月" character ends the
                            // number.
                            String selectDate = year + "年" + month + "月";
                            updateTitle(selectDate, 2);
                            // Resets the shared calendar to the picked month, since case 2 of
                            // updateTitle leaves it on the following month.
                            c.setTime(monthLabelFormat.parse(selectDate));
                            currentPage = 0;
                            requestgetmsg();
                        } catch (ParseException e) {
                        }

                    }

                    @Override
                    public void onCancelPickDate() {

                    }
                });
                // The picker popup is anchored to the activity's root view and centered on screen.
                datepicker.showAtLocation((View) findViewById(R.id.teachermsg), Gravity.CENTER, 0, 0);
                break;
            }
            case R.id.layRight:
                try {
                    // Right label: the window is shifted forward by one month starting from the
                    // current previous month.
                    updateTitle(currentYd, 1);
                } catch (ParseException e) {
                }
                currentPage = 0;
                requestgetmsg();
                break;
            case R.id.btnOk:
                // The toast only informs the user; the class dialog still opens and reports its
                // choice back through mHandler.
                if (gradelist == null || gradelist.size() == 0)
                    CommonTools.showShortToast(this, "没有班级");
                MessageDialog.selectGradeClass(this, gradelist, mHandler);
                break;

            default:
                break;
        }
    }

    /**
     * Central dispatcher keyed on arg1. Code 0 with arg2 = 1 is a failed message request. Code 1
     * means the class fetch finished. Code 2 is a page of messages in obj. Code 3 is a picked
     * class index in obj. Code 10 clears the class filter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.arg1) {
                case 0:
                    switch (msg.arg2) {
                        case 1:
                            // Undoes the increment from loadMoreInBackground; on a refresh the
                            // page is already 0 and stays there.
                            if (currentPage > 0)
                                currentPage--;
                            onLoad();

                            break;
                    }
                    break;
                case 1:
                    requestgetmsg();
                    break;
                case 2: {
                    // Page 0 replaces the list and later pages append. For example, after a
                    // refresh followed by two load-mores there are up to 3 × COUNT = 30 rows.
                    if (currentPage == 0)
                        msgDatas.clear();
                    msgDatas.addAll(initData(msg.obj));
                    catergorAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                }
                case 3:
                    msgDatas.clear();
                    catergorAdapter.notifyDataSetChanged();
                    currentPage = 0;
                    // obj is the index into gradelist chosen in the dialog; its gc_id becomes the
                    // class filter sent with each request.
                    int i = (int) msg.obj;
                    currentclass = gradelist.get(i).get("gc_id") + "";
                    requestgetmsg();
                    break;
                case 10:
                    // An empty class is sent as an empty gc_id parameter, which requests messages
                    // without a class filter.
                    currentclass = "";
                    requestgetmsg();
                    break;
            }
        }
    };

    // 列表适配器
    public class CatergorAdapter extends BaseAdapter {

        /**
         * Caches each row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            TextView title;
            TextView time;
            ImageView ivVoice;
            TextView tvAllcount;
            TextView tvReadCount;
            ImageView ivImg;
            TextView tvSendername;
        }

        @Override
        public int getCount() {
            // The row count follows msgDatas directly, so every change to msgDatas must be
            // followed by notifyDataSetChanged.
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
            LayoutInflater inflater = LayoutInflater.from(TeacherMsgActivity.this);
            ViewHolder holder;
            // A fresh row is inflated only when the list has no recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_teachermsg, null);
                holder.title = convertView.findViewById(R.id.tvTitle);
                holder.time = convertView.findViewById(R.id.tvDate);
                holder.tvAllcount = convertView.findViewById(R.id.tvAllcount);
                holder.tvReadCount = convertView.findViewById(R.id.tvReadCount);
                holder.ivVoice = convertView.findViewById(R.id.ivVoice);
                holder.ivImg = convertView.findViewById(R.id.ivImg);
                holder.tvSendername = convertView.findViewById(R.id.tvSendername);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 绑定数据
            holder.title
                    .setText(msgDatas.get(position).get("SUBJECT") != null ? msgDatas.get(position).get("SUBJECT").toString() : "");
            holder.tvSendername
                    .setText("--" + (msgDatas.get(position).get("SENDER") != null ? msgDatas.get(position).get("SENDER").toString() : ""));

            // SENTTIME holds epoch milliseconds; it is turned into a Date and formatted with the
            // project's CHINA_TIME pattern.
            holder.time
                    .setText(DateFormatUtil.formatDate(new Date((long) msgDatas.get(position).get("SENTTIME")), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            holder.tvAllcount
                    .setText("\t" + (msgDatas.get(position).get("RECEIVENUMBER") != null ? msgDatas.get(position).get("RECEIVENUMBER").toString() : "") + "\t");
            holder.tvReadCount.setText(
                    "\t" + (msgDatas.get(position).get("READNUMBER") != null ? msgDatas.get(position).get("READNUMBER").toString() : "") + "\t");
            // IMTYPE picks the row icon. A missing, empty or unrecognized code falls back to the
            // same default icon.
            String imgName = msgDatas.get(position).get("IMTYPE") != null ? msgDatas.get(position).get("IMTYPE").toString() : "";
            if (StringUtils.isEmpty(imgName))
                holder.ivImg.setImageResource(R.drawable.jxth_aq);
            else if (imgName.equals("tz"))
                holder.ivImg.setImageResource(R.drawable.xx_tz);
            else if (imgName.equals("sr"))
                holder.ivImg.setImageResource(R.drawable.jxht_jk);
            else if (imgName.equals("zy"))
                holder.ivImg.setImageResource(R.drawable.xx_zy);
            else if (imgName.equals("dx"))
                holder.ivImg.setImageResource(R.drawable.xx_dx);
            else if (imgName.equals("lx"))
                holder.ivImg.setImageResource(R.drawable.xx_lx);
            else if (imgName.equals("fy"))
                holder.ivImg.setImageResource(R.drawable.xx_fy);
            else
                holder.ivImg.setImageResource(R.drawable.jxth_aq);

            return convertView;
        }

    }

    public void onBackBtn(View v) {
        finish();
    }

    CatergorAdapter catergorAdapter;

    List<HashMap<String, Object>> msgDatas = new ArrayList<>();

    /**
     * Loads the class list with a blocking web service call on a background task, while a loading
     * dialog covers the screen.
     */
    public void requestgetclass() {
        showLoadingDialog();
        SqlConds conds = new SqlConds();
        // Only classes with gc_gradua equal to 0 are requested.
        conds.add("gc_gradua", 0);

        Map<String, Object> params = new HashMap<>();
        params.put("query", conds);
        // The params map is passed through execute, so doInBackground reads the query conditions
        // from params[0] rather than from the enclosing method.
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                if (params == null || params.length <= 0)
                    return false;
                if (params != null && params.length > 0) {
                    SqlConds cond = (SqlConds) params[0].get("query");
                    try {
                        // On an exception, gradelist keeps its previous value and the task reports
                        // false.
                        gradelist = Webservice.RetrieveBindList("GradeClass", cond);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }

                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissLoadingDialog();
                // A failed class fetch only shows a toast; messages are still loaded, just without
                // class data.
                if (!result) {
                    CommonTools.showShortToast(TeacherMsgActivity.this, "获取班级失败");
                }
                // Posting code 1 starts the first message request once the class fetch ends,
                // whatever its result.
                Message msg = new Message();
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }
        }, params);


    }

    /**
     * Empty means no class filter; it is set by mHandler codes 3 and 10.
     */
    private String currentclass = "";

    /**
     * Requests one page of COUNT messages for the center month and the current class. The response
     * arrives asynchronously and is passed to mHandler, which owns all list updates.
     */
    public void requestgetmsg() {
        loading = true;
        RequestParams params = new RequestParams();
        // The session id from the application identifies the user to the server.
        params.add("sid", BaseApplication.getSessionId());
        params.add("startpage", currentPage + "");
        params.add("count", COUNT + "");
        params.add("gc_id", StringUtils.isEmpty(currentclass) ? "" : currentclass);
        // The month is sent as the full "yyyy年MM月" label held in currentTd, not in any other date
        // format.
        params.add("month", currentTd);

        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 2;
                // Only the response's data content is passed on; initData parses it on the handler
                // side.
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
                loading = false;
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                // Code 0 with arg2 = 1 tells mHandler to roll back the page and stop the list
                // indicators.
                msg.arg1 = 0;
                msg.arg2 = 1;
                mHandler.sendMessage(msg);
                loading = false;
            }
        };
        // The response handler wraps loadHandler and forwards the outcome of the asynchronous POST
        // to it.
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadHandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.FINDMSGBYGCID, params, responseHandler);
    }
}
