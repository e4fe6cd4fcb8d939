/*
 * Shows one page-by-page list of daily attendance entries and lets the user step through days. The
 * visible day and its neighbours are kept as three strings, currentYd, currentTd and currentTod,
 * in the format1 form. initdata, getLastDay and getNextDay recompute these strings and request the
 * middle day. Pull-to-refresh and load-more hand the list to getDateRefresh and
 * getLoadDateRefresh, whose worker threads post JSON array text to the handler. Message 1 replaces
 * the list, 2 appends a page, and 3 ends both pull states after a failure. pageCount links the two
 * request kinds.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.entity.TeacherDayattendanceInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TeacherDayattendanceActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private XListView listview;

    /**
     * The adapter renders datas. Message 1 swaps in a newly parsed list through initDatas, and
     * message 2 appends a page through addDatas.
     */
    private CommonAdapter<TeacherDayattendanceInfo> adapter;
    private List<TeacherDayattendanceInfo> datas;

    private TextView tvTitle, tvyd, tvtd, tvtod;
    /**
     * A single Calendar is reused for every date step. Each step first sets it from a parsed or
     * current date, so no earlier offset carries over.
     */
    private Calendar c;
    private FlippingLoadingDialog mLoadingDialog;
    private Handler handler;

    private SimpleDateFormat format;
    private SimpleDateFormat format1;
    /**
     * These hold yesterday, the shown day and tomorrow relative to the selected day, each
     * formatted with format1.
     */
    private String currentYd, currentTd, currentTod;
    /**
     * This is the page number the next load-more will ask for. A refresh asks for page 0 and
     * resets it to 1, and each successful load-more raises it by one: pages go 0, then 1, then 2.
     */
    private int pageCount = 1;
    public TeacherDayattendanceActivity() {
        super(R.layout.activity_teacherdaydance);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {

        listview = findViewById(R.id.listview);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);

        // Both flags are false, so image loading is never paused while the list scrolls or flings.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        tvTitle = findViewById(R.id.tvTitle);
        c = Calendar.getInstance();

        // The pattern has no trailing 日, so replacing 年 and 月 with "-" turns yyyy年MM月dd into
        // yyyy-MM-dd for the request.
        format1 = new SimpleDateFormat("yyyy年MM月dd");

        format = new SimpleDateFormat("yyyy-MM-dd");

        tvyd = findViewById(R.id.tvyd);
        tvtd = findViewById(R.id.tvtd);
        tvtod = findViewById(R.id.tvtod);
        tvTitle.setText("日常考勤");

        datas = new ArrayList<TeacherDayattendanceInfo>();
        // Each row shows the child's name, the arrival time and the head image taken from its
        // entry.
        adapter = new CommonAdapter<TeacherDayattendanceInfo>(this, datas,
                R.layout.item_teacherdayattendance) {
            @Override
            public void convert(ViewHolder holder, TeacherDayattendanceInfo t) {
                holder.setText(R.id.tv_name, t.getChild_name());
                holder.setText(R.id.tv_record, t.getArrivedTime());
                holder.setImagereNourl(R.id.record_image, t.getChild_head());
            }
        };
        listview.setAdapter(adapter);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mLoadingDialog.dismiss();

                        // A refresh result replaces the whole list. pageCount goes back to 1
                        // because page 0 has just been loaded.
                        datas = JSONArray.parseArray(((String) msg.obj),
                                TeacherDayattendanceInfo.class);
                        adapter.initDatas(datas);
                        listview.stopRefresh();
                        pageCount = 1;
                        break;
                    case 2:
                        mLoadingDialog.dismiss();
                        // The parsed page is copied into a new ArrayList before being appended to
                        // the adapter.
                        List<TeacherDayattendanceInfo> pageDatas = new ArrayList<TeacherDayattendanceInfo>(
                                (JSONArray.parseArray((String) msg.obj,
                                        TeacherDayattendanceInfo.class)));
                        adapter.addDatas(pageDatas);
                        // pageCount is raised only on success, so a failed load-more asks for the
                        // same page again.
                        pageCount++;
                        listview.stopLoadMore();
                        break;
                    // This case does not dismiss the dialog; the worker's catch block has already
                    // done that before posting 3.
                    case 3:
                        // A failed refresh or load more, told and ended here on the UI thread.
                        listview.stopRefresh();
                        listview.stopLoadMore();
                        CommonTools.showShortToast(TeacherDayattendanceActivity.this, "获取数据失败，请重新获取");
                        break;
                    default:
                        break;
                }
            }
        };
        initdata();
    }

    @Override
    protected void initEvents() {

    }



    /**
     * Starts from the Calendar's current time, shows that day in full and requests it, then shows
     * the neighbouring days without the year.
     */
    public void initdata() {

        Date date = c.getTime();
        currentTd = format1.format(date);
        tvtd.setText(currentTd);
        getDateRefresh(currentTd.replace("年", "-").replace("月", "-"));

        // The Calendar is reset to now before each offset, so yesterday and tomorrow are both one
        // day from today rather than from each other.
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, -1);
        currentYd = format1.format(c.getTime());
        // substring(5) drops the four-digit year and 年 from yyyy年MM月dd, leaving MM月dd.
        tvyd.setText(currentYd.substring(5, currentYd.length()));

        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, 1);
        currentTod = format1.format(c.getTime());
        tvtod.setText(currentTod.substring(5, currentYd.length()));
    }

    public void turnleft(View view) {
        getLastDay();
    }

    public void turnright(View view) {
        getNextDay();
    }

    /**
     * Moves all three stored dates back one day by parsing, shifting and reformatting each one. If
     * a string fails to parse, that date and its label stay unchanged.
     */
    public void getLastDay() {

        Date data = null;
        try {
            data = format1.parse(currentYd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, -1);
            tvyd.setText(format1.format(c.getTime()).substring(5,
                                                               format1.format(c.getTime()).length()));

            currentYd = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            data = format1.parse(currentTd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, -1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The request is made once currentTd has moved and before currentTod is updated; only the
        // middle date is sent.
        getDateRefresh(currentTd.replace("年", "-").replace("月", "-"));

        try {
            data = format1.parse(currentTod);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, -1);
            tvtod.setText(format1.format(c.getTime()).substring(5,
                                                                format1.format(c.getTime()).length()));
            currentTod = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of getLastDay that moves all three dates forward one day and requests the new middle
     * day.
     */
    public void getNextDay() {

        Date data = null;
        try {
            data = format1.parse(currentYd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, 1);
            tvyd.setText(format1.format(c.getTime()).substring(5,
                                                               format1.format(c.getTime()).length()));

            currentYd = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            data = format1.parse(currentTd);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, 1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        getDateRefresh(currentTd.replace("年", "-").replace("月", "-"));
        try {
            data = format1.parse(currentTod);
            c.setTime(data);
            c.add(Calendar.DAY_OF_MONTH, 1);
            tvtod.setText(format1.format(c.getTime()).substring(5,
                                                                format1.format(c.getTime()).length()));
            currentTod = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pull-to-refresh reloads the shown day from its first page.
     */
    @Override
    public void onRefresh() {
        getDateRefresh(currentTd.replace("年", "-").replace("月", "-"));
    }

    /**
     * Load-more asks for the next page of the same shown day.
     */
    @Override
    public void onLoadMore() {
        getLoadDateRefresh(currentTd.replace("年", "-").replace("月", "-"));
    }

    /**
     * Asks for page "0" with 10 entries, type "1" and timeslot "0", all as strings. A success
     * posts message 1 and any exception posts message 3.
     */
    public void getDateRefresh(final String date) {
        mLoadingDialog = new FlippingLoadingDialog(TeacherDayattendanceActivity.this, "数据处理中.\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("type", "1");
                params.put("page", "0");
                params.put("count", "10");
                params.put("timeslot", "0");
                params.put("date", date);

                try {
                    WebserviceResponse info = Webservice.request(
                            "174",
                            params);
                    // The data content is Base64-decoded into JSON array text, which the handler
                    // parses; an error reply throws here instead.
                    String strInfo = info.getConcreteOtherDataObject();

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = strInfo;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Same request as getDateRefresh, except that "page" is pageCount, an Integer read on the
     * worker thread when the request is built. A success posts message 2.
     */
    public void getLoadDateRefresh(final String date) {
        mLoadingDialog = new FlippingLoadingDialog(TeacherDayattendanceActivity.this, "数据处理中.\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("type", "1");
                params.put("page", pageCount);
                params.put("count", "10");
                params.put("timeslot", "0");
                params.put("date", date);

                try {
                    WebserviceResponse info = Webservice.request(
                            "174",
                            params);
                    String strInfo = info.getConcreteOtherDataObject();

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = strInfo;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }
}
