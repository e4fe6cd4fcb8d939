/*
 * Builds the home screen: the user's name, nursery name and avatar, a two-page pager of function
 * icons that each open an activity, and small badge flags on some icons. When the view is created,
 * the fragment starts one background-thread fetch and several async HTTP requests, and onStart
 * refreshes the task and reminder counts. The worker thread and some HTTP callbacks post a Message
 * to mHandler, whose arg1 picks the UI action. The announcement flow runs getNotice, then handler
 * case 2, then imageOnclick, destoryNotice and clickimage, which navigates by the announcement's
 * funcId. Garden switching runs from tvReplace through switchGarden and its popup to
 * ListviewItemClickListener, which writes the chosen account into BaseApplication.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.UpdateManager;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.AnnounCementInfo;
import com.valritia.productions.gardenworld.maap.entity.NKInfo;
import com.valritia.productions.gardenworld.maap.entity.SwitchGrdenPopInfo;
import com.valritia.productions.gardenworld.maap.entity.UrlInfo;
import com.valritia.productions.gardenworld.maap.ui.activity.AttendanceDailyActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChildAttendanceMonthActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ClassManagerAvtivity_;
import com.valritia.productions.gardenworld.maap.ui.activity.FoodDtlActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.HomeSchoolCommunicationActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ParkActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitStudentsActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitWorkersActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SchoolBusPositionActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SettingActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.TeacherMsgActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ToDoTaskActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.WorkReportActivity;
import com.valritia.productions.gardenworld.maap.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maap.ui.dialog.DirPopWindows;
import com.valritia.productions.gardenworld.maap.ui.dialog.SwitchGrdenPopWindows;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 第一屏
 *
 *
 */
