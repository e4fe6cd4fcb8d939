package com.valritia.productions.gardenworld.maap.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * Plays one live stream (the intent's data) full screen in landscape with the platform's VideoView.
 * A stream that can't be played ends the screen with RESULT_OK and the extra "msg" saying so.
 */
public class PlayerLandscapeHlsActivity extends BaseActivity {

	protected VideoView videoView;
	protected ProgressBar progressBar;
	protected TextView tvName;

	public static Intent newIntent(Context context) {
		return new Intent(context, PlayerLandscapeHlsActivity.class);
	}

	public PlayerLandscapeHlsActivity() {
		super(R.layout.activity_player_hls);
	}

	@Override
	protected void initViews() {
		videoView = findViewById(R.id.videoView);
		progressBar = findViewById(R.id.progressBar);
		tvName = findViewById(R.id.tvName);
	}

	@Override
	protected void initEvents() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Failure is reported with RESULT_OK, so callers tell it apart by the "msg" extra.
				setResult(RESULT_OK, new Intent().putExtra("msg", "视频暂时没法播放"));
				finish();
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own and calls no completion listener.
				return true;
			}
		});
		play(startUri());
	}

	/** The stream to start with. */
	protected Uri startUri() {
		return getIntent().getData();
	}

	protected void play(Uri uri) {
		// Each play shows the spinner again; onPrepared hides it.
		progressBar.setVisibility(View.VISIBLE);
		videoView.setVideoURI(uri);
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player before the screen goes.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
