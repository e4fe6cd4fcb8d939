/*
 * Loads and shows one day's check-in records. initViews binds four sections, each a container with
 * a name label, an image and a time label, and reads the "date" and "JSONObject" extras. It then
 * builds a handler and calls getDateRefresh. That method shows a loading dialog and sends the
 * request on a worker thread. The worker posts message 1 with the reply map or message 2 with the
 * error text. The handler dismisses the dialog and fills the sections chosen by the reply's
 * "attmode" value.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.AffarriveInfo;
import com.valritia.productions.gardenworld.maap.entity.AffleaveInfo;
import com.valritia.productions.gardenworld.maap.entity.ArriveInfo;
import com.valritia.productions.gardenworld.maap.entity.LeaveInfo;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes its layout to BaseActivity through the constructor and builds everything else in
 * initViews, where the first request is also started.
 */
public class TeacherDailyActivity extends BaseActivity {

    /**
     * Each section has a plain label for the child's name and an underscore-suffixed label for the
     * check-in time.
     */
    private TextView tvTitle, tv_arrive, tv_arrive_, tv_leave, tv_leave_,
            tv_affarrive, tv_affarrive_, tv_affleave, tv_affleave_;

    private ImageView img_arrive, img_leave, img_affarrive, img_affleave;

    /**
     * Replaced by a new dialog on every getDateRefresh call, and both the handler and the worker's
     * error path dismiss whichever one is current.
     */
    private FlippingLoadingDialog mLoadingDialog;
    /**
     * Taken from the "date" extra and sent unchanged as the request's date parameter; no
     * formatting is applied to it here.
     */
    private String date;

    private LinearLayout arrive, leave, affarrive, affleave;

    /**
     * Taken from the "JSONObject" extra and read by the worker thread as the "owner" parameter, so
     * it must be set before getDateRefresh runs.
     */
    private String owner;

    private SimpleDateFormat format;

    /**
     * The only route from the worker thread back to the views; what 1 carries the reply map and
     * what 2 carries an error message.
     */
    private Handler handler;

    public TeacherDailyActivity() {
        super(R.layout.activity_teacherdaily);
    }


    /**
     * Takes a View so it has the shape of a click callback; it only closes the screen.
     */
    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        date = getIntent().getStringExtra("date");
        tvTitle = findViewById(R.id.tvTitle);

        arrive = findViewById(R.id.arrive);
        tv_arrive = findViewById(R.id.tv_arrive);
        img_arrive = findViewById(R.id.img_arrive);
        tv_arrive_ = findViewById(R.id.tv_arrive_);

        leave = findViewById(R.id.leave);
        tv_leave = findViewById(R.id.tv_leave);
        img_leave = findViewById(R.id.img_leave);
        tv_leave_ = findViewById(R.id.tv_leave_);

        affarrive = findViewById(R.id.affarrive);
        tv_affarrive = findViewById(R.id.tv_affarrive);
        img_affarrive = findViewById(R.id.img_affarrive);
        tv_affarrive_ = findViewById(R.id.tv_affarrive_);


        affleave = findViewById(R.id.affleave);
        tv_affleave = findViewById(R.id.tv_affleave);
        img_affleave = findViewById(R.id.img_affleave);
        tv_affleave_ = findViewById(R.id.tv_affleave_);
        tvTitle.setText("日常考勤");

        owner = getIntent().getStringExtra("JSONObject");

        format = new SimpleDateFormat("yyyy-MM-dd");

        // Built without a Looper argument, so it delivers messages on the thread that runs
        // initViews, and its view updates depend on that being the UI thread.
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply that comes after the screen is gone has nothing left to show.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    case 1:

                        // The dialog is dismissed before any parsing, so it closes whatever
                        // attmode turns out to be.
                        mLoadingDialog.dismiss();