public class FairylandFragment extends Fragment implements ViewPager.OnPageChangeListener,
        DirPopWindows.DirPopWindowsListener, SwitchGrdenPopWindows.SwitchGrdenPopWindowsListener {
    /**
     * Cached in onViewCreated; later requests read the current user and account ids from it, and
     * garden switching writes to it.
     */
    private BaseApplication baseApplication;
    private TextView dotask_count;
    private ImageView ivHead;
    private TextView tvName, tvNurseryName;
    /**
     * 切换园所
     */
    private TextView tvReplace;
    /**
     * 功能菜单分页
     */
    private ViewPager vp;
    /**
     * Static, so it is shared by every instance of this fragment; each onViewCreated replaces it,
     * and both the handler and the unread-count listener notify whichever adapter was assigned
     * last.
     */
    private static ViewPagerAdapter vpAdapter;
    /**
     * The two page views, built once per onViewCreated; the adapter keeps this same list and never
     * recreates the pages.
     */
    private ArrayList<View> views;
    /**
     * 小圆点
     */
    private int currentIndex;
    /**
     * One dot per page, in page order; onPageSelected indexes this list by page position, so its
     * size must equal the page count.
     */
    private List<ImageView> dot_img;
    private View view;
    /**
     * Badge views that initview looks up inside the first page, so they are null until initview
     * has run.
     */
    private TextView tvMsgFlag, tvFlag05, home_schooltvFlag02;
    /**
     * Bound gardens from the latest switchGarden reply; the popup's row positions index straight
     * into this list.
     */
    private List<SwitchGrdenPopInfo> datas = new ArrayList<SwitchGrdenPopInfo>();
    private SwitchGrdenPopWindows switchwindows;
    /**
     * Announcements from getNotice; the popup, the dismissal request and the navigation only ever
     * read element 0.
     */
    private List<AnnounCementInfo> info;
    /**
     * The announcement popup; handler case 2 creates it and clickimage dismisses it.
     */
    private DirPopWindows windows;
    /**
     * Set only when getToken gets non-empty content; clickrongim treats an empty or null token as
     * not yet connected.
     */
    private String token;
    /**
     * Dispatches on arg1: 1 updates badges from the reminder JSON, 2 shows the announcement popup,
     * 3 stores the kindergarten unique id, and 4 toasts an error text. Other values are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {

                case 1:
                    // obj is the raw content string of the reminder reply; a reply without content
                    // changes nothing, not even the adapter.
                    if (msg.obj != null) {
                        // The reply is read as a flat map from key to string, so the raw Map.class
                        // cast is unchecked.
                        @SuppressWarnings("unchecked")
                        Map<String, String> map = JSONObject.parseObject(msg.obj.toString(), Map.class);

                        // The value is a comma-separated string and only its first field counts.
                        // For "2,x", split gives "2", the flag is shown. For "0" it is hidden. A
                        // missing or empty key leaves the flag as it was. parseInt throws if the
                        // first field is not an integer.
                        if (map.get("#1001") != null && !"".equals(map.get("#1001"))) {
                            int flag = Integer.parseInt(map.get("#1001").split(",")[0]);
                            if (flag > 0) {
                                tvMsgFlag.setVisibility(View.VISIBLE);
                            } else {
                                tvMsgFlag.setVisibility(View.GONE);
                            }
                        }

                        // Same rule as above, but the key is "1006" and the flag is tvFlag05.
                        if (map.get("1006") != null && !"".equals(map.get("1006"))) {
                            int flag = Integer.parseInt(map.get("1006").split(",")[0]);
                            if (flag > 0) {
                                tvFlag05.setVisibility(View.VISIBLE);
                            } else {
                                tvFlag05.setVisibility(View.GONE);
                            }
                        }
                        // The page views are the same objects, so this only makes the pager
                        // re-check its pages after a badge change.
                        vpAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // Sent only after getNotice parsed a non-"[]" reply. The first announcement's
                    // image is shown centred in ivHead's window, and the fragment is registered so
                    // a tap reaches imageOnclick.
                    windows = new DirPopWindows(getActivity(), info.get(0).getImg());
                    windows.showAtLocation(ivHead, Gravity.CENTER, 0, 0);
                    windows.setImageOnClickListener(FairylandFragment.this);
                    break;
                case 3:
                    // nkInfo was assigned on the worker thread before this message was sent. The
                    // id is copied only when nkInfo and its unique id are both non-null and
                    // non-empty.
                    if (nkInfo != null && nkInfo.getUniqueId() != null && !"".equals(nkInfo.getUniqueId())) {
                        BaseApplication.setUniqueId(nkInfo.getUniqueId());
                    }
                    break;
                case 4:
                    // obj is the exception message from getNkInfo; it may be null.
                    CommonTools.showShortToast(getActivity(), (String) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };
    private long firstTime = 0L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载主页面布局文件
        return inflater.inflate(R.layout.fragment_fairyland, null);

    }

    /**
     * Order matters here: the lists and page views must exist, and ivHead must be assigned, before
     * the requests at the end start and their replies can touch them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (baseApplication == null)
            baseApplication = (BaseApplication) getActivity().getApplication();
        // Runs the update check and push-service initialisation every time the view is created,
        // not once per app start.
        initEvents();
        views = new ArrayList<View>();
        // info starts empty, so imageOnclick's size check holds even if the popup is tapped before
        // getNotice replies.
        info = new ArrayList<AnnounCementInfo>();
        // 对ViewPager使用的布局文件实例化View对象
        getActivity().getLayoutInflater();
        LayoutInflater lif = LayoutInflater.from(getActivity());
        View main_func = lif.inflate(R.layout.adpater_main_func, null);
        View main_func1 = lif.inflate(R.layout.adpater_main_func_2, null);
        // Wires all icon listeners and stores the badge references before the pages are handed to
        // the adapter.
        initview(main_func, main_func1);
        views.add(main_func);
        views.add(main_func1);
        vp = view.findViewById(R.id.viewpager);
        vpAdapter = new ViewPagerAdapter(views);
        vp.setAdapter(vpAdapter);
        // 绑定小红点监听
        vp.setOnPageChangeListener(this);
        // The dots belong to the fragment layout, not to the pages, so they are looked up from the
        // root view.
        initDots(view);
        createFile();
        // ivHead is also the anchor for both popups, so it has to be assigned before any reply
        // that shows one.
        ivHead = view.findViewById(R.id.ivHead);
        ivHead.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        tvName = view.findViewById(R.id.tvName);
        tvNurseryName = view.findViewById(R.id.tvNurseryName);

        tvReplace = view.findViewById(R.id.tvReplace);
        // Shows the pending-task count set by getToDoTaskCount; tapping it opens the task list.
        dotask_count = view.findViewById(R.id.dotask_count);
        dotask_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ToDoTaskActivity.class);
                startActivity(intent);
            }
        });

        tvReplace.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                switchGarden();

            }
        });

        tvName.setText(baseApplication.getUserNickName());
        // Read from shared preferences under "nursery_name"; an empty value keeps the layout's
        // default text.
        String nurseryName = new SharedPreferencesUtil(getActivity()).getValue("nursery_name", "");
        if (!StringUtils.isEmpty(nurseryName))
            tvNurseryName.setText(nurseryName);
        // 显示用户头像
        Picasso.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg())
                .placeholder(R.drawable.name).error(R.drawable.name).transform(new CircleTransform()).into(ivHead);
        // 未读消息数变化时更新家园互动红点
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int i) {
                // The count comes from the IM client for private conversations; any positive count
                // shows the home-school badge, and zero hides it.
                if (i > 0) {
                    home_schooltvFlag02.setVisibility(View.VISIBLE);
                } else {
                    home_schooltvFlag02.setVisibility(View.GONE);
                }

                vpAdapter.notifyDataSetChanged();
            }
        }, Conversation.ConversationType.PRIVATE);
        // These four requests start together and finish in any order. Each one reports back
        // through its own callback or the handler.
        getNkInfo();
        getNotice();
        getToken();
        getPublicResources();
    }

    /**
     * Wires every icon on both pages. Each listener starts an activity, and a few also go through
     * the fragment, through the host activity or through clickrongim. The badge views are looked
     * up here too.
     */
    private void initview(View main_func, View main_func1) {
        ImageView ivNotice = main_func.findViewById(R.id.ivNotice);
        ImageView ivPh = main_func.findViewById(R.id.ivPh);
        ImageView ivVideo = main_func.findViewById(R.id.ivVideo);
        ImageView ivHs = main_func.findViewById(R.id.home_school);
        ImageView ivShop = main_func.findViewById(R.id.ivShop);
        ImageView ivAtt = main_func.findViewById(R.id.ivAtt);
        ImageView ivTatt = main_func.findViewById(R.id.ivTatt);
        ImageView ivCir = main_func.findViewById(R.id.ivCir);
        ImageView classmanager = main_func1.findViewById(R.id.classmanager);
        ImageView Park = main_func1.findViewById(R.id.Park);
        tvMsgFlag = main_func.findViewById(R.id.tvMsgFlag);
        tvFlag05 = main_func.findViewById(R.id.tvFlag05);
        home_schooltvFlag02 = main_func.findViewById(R.id.home_schooltvFlag02);
        classmanager.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClassManagerAvtivity_.class);
                startActivity(intent);

            }
        });
        Park.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ParkActivity.class);
                startActivity(intent);

            }
        });
        ivNotice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intentTz = new Intent(getActivity(), MsgMainActivity.class);
                // Started through the fragment, so request code 1 returns to this fragment's
                // onActivityResult and the reminder badges are refreshed.
                startActivityForResult(intentTz, 1);
            }
        });
        ivPh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TeacherMsgActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ivVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
                // Started through the host activity, so the result with request code 2 is
                // delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 2);
            }
        });
        ivHs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the IM screen only when a token is already held; otherwise a new token is
                // requested.
                FairylandFragment.this.clickrongim();
            }
        });
        ivShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentF = new Intent(getActivity(), FoodDtlActivity.class);
                getActivity().startActivity(intentF);
            }
        });
        ivAtt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildAttendanceMonthActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ivTatt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentP = new Intent(getActivity(), AttendanceDailyActivity.class);
                getActivity().startActivity(intentP);
            }
        });
        ivCir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                getActivity().startActivity(intent);

            }
        });
        // Icons on the second page; classmanager and Park above also come from this page.
        ImageView ivKnow1 = main_func1.findViewById(R.id.ivKnow1);
        ImageView ivNotice1 = main_func1.findViewById(R.id.ivNotice1);
        ImageView ivPh1 = main_func1.findViewById(R.id.ivPh1);
        ImageView ivAtt1 = main_func1.findViewById(R.id.ivAtt1);
        ImageView car_busgps = main_func1.findViewById(R.id.car_busgps1);
        ivKnow1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentP = new Intent(getActivity(), PhoneBookManagerActivity.class);
                // The same "flag" extra with "txl" is passed when clickimage opens this screen for
                // funcId 1013.
                intentP.putExtra("flag", "txl");
                getActivity().startActivity(intentP);

            }
        });
        ivNotice1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WorkReportActivity.class);
                getActivity().startActivity(intent);

            }
        });
        ivPh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecruitWorkersActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ivAtt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecruitStudentsActivity.class);
                getActivity().startActivity(intent);

            }
        });
        car_busgps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SchoolBusPositionActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 初始化小圆点
     */
    private void initDots(View view) {
        // The first dot goes with page 0 and the second with page 1, to match the order of views.
        dot_img = new ArrayList<ImageView>();

        ImageView img_one = view.findViewById(R.id.dot_one);
        dot_img.add(img_one);

        ImageView img_two = view.findViewById(R.id.dot_two);
        dot_img.add(img_two);
    }

    /**
     * Package-private; written by the worker thread in getNkInfo and read only by handler case 3.
     */
    NKInfo nkInfo;

    /**
     * Runs Webservice.getKindergarten on a new thread and hands the outcome to mHandler for UI
     * work. Success always sends arg1 3, even if the result is null, because case 3 checks it. Any
     * exception sends arg1 4 with its message.
     */
    private void getNkInfo() {
        new Thread() {
            public void run() {
                super.run();
                Message msg = null;

                try {
                    nkInfo = Webservice.getKindergarten(BaseApplication.getOuId());
                    msg = new Message();
                    msg.arg1 = 3;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = new Message();
                    msg.arg1 = 4;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Colours the selected dot red and every other dot white. For position 1, dot 1 turns red and
     * dot 0 turns white.
     */
    @Override
    public void onPageSelected(int position) {
        dot_img.get(position).setImageResource(R.drawable.hs_dot_red);
        for (int i = 0; i <= dot_img.size() - 1; i++) {
            if (i != position) {
                dot_img.get(i).setImageResource(R.drawable.hs_dot_white);
            }
        }
    }

    /**
     * Called from onViewCreated, so the update check runs again each time the view is recreated.
     * Push is initialised with the application instance rather than the activity.
     */
    protected void initEvents() {
        UpdateManager upmgr = new UpdateManager(getActivity());
        upmgr.checkUpdate();

        PushManager.getInstance().initialize(BaseApplication.getInstance());

    }

    /**
     * 创建本地存储目录
     */
    private void createFile() {
        // Creates each local storage directory if it is missing and skips those already present;
        // the result of mkdirs is not checked.
        File cameraImgFile = new File(Constants.CAMERAIMG);
        if (!cameraImgFile.exists()) {
            cameraImgFile.mkdirs();
        }
        File compressimgFile = new File(Constants.COMPRESSIMG);
        if (!compressimgFile.exists()) {
            compressimgFile.mkdirs();
        }

        File cacheimgFile = new File(Constants.BASE_IMAGE_CACHE);
        if (!cacheimgFile.exists()) {
            cacheimgFile.mkdirs();
        }

        File otherimgFile = new File(Constants.OTHERIMG);
        if (!otherimgFile.exists()) {
            otherimgFile.mkdirs();
        }

        File audioFile = new File(Constants.AUDIOPATH);
        if (!audioFile.exists()) {
            audioFile.mkdirs();
        }

        File videoFile = new File(Constants.RECORDPATH);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }
    }

    /**
     * ViewPager适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * The fixed page views, the same list the fragment builds; the count never changes after
         * construction.
         */
        private List<View> view;

        public ViewPagerAdapter(List<View> view) {
            super();
            this.view = view;
        }

        @Override
        public int getCount() {
            return view.size();
        }

        @Override
        public boolean isViewFromObject(View itemView, Object object) {
            // Each page view is its own key, so an identity check is enough.
            return itemView == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view itself; the view is kept in the list and added back later by
            // instantiateItem.
            container.removeView(view.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The existing view is reused rather than inflated again, so the listeners set in
            // initview stay in place across paging.
            container.addView(view.get(position));
            return view.get(position);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 both refresh the reminder badges whatever the resultCode; other
        // codes are ignored.
        switch (requestCode) {
            case 1:
            case 2:// 查看消息回来之后 刷新红点
                getReminderInfo();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // Runs on first display, after onViewCreated, and again each time the fragment restarts,
        // so returning from another screen refreshes both counts.
        super.onStart();
        getToDoTaskCount();
        getReminderInfo();
    }

    /**
     * 获取待办量
     */
    private void getToDoTaskCount() {
        LoadDatahandler loadHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                // The content is wrapped as is; a content of "5" shows "[+5]".
                dotask_count.setText("[+" + data.getDataContent() + "]");

            }

            @Override
            public void onFailure(String error, String messageStr) {
                CommonTools.showShortToast(getActivity(), messageStr);
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.TASKCOUNT, params, responseHandler);
    }

    /**
     * 获取 提醒信息个数
     */
    private void getReminderInfo() {
        // The reply content goes to handler case 1, which parses it there; a failure is silent and
        // the badges keep their old state.
        LoadDatahandler loadHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String messageStr) {

            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.GETREMINDER, params, responseHandler);

    }

    /**
     * 切换绑定的园所
     */
    public void switchGarden() {
        // Fetches the account's bound gardens. A single entry only shows a toast. Any other size,
        // including zero, opens the selection popup.
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                // Replaces datas before the popup is built, so the popup rows and this list stay
                // in step.
                datas = JSONArray.parseArray(data.getDataContent(), SwitchGrdenPopInfo.class);

                if (datas.size() == 1) {
                    CommonTools.showShortToast(getActivity(), "没有幼儿园切换信息");
                } else {
                    switchwindows = new SwitchGrdenPopWindows(getActivity(), datas);
                    switchwindows.setListviewItemClickListener(FairylandFragment.this);
                    switchwindows.showAtLocation(ivHead, Gravity.CENTER, 0, 0);
                }

            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(getActivity(), message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("accid", baseApplication.getAccountId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.SCHOOLBINGLIST, params, responseHandler);
    }

    /**
     * 获取公告信息
     */

    public void getNotice() {
        // Content that is exactly "[]" is skipped, so no popup appears. Any other content replaces
        // info and asks the handler to show the popup.
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                if (!"[]".equals(data.getDataContent())) {
                    info = JSONArray.parseArray(data.getDataContent(), AnnounCementInfo.class);
                    Message msg = new Message();
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(getActivity(), message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("acc_id", baseApplication.getCurrentUserId());
        params.add("type", "maap");
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.Notice, params, responseHandler);
    }

    /**
     * 让公告消失
     */
    private void destoryNotice() {
        // Reports that the first announcement was dismissed. Success and failure both call
        // clickimage, so the popup closes and navigation runs either way; a failure also shows a
        // toast.
        LoadDatahandler loadHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                clickimage();
            }

            @Override
            public void onFailure(String error, String messageStr) {
                CommonTools.showShortToast(getActivity(), messageStr);
                clickimage();
            }
        };
        RequestParams params = new RequestParams();
        params.add("acc_id", baseApplication.getCurrentUserId());
        // The announcement id is sent as text.
        params.add("notice_id", info.get(0).getId() + "");
        params.add("type", "maap");

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.DESTORYNOTICE, params, responseHandler);
    }

    /**
     * 点击dialog事件
     */

    @Override
    public void imageOnclick() {
        // Nothing happens when there are no announcements, because destoryNotice and clickimage
        // both read info.get(0). The dismissal's reply opens the target screen.
        if (info.size() != 0) {
            destoryNotice();
        }
    }

    /**
     * 不同的事件跳转到不同的页面
     */

    public void clickimage() {
        // Closes the popup first, so a funcId with no matching case still closes it.
        windows.dismiss();
        int id = 0;
        try {
            // A null or non-numeric funcId leaves id at 0 and falls to the default case. For
            // example, "1008" opens FoodDtlActivity.
            id = Integer.parseInt(info.get(0).getFuncId());
        } catch (Exception e) {
        }
        switch (id) {

            case 1001:// 消息提醒
                windows.dismiss();
                Intent intent = new Intent(getActivity(), MsgMainActivity.class);
                startActivity(intent);
                break;
            case 1002:// 点名考勤
                windows.dismiss();
                Intent intent3 = new Intent(getActivity(), ChildAttendanceMonthActivity.class);
                startActivity(intent3);
                break;
            case 1013:// 通讯录
                windows.dismiss();
                Intent intent2 = new Intent(getActivity(), PhoneBookManagerActivity.class);
                intent2.putExtra("flag", "txl");
                startActivity(intent2);
                break;
            case 1005:// 视频
                windows.dismiss();
                Intent intent4 = new Intent(getActivity(), VideoActivity.class);
                startActivity(intent4);
                break;
            case 1006:// 朋友圈
                windows.dismiss();
                Intent intent5 = new Intent(getActivity(), FriendCircleActivity.class);
                startActivity(intent5);
                break;
            case 1008:// 食谱
                windows.dismiss();
                Intent intentF = new Intent(getActivity(), FoodDtlActivity.class);
                startActivity(intentF);
                break;
            default:
                break;
        }
    }

    /**
     * listview的 点击事件
     */

    @Override
    public void ListviewItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // position indexes datas from the reply the popup was built from. The chosen account's id,
        // name, head image and account id are copied into BaseApplication. The nickname is set to
        // the garden name, and only the nursery label on screen is updated.
        String nkName = datas.get(position).getNkName();
        baseApplication.setUserId(datas.get(position).getPubAccount().getId());
        baseApplication.setUserName(datas.get(position).getPubAccount().getNickName());
        baseApplication.setUserNickName(datas.get(position).getNkName());
        baseApplication.setUserHeadImg(datas.get(position).getPubAccount().getImg());
        baseApplication.setAccountId(datas.get(position).getAccountId());
        CommonTools.showShortToast(getActivity(), "切换成功");
        tvNurseryName.setText(datas.get(position).getNkName());
        switchwindows.dismiss();
    }

    /**
     * 获取 域名地址
     */
    public void getPublicResources() {
        // Asks for the resource base addresses. Each non-null value gets "/GW_RES/static/"
        // appended and overwrites a static field. A base B becomes B + "/GW_RES/static/".
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {

                // The avatar load in onViewCreated started before this request, so a new image
                // base only affects loads made after this reply.
                if (!StringUtils.isEmpty(data.getDataContent())) {
                    UrlInfo url = JSONArray.parseObject(data.getDataContent(), UrlInfo.class);
                    if (url.getImg() != null) {
                        PssUrlConstants.DOWNLOAD_IMG = url.getImg() + "/GW_RES/static/";
                    }
                    if (url.getUservideo() != null) {
                        Constants.DOWNLOAD_VIDEO = url.getUservideo() + "/GW_RES/static/";
                    }
                }

            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(getActivity(), message);

            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.RDSERVER, params, responseHandler);

    }

    /**
     * With a token held, opens the IM screen. Otherwise it shows a retry toast and fetches a
     * token, so the user has to tap again once the token arrives.
     */
    public void clickrongim() {
        // 点击进入im页面

        if (!StringUtils.isEmpty(token)) {
            Intent intent = new Intent(getActivity(), HomeSchoolCommunicationActivity.class);
            startActivity(intent);
        } else {
            CommonTools.showShortToast(getActivity(), "请重试！");
            getToken();
        }
    }

    /**
     * Identifies the user to the token endpoint by session, category string, organisation id and
     * current user id. On non-empty content it stores the token and connects at once; on failure
     * it shows a toast and the token stays as before.
     */
    public void getToken() {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("rycate", getResources().getString(R.string.rycate));
        params.add("ouid", BaseApplication.getOuId());
        params.add("thirdaccount", baseApplication.getCurrentUserId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Only non-empty content is accepted, so clickrongim keeps seeing no token until a
                // real one arrives.
                if (data.getDataContent() != null && !"".equals(data.getDataContent())) {
                    token = data.getDataContent();
                    initRongIM(token);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(getActivity(), message);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.NKTOKEN, params, responseHandler);

    }

    public void initRongIM(String token) {
        // Every connect callback is empty, so success, a rejected token and errors all go
        // unreported to the user.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 广播接收 im推送信息
     */
    public static class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Compares the broadcast's action with "messagemaas"; getAction must not be null here,
            // or the equals call fails.
            if (intent.getAction().equals("messagemaas")) {
            }
        }
    }

}
