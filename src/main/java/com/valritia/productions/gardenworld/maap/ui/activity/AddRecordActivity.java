/*
 * Lets the user write a caption of up to 100 characters, attach one video and publish both
 * together with a cover image. The video is either recorded through RecordVideoActivity or picked
 * after a scan of local videos. onActivityResult sets the shared state (flag, videoPath, indexImg
 * and the visibility of fraVideo). The publish button and clickRecord read that state to decide
 * which file to upload, preview or remove. A single Handler goes to both the video scan and the
 * upload task. It reacts to message 1 (scan result) and message 2 (finish with RESULT_OK).
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.entity.VideoInfo;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FriendCirclePopWindows;
import com.valritia.productions.gardenworld.maap.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maap.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.valritia.productions.gardenworld.maap.utils.VideoListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 *  发布一条视频说说
 */
public class AddRecordActivity extends BaseActivity {
    private TextView tvTitle;

    /**
     * Created in initView. It is shared by VideoListUtil.getVideoList and FriendCircleMultiPost,
     * so both report back on the main thread through the same switch.
     */
    private Handler handler;

    private final int MAXSIZE = 100; // 设置发布说说内容最多输入的字数
    private FriendCirclePopWindows windows;

    private EditText tvcontent;
    private ImageView ivAdd;
    private FrameLayout fraVideo;
    private ImageView ivVideoBg;
    private Button btnOk;
    private TextView tvContentSize;
    private ClickRecordView clickRecordView;
    /**
     * Points at the fixed recording path that initView clears on start.
     */
    private File filerec;

    private String videoPath; // 视频路径地址
    /**
     * Stays 0 until a video result arrives. The publish and preview branches do nothing for 0.
     */
    private int flag = 0; // 视频选择标记，1为录制，2为本地视频
    /**
     * Set to "0" when no thumbnail could be produced for a recording.
     */
    private String indexImg; // 视频封面图片的地址

    /**
     * Static, so the list outlives this instance. Each scan replaces it with a new empty list for
     * VideoListUtil to fill.
     */
    public static List<VideoInfo> allVideoList;

    /**
     * Hands the layout to BaseActivity, which is expected to inflate it before calling initViews.
     */
    public AddRecordActivity() {
        super(R.layout.activity_addrecord);
    }

