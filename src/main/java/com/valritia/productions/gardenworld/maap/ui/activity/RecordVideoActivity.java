/*
 * One button toggles recording: with no recorder it builds and starts one; otherwise it stops,
 * keeps or deletes the file, and closes the screen. The recorder field is the state flag. A failed
 * start and every stop release it and set it back to null, and onDestroy releases any recorder
 * still held.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.io.File;

/**
 * Records a short video from the camera into Constants.RECORDPATH/record.mp4; stopping the
 * recording returns RESULT_OK.
 */
public class RecordVideoActivity extends BaseActivity {

	private SurfaceView svRecord;
	private Button btnRecord;
	private MediaRecorder recorder;

	public RecordVideoActivity() {
		super(R.layout.activity_recordvideo);
	}

	@Override
	protected void initViews() {
		svRecord = findViewById(R.id.svRecord);
		btnRecord = findViewById(R.id.btnRecord);
	}

	@Override
	protected void initEvents() {
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					start(svRecord.getHolder());
				} else {
					stop();
				}
			}
		});
	}

	private void start(SurfaceHolder holder) {
		// Makes the folder and any missing parents before setOutputFile points into it.
		new File(Constants.RECORDPATH).mkdirs();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: sources, then output format, then encoders and
			// output file, then prepare and start. A call out of order throws, and the catch turns
			// that into the toast.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(Constants.RECORDPATH + "/record.mp4");
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
			btnRecord.setText("停止");
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			CommonTools.showShortToast(this, "无法录制视频");
		}
	}

	private void stop() {
		try {
			recorder.stop();
			setResult(RESULT_OK);
		} catch (RuntimeException e) {
			new File(Constants.RECORDPATH + "/record.mp4").delete();
			CommonTools.showShortToast(this, "录制失败");
		}
		recorder.release();
		recorder = null;
		// The screen closes either way; the caller learns of success only from RESULT_OK.
		finish();
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