                        Map<String, Object> map = (Map<String, Object>) msg.obj;
                        // "0" fills only the arrive and leave sections, and "1" also fills
                        // affarrive and affleave. Any other value, including null, leaves every
                        // section untouched.
                        String attendanceMode = (String) map.get("attmode");
                        String arriveJson;
                        String leaveJson;
                        ArriveInfo arriveInfo;
                        LeaveInfo leaveInfo;
                        AffarriveInfo affarriveInfo;
                        AffleaveInfo affleaveInfo;
                        String affarriveJson;
                        String affleaveJson;
                        if ("0".equals(attendanceMode)) {
                            arriveJson = map.get("arrive").toString();
                            leaveJson = map.get("leave").toString();
                            // An empty string means no record for that slot, and the section then
                            // keeps the visibility it has in the layout. Otherwise the JSON is
                            // parsed into its entity for the name, image and time.
                            if (!"".equals(arriveJson)) {
                                arrive.setVisibility(View.VISIBLE);
                                arriveInfo = JSON.parseObject(arriveJson,
                                        ArriveInfo.class);
                                tv_arrive.setText(arriveInfo.getChildname());
                                // The image URL is DOWNLOAD_IMG with the record's image name
                                // appended, and white is shown both while loading and when the
                                // load fails.
                                Glide.with(TeacherDailyActivity.this)
                                        .load(PssUrlConstants.DOWNLOAD_IMG
                                                + arriveInfo.getImageName())
                                        .placeholder(R.color.white)
                                        .error(R.color.white).into(img_arrive);
                                // The label text means "check-in time:", and the record's time
                                // string is appended as it comes.
                                tv_arrive_.setText("打卡时间："
                                        + arriveInfo.getCheckinTime());

                            }
                            if (!"".equals(leaveJson)) {
                                leave.setVisibility(View.VISIBLE);
                                leaveInfo = JSON.parseObject(leaveJson,
                                        LeaveInfo.class);
                                tv_leave.setText(leaveInfo.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load(PssUrlConstants.DOWNLOAD_IMG
                                                + leaveInfo.getImageName())
                                        .placeholder(R.color.white)
                                        .error(R.color.white).into(img_leave);
                                tv_leave_.setText("打卡时间："
                                        + leaveInfo.getCheckinTime());

                            }
                        } else if ("1".equals(attendanceMode)) {
                            // Mode "1" reads all four keys before drawing anything, then handles
                            // each slot the same way as in mode "0".
                            arriveJson = map.get("arrive").toString();
                            leaveJson = map.get("leave").toString();
                            affarriveJson = map.get("affarrive").toString();
                            affleaveJson = map.get("affleave").toString();
                            if (!"".equals(arriveJson)) {
                                arrive.setVisibility(View.VISIBLE);
                                arriveInfo = JSON.parseObject(arriveJson,
                                        ArriveInfo.class);
                                tv_arrive.setText(arriveInfo.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load(PssUrlConstants.DOWNLOAD_IMG
                                                + arriveInfo.getImageName())
                                        .placeholder(R.color.white)
                                        .error(R.color.white).into(img_arrive);
                                tv_arrive_.setText("打卡时间："
                                        + arriveInfo.getCheckinTime());

                            }
                            if (!"".equals(leaveJson)) {
                                leave.setVisibility(View.VISIBLE);
                                leaveInfo = JSON.parseObject(leaveJson,
                                        LeaveInfo.class);
                                tv_leave.setText(leaveInfo.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load(PssUrlConstants.DOWNLOAD_IMG
                                                + leaveInfo.getImageName())
                                        .placeholder(R.color.white)
                                        .error(R.color.white).into(img_leave);
                                tv_leave_.setText("打卡时间："
                                        + leaveInfo.getCheckinTime());

                            }
                            // The affarrive and affleave slots exist only in mode "1" and follow
                            // the same empty-string rule as the other two.
                            if (!"".equals(affarriveJson)) {
                                affarrive.setVisibility(View.VISIBLE);
                                affarriveInfo = JSON.parseObject(affarriveJson,
                                        AffarriveInfo.class);
                                tv_affarrive
                                        .setText(affarriveInfo.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load(PssUrlConstants.DOWNLOAD_IMG
                                                + affarriveInfo.getImageName())
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_affarrive);
                                tv_affarrive_.setText("打卡时间："
                                        + affarriveInfo.getCheckinTime());

                            }
                            if (!"".equals(affleaveJson)) {
                                affleave.setVisibility(View.VISIBLE);
                                affleaveInfo = JSON.parseObject(affleaveJson,
                                        AffleaveInfo.class);
                                tv_affleave.setText(affleaveInfo.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load(PssUrlConstants.DOWNLOAD_IMG

                                                + affleaveInfo.getImageName())
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_affleave);
                                tv_affleave_.setText("打卡时间："
                                        + affleaveInfo.getCheckinTime());

                            }
                        }

                        break;
                    // msg.obj is the exception's message, which can be null, and it is shown as a
                    // short toast.
                    case 2:

                        ToastUtil.showShortToast(TeacherDailyActivity.this,
                                (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // This call must come after the handler is assigned, because the worker thread it starts
        // posts its result through that field.
        getDateRefresh(date);

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Shows a fresh loading dialog, then does the request off the UI thread. The date argument is
     * captured as final for the anonymous Thread.
     */
    public void getDateRefresh(final String date) {
        mLoadingDialog = new FlippingLoadingDialog(TeacherDailyActivity.this, "数据处理中.\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {

                // The request sends three values: the date, the owner text and the integer 1 as
                // "type".
                HashMap<String, Object> params = new HashMap<String, Object>();

                params.put("date", date);
                params.put("owner", owner);
                params.put("type", 1);

                try {
                    WebserviceResponse info = Webservice.request(
                            "174",
                            params);

                    // The reply body is taken as a Map and passed whole to the handler, which
                    // reads attmode and the slot entries from it.
                    Map<String, Object> map = info
                            .getConcreteDataObject(Map.class);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = map;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    // The dialog is dismissed here as well as on success, because the error case
                    // in the handler only shows a toast.
                    mLoadingDialog.dismiss();
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

}
