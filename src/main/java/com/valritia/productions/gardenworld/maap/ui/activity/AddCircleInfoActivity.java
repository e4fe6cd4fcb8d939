/*
 * Builds the screen for composing a post made of text, up to 30 images and at most one voice
 * recording, and then sending it. Taps on grid items open the add-media dialog, the recorder
 * dialog or an image editor. Their results come back through onActivityResult and the recorder
 * callbacks, which edit the adapter's string list. In that list "0" is the add placeholder and an
 * audio entry has the form "@time@path". sendSay splits the list into image paths and audio paths
 * and hands them to FriendCircleMultiPost, whose handler message with what 2 closes the screen
 * with RESULT_OK. The two lock flags, currentAudioResMap and the static image_path are shared by
 * the click handlers, the blink thread and the lifecycle callbacks.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.AudioManager;
import com.valritia.productions.gardenworld.maap.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.RecorderView;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AddCircleInfoActivity extends BaseActivity {
    /**
     * Path of the file the camera is asked to write. It is static and is also saved in the
     * instance state so that the request 1 result can still find the file.
     */
    public static String image_path;
    /*发送朋友圈按钮*/
    private Button btnOk;
    /*标题*/
    private TextView tvTitle;
    /*文本内容*/
    private EditText tvcontent;
    /*图片和音频资源列表*/
    private UnSlideGridView gvResource;
    private AddImgsAdapter adapter;
    /**
     * True while nothing is playing. It becomes false from the start of playback until completion
     * or stopRecording, and the blink thread started with flag "2" polls it to know when to stop.
     */
    private boolean audioPlayerLock = true;

    /**
     * Grid position of the image sent to the editor, read back when request 3 returns to remove
     * that entry.
     */
    private int currentOnclickPosition;
    /*音频复写器和播发器*/
    private RecorderView recorderDialog;
    /**
     * True while no recording is running. imgSave sets it to false when recording starts, and the
     * blink thread started with flag "1" stops once it becomes true again.
     */
    private boolean recorderingLock = true;
    /**
     * Non-null only while a recording is playing. The completion listener or stopRecording
     * releases it and sets it back to null.
     */
    private MediaPlayer player = null;
    /*可选择图片和拍照选择器*/
    private AddCircleImageView choiseDialog;

    public AddCircleInfoActivity() {
        super(R.layout.activity_addcircleinfo);
    }

    /*最大字符数*/
    private final int MAXSIZE = 500;
    /*最大图片数*/
    private final int IMGMAXSIZE = 30;

    /**
     * Bound to the main thread's looper because it is created with the activity. A message with
     * what 2 closes the screen with RESULT_OK, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2)
            {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    };

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        btnOk = this.findViewById(R.id.btnOk);
        tvTitle = this.findViewById(R.id.tvTitle);
        tvTitle.setText("写说说");
        tvcontent = this.findViewById(R.id.tvcontent);
        gvResource = findViewById(R.id.gvResource);
        gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "0" entry is the add tile rather than media, so tapping it opens the source
                // dialog.
                if (adapter.getData().get(position).equals("0"))
                {
                    addPhoto();
                }
                else
                {
                    // Audio entries look like "@time@path" and end in the file's ".mp3" suffix, so
                    // they reopen the recorder dialog instead of the image editor.
                    if (adapter.getData().get(position).endsWith(".mp3"))
                    {
                        startAudio();
                    }
                    else {
                        Intent intent = new Intent(AddCircleInfoActivity.this, ImageSingleEditActivity.class);
                        // The adapter stores plain file paths, so the editor gets a "file:/"
                        // prefix in front of the absolute path.
                        intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
                        startActivityForResult(intent, 3);
                        // startActivityForResult returns right away, so the position is stored
                        // here before the editor's result arrives in onActivityResult.
                        currentOnclickPosition = position;
                    }
                }
            }
        });
        /*适配器*/
        adapter = new AddImgsAdapter(this);
        // The list starts with only the add tile. Because of this, a list size of 1 means no
        // media, which sendSay relies on.
        adapter.getData().add("0");
        gvResource.setAdapter(adapter);

        tvcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the text field are ignored unless the recorder dialog is open.
                if (recorderDialog == null || !recorderDialog.isShowing()) {
                    return;
                }
                if (!recorderingLock) {
                    if (getCurrentFocus() != null) {
                        InputMethodManager manager = (InputMethodManager) AddCircleInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    CommonTools.showShortToast(AddCircleInfoActivity.this, "正在录音，点击保存");
                } else {
                    // layOk is visible after a recording has been stopped but not yet confirmed.
                    // In that state the dialog stays open and only the keyboard is hidden.
                    if (RecorderView.layOk.isShown()) {
                        if (getCurrentFocus() != null) {
                            InputMethodManager manager = (InputMethodManager) AddCircleInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        stopRecording();
                        recorderDialog.dismiss();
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
                // Text over 500 characters is cut back to 500. The setText below fires this
                // watcher again, but by then the length equals MAXSIZE, so it does not loop.
                if (s.length() > MAXSIZE) {
                    s.delete(MAXSIZE, s.length());
                    tvcontent.setText(s);
                    // Puts the cursor at the end of the cut text, because setText would otherwise
                    // leave it at position 0.
                    tvcontent.setSelection(MAXSIZE);
                    CommonTools.showShortToast(AddCircleInfoActivity.this, "超出" + MAXSIZE + "字，已截取！");
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSay();
            }
        });
    }

    /*添加照片*/
    public void addPhoto() {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) AddCircleInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        choiseDialog = new AddCircleImageView(this, new View.OnClickListener() {
            boolean containMp3;

            @Override
            public void onClick(View v) {
                int i = v.getId();
                // 这里是添加选择图片
                if (i == R.id.btn_photo) {
                    containMp3 = false;
                    for (String url : adapter.getData()) {
                        // Looks for a saved recording, because its entry takes a list slot just
                        // like the "0" tile does.
                        if (!url.equals("0") && url.length() >= 4 && url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                            containMp3 = true;
                            break;
                        }
                    }

                    if (containMp3) {
                        // The limit counts the add tile and the audio entry. For example, 30
                        // images, the tile and one recording give a size of 32, which is at least
                        // 30 + 2, so adding is refused.
                        if (adapter.getData().size() >= (IMGMAXSIZE + 2)) {
                            CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
                            return;
                        }
                    } else {
                        // Without audio only the tile is extra. With 30 images the size is 31, so
                        // adding is refused.
                        if (adapter.getData().size() >= (IMGMAXSIZE + 1)) {
                            CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
                            return;
                        }
                    }

                    // 跳转到自定义相册界面
                    Intent intent = new Intent(AddCircleInfoActivity.this, ImgGridViewCheckActivity.class);
                    Bundle bundle = new Bundle();
                    // Only current image paths are sent to the picker as "selectedList", leaving
                    // out the tile and any audio entry.
                    ArrayList<String> hasFile = new ArrayList<String>();
                    for (String url : adapter.getData()) {
                        if (!url.equals("0") && !url.contains(".mp3")) {
                            hasFile.add(url);
                        }
                    }
                    bundle.putStringArrayList("selectedList", hasFile);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
                // 这里照相机功能
                else if (i == R.id.btn_cameia) {
                    containMp3 = false;
                    for (String url : adapter.getData()) {
                        // Runs the same count as the album branch, so the camera obeys the same
                        // 30-image limit.
                        if (!url.equals("0") && url.length() >= 4 && url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                            containMp3 = true;
                            break;
                        }
                    }

                    if (containMp3) {
                        if (adapter.getData().size() >= (IMGMAXSIZE + 2)) {
                            CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
                            return;
                        }
                    } else {
                        if (adapter.getData().size() >= (IMGMAXSIZE + 1)) {
                            CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加" + IMGMAXSIZE + "张图片");
                            return;
                        }
                    }

                    Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A random UUID file name keeps each shot from overwriting an earlier photo
                    // still in the list.
                    String temName = UUID.randomUUID().toString() + ".jpg";
                    image_path = Constants.CAMERAIMG + temName;
                    File file = new File(image_path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // With EXTRA_OUTPUT set, the camera writes the full image to this file. That
                    // is why the request 1 handler reads image_path instead of the result Intent.
                    Uri u = Uri.fromFile(file);
                    intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent_cameia, 1);
                }
                // 这里是录音功能
                else if (i == R.id.btn_sound) {
                    // The recorder dialog can be opened from this dialog as well as by tapping an
                    // audio entry in the grid.
                    startAudio();
                }
                // 这里是取消，自动销毁
                else if (i == R.id.btn_cancel) {
                }
            }
        }, true);
        choiseDialog.showAtLocation((View) this.findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /*发送说说*/
    public void sendSay() {
        // The toast is shown before the network check, so it also appears when sending is then
        // refused.
        CommonTools.showShortToast(this, "请等待...");
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
            dismissLoadingDialog();
        } else {
            // An empty text with a list of size 1 or less (only the add tile) means there is
            // nothing to post.
            if (StringUtils.isEmpty(tvcontent.getText().toString()) && adapter.getData().size() <= 1) {
                CommonTools.showShortToast(this, "不可以发布空内容");
            } else {
                ArrayList<String> resImgList_ = new ArrayList<>();
                ArrayList<String> resAudioList_ = new ArrayList<>();
                for (String url : adapter.getData()) {
                    if (!url.equals("0")) {
                        // Any entry ending in "mp3" counts as audio. Its "@time@" prefix is cut
                        // off at the last "@", so "@12@/a/b.mp3" becomes "/a/b.mp3".
                        if (url.substring(url.length() - 3, url.length()).equals("mp3"))
                            resAudioList_.add(url.substring(url.lastIndexOf("@") + 1, url.length()));
                        else
                            resImgList_.add(url);
                    }
                }
                // Image paths go first and audio paths last in the list handed to the upload.
                ArrayList<String> list = new ArrayList<>();
                list.addAll(resImgList_);
                list.addAll(resAudioList_);

                /*发布说说*/
                friendsRequest(list, tvcontent.getText().toString(), handler);
            }
        }
    }

    public void onBackBtn(View v) {
        stopRecording();
        // A recording still running is stopped, which also ends its blink thread.
        if (!recorderingLock) {
            recorderingLock = true;
            AudioManager.stopMediaRecorder();
        }
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's file is named before it starts; the name must outlive this process.
        outState.putString("image_path", image_path);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the camera target saved in onSaveInstanceState, so a request 1 result after
        // the process was recreated still points at the photo.
        image_path = savedInstanceState.getString("image_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three request codes act only on RESULT_OK. A cancelled camera, picker or editor
        // leaves the list as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // 如果返回码是可以用的
                if (resultCode == RESULT_OK) {
                    // The camera result carries no data here, so the photo is read from the path
                    // chosen before launch.
                    File file = new File(image_path);

                    try {
                        Uri uri = Uri.fromFile(file);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass with inJustDecodeBounds reads only the image header and
                        // allocates no pixels. The stream is then closed and opened again for the
                        // real decode.
                        options.inJustDecodeBounds = true;
                        InputStream in = AddCircleInfoActivity.this.getContentResolver().openInputStream(uri);
                        BitmapFactory.decodeStream(in, null, options);
                        in.close();
                        // A sample size of 4 keeps every fourth pixel in each direction. A
                        // 4000x3000 photo decodes to 1000x750, which is 1/16 of the memory.
                        options.inSampleSize = 4;
                        options.inJustDecodeBounds = false;
                        in = AddCircleInfoActivity.this.getContentResolver().openInputStream(uri);
                        Bitmap map = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                        // Only the reduced bitmap is copied into the system gallery. The scan
                        // broadcast then makes the original file visible to media apps.
                        MediaStore.Images.Media.insertImage(AddCircleInfoActivity.this.getContentResolver(), map, null, null);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        // The adapter gets the full-size file path, not the reduced bitmap.
                        adapter.addTofirst(image_path);
                        adapter.notifyDataSetChanged();
                    } catch (IOException e) {
                        Log.e("AddCircleInfoActivity", e.getMessage());
                    }
                }
            }
            if (requestCode == 2) {
                // The list is rebuilt from scratch, so the picker's "files" list becomes the
                // complete image selection, after the current images were passed in as
                // "selectedList".
                adapter.getData().clear();
                adapter.getData().add("0");
                /*添加音频到第一个位置*/
                if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                    // A saved recording is added again first, so the rebuild does not lose the
                    // audio entry.
                    adapter.addTofirst("@" + currentAudioResMap.get("time") + "@" + currentAudioResMap.get("path"));
                }
                // 选择图片返回
                List<String> listfile = data.getExtras().getStringArrayList("files");
                for (String url : listfile) {
                    adapter.addTofirst(url);
                }
                adapter.notifyDataSetChanged();
            }

            if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    // The editor reports deletion with the "isCanle" extra. Without it the image
                    // stays.
                    boolean isCanle = data.getExtras().getBoolean("isCanle", false);
                    if (isCanle) {
                        adapter.removeItem(currentOnclickPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the recorder dialog is open, Back only closes the dialog or warns. It never
            // leaves the screen.
            if (recorderDialog != null && recorderDialog.isShowing()) {
                if (!recorderingLock) {
                    CommonTools.showShortToast(this, "正在录音中...,再次点击录音按钮进行结束");
                    // During recording the dialog stays open, and the user must stop with the
                    // record button.
                    return false;
                }
                // Ends any playback first, so no MediaPlayer outlives the dialog.
                stopRecording();
                recorderDialog.dismiss();
                return false;
            } else {
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*开始音频*/
    public void startAudio() {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) AddCircleInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Prevents a second recorder dialog from being stacked over an open one.
        if (recorderDialog != null && recorderDialog.isShowing()) return;

        boolean isExitAudio = false;

        // A recording counts as existing only when the map has a non-empty "path". This flag tells
        // the RecorderView which state to show at first.
        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
            isExitAudio = true;
        }

        recorderDialog = new RecorderView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.imgPlayering){
                    // Playback is allowed only when no recording is running and a saved path
                    // exists. audioPlayerLock below blocks a second player.
                    if (recorderingLock && currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        if (audioPlayerLock) {
                            audioPlayerLock = false;
                            // A new player is made per play. The completion listener releases it
                            // and sets audioPlayerLock back, which also ends the "2" blink thread.
                            player = new MediaPlayer();
                            try {
                                player.setDataSource(currentAudioResMap.get("path"));
                                player.prepare();
                                player.start();
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        player.stop();
                                        player.reset();
                                        player.release();
                                        player = null;
                                        audioPlayerLock = true;
                                    }
                                });

                                // The blink thread is started only after start() succeeds, because
                                // it stops as soon as audioPlayerLock is true.
                                animationWidget(RecorderView.imgPlayering, "2");
                            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                                CommonTools.showShortToast(AddCircleInfoActivity.this, "资源出错，请重新录制");
                                // Cleans up after a failed play. The saved entry is cleared
                                // because its file can no longer be played.
                                player.release();
                                player = null;
                                RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                                RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                                // 文件不存在了
                                currentAudioResMap.clear();
                                audioPlayerLock = true;
                            }
                        } else {
                            CommonTools.showShortToast(AddCircleInfoActivity.this, "正在播放录音...");
                        }
                    }
                }else if (i == R.id.imgSave){
                    // imgSave has three states: a saved recording blocks a new one, being idle
                    // starts recording, and recording stops and saves.
                    if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        CommonTools.showShortToast(AddCircleInfoActivity.this, "已经存在录音，删除后可以重新录制！");
                    } else if (recorderingLock) {
                        // The lock is set to false before starting, so the "1" blink thread sees
                        // recording in progress. It is set back to true if the start throws.
                        recorderingLock = false;
                        RecorderView.tvPrompt.setText("正在录音，点击保存");
                        try {
                            AudioManager.startMediaRecorder();
                            animationWidget(RecorderView.imgSave, "1");
                        } catch (IOException e) {
                            recorderingLock = true;
                            CommonTools.showShortToast(AddCircleInfoActivity.this, "录音失败，请重新录音！");
                            RecorderView.tvPrompt.setText("点击录音");
                            currentAudioResMap.clear();
                        }
                    } else {
                        recorderingLock = true;
                        // The map returned by stopMediaRecorder replaces the current one. Only a
                        // non-empty "path" counts as a successful save.
                        currentAudioResMap = AudioManager.stopMediaRecorder();
                        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            RecorderView.tvPrompt.setText("要发布这段录音吗？");
                            RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
                            RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
                            RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);

                            // Showing layOk marks the recording as awaiting confirmation, which
                            // keeps outside touches and text-field taps from closing the dialog.
                            RecorderView.layOk.setVisibility(View.VISIBLE);
                        } else {
                            CommonTools.showShortToast(AddCircleInfoActivity.this, "保存失败，请重新录音！");
                            RecorderView.tvPrompt.setText("点击录音");
                            currentAudioResMap.clear();
                        }
                    }
                }else if (i == R.id.imgDel){
                    // Deletion is allowed only when nothing is recording or playing, so an open
                    // player or recorder never loses its file.
                    if (recorderingLock && audioPlayerLock) {
                        if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                            File file = new File(currentAudioResMap.get("path"));

                            if (file.exists()) {
                                file.delete();
                                CommonTools.showShortToast(AddCircleInfoActivity.this, "删除成功");
                            } else {
                                CommonTools.showShortToast(AddCircleInfoActivity.this, "删除失败，录音未能正确保存");
                            }

                            if (RecorderView.layOk.isShown()) {
                                RecorderView.layOk.setVisibility(View.GONE);
                            }

                            RecorderView.tvPrompt.setText("点击录音");

                            // The adapter entry is rebuilt in the same "@time@path" form used when
                            // it was added, so remove matches the exact string.
                            adapter.getData().remove(("@" + currentAudioResMap.get("time")) + "@" + currentAudioResMap.get("path"));
                            adapter.notifyDataSetChanged();

                            currentAudioResMap.clear();

                            RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
                            RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
                            RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
                        }
                    }
                }else if (i == R.id.btnConfirm){
                    // Ends any playback before the dialog closes. The entry is added only if both
                    // "path" and "time" are present.
                    stopRecording();
                    if (currentAudioResMap == null || StringUtils.isEmpty(currentAudioResMap.get("path")) || StringUtils.isEmpty(currentAudioResMap.get("time"))) {
                        CommonTools.showShortToast(AddCircleInfoActivity.this, "录音未能成功保存，请重新录制!");
                    } else {
                        adapter.addTofirst(("@" + currentAudioResMap.get("time")) + "@" + currentAudioResMap.get("path"));
                        adapter.notifyDataSetChanged();
                    }

                    // The dialog closes whether or not the recording was added.
                    recorderDialog.dismiss();

                }else if (i == R.id.btnCancel){
                    // Cancel deletes the recording file and forgets it, but only after playback
                    // has been stopped.
                    stopRecording();
                    if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
                        File file = new File(currentAudioResMap.get("path"));
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    currentAudioResMap.clear();
                    recorderDialog.dismiss();
                }
            }
        }, isExitAudio);
        recorderDialog.showAtLocation((View) this.findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 录音播发时布局动画
     */
    public void animationWidget(final ImageView imgView, final String flag) {
        // This handler is created on the thread calling animationWidget, the UI thread in both
        // uses here, so the animations run on the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Odd ticks fade the view in from 0.1 to 1.0 and even ticks fade it out. Since the
                // count starts at 1, the first tick is a fade-in. Each fade lasts 1000 ms,
                // matching the thread's sleep.
                if (msg.arg1 % 2 == 0) {
                    Animation animation = new AlphaAnimation(1.0f, 0.1f);
                    animation.setDuration(1000);
                    imgView.startAnimation(animation);
                } else {
                    Animation animation = new AlphaAnimation(0.1f, 1.0f);
                    animation.setDuration(1000);
                    imgView.startAnimation(animation);
                }
            }
        };

        // Flag "1" follows recorderingLock and any other flag follows audioPlayerLock. The loop
        // checks the flag before each tick, so it ends within about a second after the lock
        // returns to true.
        new Thread() {
            public void run() {
                int i = 1;
                while (true) {
                    if (flag.equals("1")) {
                        if (recorderingLock == true) {
                            break;
                        }
                    } else {
                        if (audioPlayerLock == true) {
                            break;
                        }
                    }
                    Message msg = new Message();
                    // The tick count is sent as arg1 so the handler can alternate the fade
                    // direction.
                    msg.arg1 = i++;
                    handler.sendMessage(msg);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MessageDialog", e.getMessage());
                    }
                }
            }
        }.start();
    }

    /*退出播发*/
    public void stopRecording() {
        /*音频播发*/
        if (player != null) {
            // Releases only the MediaPlayer and resets audioPlayerLock. Recording is stopped
            // separately through AudioManager.stopMediaRecorder.
            player.stop();
            player.reset();
            player.release();
            player = null;
            audioPlayerLock = true;
        }
    }

    /*当前录音的路径和时长*/
    private HashMap<String, String> currentAudioResMap = new HashMap<>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the activity closes the recorder dialog only when nothing is recording or
        // playing and no recording is waiting for confirmation.
        if (audioPlayerLock && recorderingLock && recorderDialog != null && recorderDialog.isShowing()) {
            if (!RecorderView.layOk.isShown()) {
                recorderDialog.dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    public void friendsRequest(ArrayList<String> resLists, String sayContent, Handler handler) {
        try {
            /*构造参数*/
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            // The request carries the session id and the text. The media paths go to
            // FriendCircleMultiPost separately.
            dataMap.put("s_id", BaseApplication.getSessionId());
            dataMap.put("content", sayContent);
            FriendCircleMultiPost post = new FriendCircleMultiPost(resLists, dataMap, handler);
            // Each send runs on a newly created cached thread pool. The task gets the handler so
            // that it can post the what 2 message that closes this screen.
            post.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        } catch (Exception e) {
            Log.e("FriendCircleActivity", e.getMessage());
            CommonTools.showShortToast(this, "发布说说失败，请检查网络");
        }
    }
}
