package com.valritia.productions.gardenworld.maap.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maap.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/** Finds the device's mp4 videos. */
public class VideoListUtil {

	/**
	 * Scans the media store for mp4 videos off the UI thread, adds them to list and then sends
	 * handler what=1 with them as obj.
	 */
	public static void getVideoList(final Context context, final List<VideoInfo> list, final Handler handler) {
		// A new thread on each call. list is appended on this thread, just before the message is
		// sent.
		new Thread() {
			@Override
			public void run() {
				ArrayList<VideoInfo> found = new ArrayList<VideoInfo>();
				Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA },
						MediaStore.Video.Media.MIME_TYPE + "=?", new String[] { "video/mp4" },
						MediaStore.Video.Media.DATE_MODIFIED + " DESC");
				// A null cursor still ends with an empty result being sent.
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							String path = cursor.getString(1);
							// Each row decodes a thumbnail during the scan, so the scan time grows
							// with the video count. The thumbnail may be null.
							found.add(new VideoInfo(cursor.getString(0), path, getVideoThumbnail(path)));
						}
					} finally {
						cursor.close();
					}
				}
				// All videos are added to list in one step after the scan. obj holds the same
				// videos in a separate list.
				list.addAll(found);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = found;
				// The message runs on the handler's looper, so a main-thread handler may touch
				// views.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** A small frame of the video, or null. */
	public static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
