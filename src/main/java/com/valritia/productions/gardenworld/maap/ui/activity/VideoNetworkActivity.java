/*
 * Plays one media URL from the launching intent with MediaPlayer on a SurfaceView, then hands a
 * result back to the caller. initView creates the player and sets its data source. surfaceCreated
 * starts asynchronous preparation, and onPrepared starts playback and attaches a MediaController
 * that drives the player through this class's MediaPlayerControl methods. Completion, errors, some
 * info codes and the back key all end in destroyMediaPlayer. It releases the player and finishes
 * with a flag, "0" for failure or "1" for a normal end, and a message.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.IOException;

public class VideoNetworkActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener {
    private final String TAG = "VideoNetworkActivity";
    private String type;// 种类
    private String urlString;
    private SurfaceView svPlayer;
    private SurfaceHolder surfaceHolder;

    private ProgressBar progressBar1;
    private ImageView imgMusicBg;
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;
    /**
     * Set once the first prepareAsync is issued, so a surface created again does not start a
     * second preparation.
     */
    private boolean preparing;

    public VideoNetworkActivity() {
        super(R.layout.activity_video_inter_network);
    }

    @Override
    protected void initViews() {
        findViewById();
        initView();
    }

    @Override
    protected void initEvents() {
    }

    public void findViewById() {
        svPlayer = findViewById(R.id.svPlayer);
        progressBar1 = findViewById(R.id.progressBar1);
        imgMusicBg = findViewById(R.id.imgMusicBg);
    }

    /**
     * type "sp" shows the video surface. Any other value shows the background image, which
     * onPrepared also uses as the controller's anchor.
     */
    public void initView() {
        type = getIntent().getStringExtra("type");
        progressBar1.setVisibility(View.VISIBLE);
        if (type.equals("sp")) {
            imgMusicBg.setVisibility(View.GONE);
        } else {
            imgMusicBg.setVisibility(View.VISIBLE);
        }

        mediaController = new MediaController(this);
        surfaceHolder = svPlayer.getHolder();
        surfaceHolder.addCallback(this);
        // Older Android versions need push-buffer surfaces for video, and newer ones ignore this
        // call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // An empty url, or a data source the player rejects, ends the activity with flag "0".
        try {
            urlString = getIntent().getStringExtra("url");
            if (!StringUtils.isEmpty(urlString)) {
                mediaPlayer.setDataSource(this, Uri.parse(urlString));
            } else {
                destroyMediaPlayer(mediaPlayer, "0", "资源已经不存在！");
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // prepareAsync waits until a surface exists, so video output has a display before
        // onPrepared starts playback. A surface made again on return only gets the display.
        mediaPlayer.setDisplay(holder);
        if (preparing) {
            return;
        }
        preparing = true;
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes. The controller is bound to this
        // activity, so its buttons call the start, pause and seekTo methods below.
        progressBar1.setVisibility(View.GONE);
        mp.start();
        mediaController.setMediaPlayer(this);
        if (type.equals("sp")) {
            mediaController.setAnchorView(findViewById(R.id.svPlayer));
        } else {
            mediaController.setAnchorView(findViewById(R.id.imgMusicBg));
        }
        mediaController.setEnabled(true);
        mediaController.show();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Bad interleaving, a non-seekable stream and an unknown info code each end playback with
        // flag "0". Lagging and metadata updates are ignored. Returning false reports the info as
        // not handled.
        if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
            destroyMediaPlayer(mediaPlayer, "0", "音频和视频数据不正确交错!");
        } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            destroyMediaPlayer(mediaPlayer, "0", "媒体不能定位(这是一个在线流)!");
        } else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
            destroyMediaPlayer(mediaPlayer, "0", "播放视频不存在!");
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
        } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError");
        // Handled here, so MediaPlayer does not go on to call onCompletion as if playback ended.
        destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "onCompletion");
        destroyMediaPlayer(mediaPlayer, "1", "播放结束");
    }

    public void showSet(View v) {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 when the player rejects the call in its current state, such as before
        // preparation. getCurrentPosition and isPlaying follow the same pattern.
        int i = 0;
        try {
            i = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
        }
        return i;
    }

    @Override
    public int getCurrentPosition() {
        int i = 0;
        try {
            i = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
        }
        return i;
    }

    @Override
    public void seekTo(int pos) {
        // Shows the progress bar and pauses before seeking. onSeekComplete hides the bar and
        // starts playback again, so a seek resumes play even when playback was paused.
        if (null != mediaPlayer && null != progressBar1) {
            progressBar1.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        boolean bool = false;
        try {
            bool = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
        }
        return bool;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0, because onBufferingUpdate keeps no value.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (null != mediaPlayer && null != progressBar1) {
            progressBar1.setVisibility(View.GONE);
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back ends playback with flag "1" and an empty message, and then the default key
            // handling runs.
            case KeyEvent.KEYCODE_BACK:
                destroyMediaPlayer(mediaPlayer, "1", "");
                break;

            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stops, resets and releases the player. It then puts the flag and message as extras on the
     * launching intent itself and finishes with RESULT_OK in every case. After this call the
     * player must not be used again.
     */
    public void destroyMediaPlayer(MediaPlayer mp, String flag, String message) {
        mp.stop();
        mp.reset();
        mp.release();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left by rotation or the system, the player is still held; releasing again is harmless.
        mediaPlayer.release();
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }
}
