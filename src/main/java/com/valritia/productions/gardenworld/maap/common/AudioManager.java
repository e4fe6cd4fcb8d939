package com.valritia.productions.gardenworld.maap.common;

import android.media.MediaRecorder;

import com.valritia.productions.gardenworld.maap.config.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Records one voice message at a time from the microphone into Constants.AUDIOPATH.
 */
public class AudioManager {

	private static MediaRecorder recorder;
	private static String path;
	private static long startTime;

	public static void startMediaRecorder() throws IOException {
		File dir = new File(Constants.AUDIOPATH);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		path = Constants.AUDIOPATH + "/" + UUID.randomUUID().toString() + ".mp3";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			recorder.release();
			recorder = null;
			throw new IOException(e);
		}
		startTime = System.currentTimeMillis();
	}

	/** Stops the recording: "path" is its file, "time" its length in ms; empty when none was saved. */
	public static HashMap<String, String> stopMediaRecorder() {
		HashMap<String, String> result = new HashMap<String, String>();
		if (recorder == null) {
			return result;
		}
		try {
			recorder.stop();
			result.put("path", path);
			result.put("time", String.valueOf(System.currentTimeMillis() - startTime));
		} catch (RuntimeException e) {
			new File(path).delete();
		} finally {
			recorder.release();
			recorder = null;
		}
		return result;
	}
}