    @Override
    protected void initViews() {
        // The lookups must run first, because initView uses every field they assign.
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {

    }

    private void findViewById() {
        tvcontent = findViewById(R.id.tvcontent);
        ivAdd = findViewById(R.id.ivAdd);
        fraVideo = findViewById(R.id.fraVideo);
        ivVideoBg = findViewById(R.id.ivVideoBg);
        btnOk = findViewById(R.id.btnOk);
        tvContentSize = findViewById(R.id.tvContentSize);
        tvTitle = findViewById(R.id.tvTitle);
    }

    private void initView() {
        tvTitle.setText("拍短片");
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries the scanned list as msg.obj. An empty or null list only shows
                // a toast. Otherwise the picker opens with request code 1000, which
                // onActivityResult handles.
                if (msg.what == 1) {
                    @SuppressWarnings("unchecked")
                    ArrayList<VideoInfo> video = (ArrayList<VideoInfo>) msg.obj;
                    if (video == null || video.size() <= 0) {
                        ToastUtil.showLongToast(AddRecordActivity.this, "没有扫描到本地mp4视频");
                    } else {
                        Intent intent = new Intent(AddRecordActivity.this, FriendsCliceListViewActivity.class);// activity跳转
                        startActivityForResult(intent, 1000);
                    }
                } else if (msg.what == 2) {
                    // Message 2 ends this screen and reports success to its caller.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }
        };

        // Makes the add button a square a quarter of the usual width. For example, a 1080 px
        // screen gives (1080 - 40) / 4 = 260 px per side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((mScreenWidth - 40) / 4,
                (mScreenWidth - 40) / 4);
        ivAdd.setLayoutParams(params);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before any check, so it appears even when a check below fails.
                CommonTools.showShortToast(AddRecordActivity.this, "请等待...");
                // Checks run in order (network, caption, attached video). Only the first failure
                // is reported, and nothing is sent.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    CommonTools.showShortToast(AddRecordActivity.this, "未打开网络链接");
                } else if (tvcontent.getText().toString().length() <= 0) {
                    CommonTools.showShortToast(AddRecordActivity.this, "说说我录了什么");
                } else if (fraVideo.getVisibility() == View.GONE) {
                    CommonTools.showShortToast(AddRecordActivity.this, "请录制或上传视频后发布");
                } else {
                    // The upload list always holds the video first and the cover second. A
                    // recording uses the fixed file and the cover made when it returned. A local
                    // video gets its cover made here from videoPath.
                    if (flag == 1) {
                        ArrayList<String> resLists = new ArrayList<String>();
                        resLists.add(Constants.RECORDPATH + "/record.mp4");
                        resLists.add(indexImg);
                        friendsRequest(resLists, tvcontent.getText().toString(), handler);
                    } else if (flag == 2) {
                        indexImg = ImageTool.getVideoThumbnail(videoPath, AddRecordActivity.this);
                        ArrayList<String> resLists = new ArrayList<String>();
                        resLists.add(videoPath);
                        resLists.add(indexImg);
                        friendsRequest(resLists, tvcontent.getText().toString(), handler);
                    }
                }
            }
        });

        tvcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncation example: pasting up to 105 characters deletes positions 100 to 105,
                // resets the text and puts the cursor at 100. The setText call runs this watcher
                // again, but the length is now 100, so the else branch shows "100/100".
                if (s.length() > MAXSIZE) {// 检查发布字数是否超过限制
                    tvContentSize.setText(MAXSIZE + "/" + MAXSIZE + "(限" + MAXSIZE + "字以内)");
                    s.delete(MAXSIZE, s.length());
                    tvcontent.setText(s);
                    tvcontent.setSelection(MAXSIZE);
                    CommonTools.showShortToast(AddRecordActivity.this, "超出" + MAXSIZE + "字，已截取！");
                } else {
                    tvContentSize.setText(s.length() + "/" + MAXSIZE + "(限" + MAXSIZE
                            + "字以内)");
                }
            }
        });

        // Removes a recording left from an earlier visit, so an old file is not mistaken for a new
        // one.
        filerec = new File(Constants.RECORDPATH + "/record.mp4");
        if (filerec.exists()) {
            filerec.delete();
        }
    }

    /**
     * 弹出选择录制视频或本地视频的窗口
     */
    public void onAddRecord(View v) {
        // Hides the keyboard first so the popup is not covered by it.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        windows = new FriendCirclePopWindows(this);
        windows.setOnClickListener(new FriendCirclePopWindows.FriendsCirclePopwindos() {
            @Override
            public void ClickbBtn_livevideo() {
                windows.dismiss();
                ToastUtil.showLongToast(AddRecordActivity.this, "正在扫描本地视频请等待...");
                // The scan fills this list and then posts message 1 to the handler.
                allVideoList = new ArrayList<VideoInfo>();
                VideoListUtil.getVideoList(AddRecordActivity.this, allVideoList, handler);
            }

            @Override
            public void ClickBtn_video() {
                Intent intent = new Intent(AddRecordActivity.this, RecordVideoActivity.class);// activity跳转
                // Request code 1 is matched in onActivityResult, which builds the cover from the
                // recording.
                startActivityForResult(intent, 1);
                windows.dismiss();
            }

            @Override
            public void ClickBtn_cancel() {

            }
        });
        // Anchored to the bottom of the root layout.
        windows.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 浏览录取的视频
     */
    public void clickRecord(View v) {
        clickRecordView = new ClickRecordView(AddRecordActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch needs both the tapped button and the flag. With flag 1 the fixed
                // recording is previewed or deleted. With flag 2 the chosen local path is used.
                int id = v.getId();
                if (id == R.id.btn_photo && flag == 1) {

                    Intent intent = PlayerActivity.newIntent(AddRecordActivity.this)
                            .setData(Uri.parse(Constants.RECORDPATH + "/record.mp4"))
                            .putExtra("extension", "mp4")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW");
                    startActivity(intent);
                } else if (id == R.id.btn_cameia && flag == 1) {
                    // After confirmation, deletes the recording from disk and shows the add button
                    // again. The hidden fraVideo then blocks publishing.
                    MessageDialog.confirmDialog(AddRecordActivity.this, "删除", "确定删除此视频吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            File filerec = new File(Constants.RECORDPATH + "/record.mp4");
                            if (filerec.exists()) {
                                filerec.delete();
                            }
                            ivAdd.setVisibility(View.VISIBLE);
                            fraVideo.setVisibility(View.GONE);
                            MessageDialog.dialogDel.dismiss();
                        }
                    });
                } else if (id == R.id.btn_cancel && flag == 1) {

                } else if (id == R.id.btn_photo && flag == 2) {
                    Intent intent = PlayerActivity.newIntent(AddRecordActivity.this)
                            .setData(Uri.parse(videoPath))
                            .putExtra("extension", "mp4")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW");
                    startActivity(intent);
                } else if (id == R.id.btn_cameia && flag == 2) {
                    // A local video is only detached, not deleted. Its path is cleared and the
                    // preview hidden.
                    ivAdd.setVisibility(View.VISIBLE);
                    fraVideo.setVisibility(View.GONE);
                    videoPath = "";
                } else if (id == R.id.btn_cancel) {

                }
            }
        });
        clickRecordView.showAtLocation((View) findViewById(R.id.layAddRecord), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 with RESULT_OK means a recording was saved at the fixed path. A cover is made
        // from it and shown if the path is not empty, otherwise "0" is stored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH + "/record.mp4", this);
            if (!StringUtils.isEmpty(indexImg)) {
                // The "file://" prefix turns the absolute local path into a URI for the image loader.
                imageLoader.displayImage("file://" + indexImg, ivVideoBg, options);
            } else {
                indexImg = "0";
            }
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 1;
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen path under the "imagepath" extra. Its bitmap is shown
            // directly, and indexImg is only computed at publish time.
            videoPath = data.getExtras().getString("imagepath");
            Bitmap bitmap = VideoListUtil.getVideoThumbnail(videoPath);
            ivVideoBg.setImageBitmap(bitmap);
            ivAdd.setVisibility(View.GONE);
            fraVideo.setVisibility(View.VISIBLE);
            flag = 2;
        }
    }


    public void onBackBtn(View v) {
        // Tells the caller nothing was published.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    /**
     * 发布一个说说
     */
    public void friendsRequest(ArrayList<String> resLists, String sayContent, Handler handler) {
        // Sends the session id and caption as form fields, with the files in resLists, on a new
        // cached thread pool. The outcome arrives through the handler. Any exception while setting
        // up the task is logged and reported as a failed post.
        try {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("s_id", BaseApplication.getSessionId());
            dataMap.put("content", sayContent);
            FriendCircleMultiPost post = new FriendCircleMultiPost(resLists, dataMap, handler);
            post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        } catch (Exception e) {
            Log.e("FriendCircleActivity", e.getMessage());
            CommonTools.showShortToast(this, "发布说说失败，请检查网络");
        }
    }
}
