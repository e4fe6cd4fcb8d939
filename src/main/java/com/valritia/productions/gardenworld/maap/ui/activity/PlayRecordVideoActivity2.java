/*
 * Plays the video whose address arrives in the "url" extra and closes the screen when playback
 * ends or the layout is tapped. A once-a-second timer posts to a handler, which shows the progress
 * bar while the video is not playing and hides it while it plays. The timer is cancelled on
 * completion, on tap and in onDestroy.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.Timer;
import java.util.TimerTask;

public class PlayRecordVideoActivity2 extends BaseActivity {
	private String mUrl;
	private VideoView videoview;
	private ProgressBar progressBar;
	private RelativeLayout rlayout;

	private Handler mHandler;
	Timer timer;
	TimerTask task;

	public PlayRecordVideoActivity2() {
		super(R.layout.activity_playrecordvideo2);
	}

	@Override
	protected void initViews() {
		videoview = findViewById(R.id.video1);
		progressBar = findViewById(R.id.progress1);
		rlayout = findViewById(R.id.rlayout);
	}

	@Override
	protected void initEvents() {
		mUrl = getIntent().getStringExtra("url");
		// Without a url nothing is set or started, so the timer keeps reporting not-playing and
		// the bar stays visible until the layout is tapped.
		if (mUrl != null) {
			videoview.setVideoURI(Uri.parse(mUrl));

			videoview.start();
			videoview
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (null != timer) {
								timer.cancel();
							}
							PlayRecordVideoActivity2.this.finish();
						}

					});
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener and the screen stays open after the toast.
			videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					CommonTools.showShortToast(PlayRecordVideoActivity2.this,
							"视频暂时没法播放");
					return true;
				}
			});
		}
		// TimerTask runs on a background thread; posting to this handler moves updateProgressBar onto
		// the UI thread that owns the views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					updateProgressBar();
				}
			}
		};

		// poll once per second to toggle the loading indicator
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		// A zero delay makes the first check run at once, then every 1000 ms after that.
		timer.schedule(task, 0, 1000);
		rlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling a Timer a second time has no effect, so both this cancel and the one
				// in onDestroy can run.
				if (null != timer) {
					timer.cancel();
				}
				PlayRecordVideoActivity2.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen ends, the timer ends with it.
		timer.cancel();
	}

	public void updateProgressBar() {
		if (videoview.isPlaying()) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
