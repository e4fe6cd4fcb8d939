package com.valritia.productions.gardenworld.maap.config;

import android.os.Environment;

/**
 * Server addresses and the app's folders. The backend's address is a setting: the system property
 * "maap.host" (on this machine the backend stand-in, see README), read once when the class loads.
 */
public class Constants {

	public static final String PSSHOST = System.getProperty("maap.host", "http://localhost:8686");
	public static final String RESHOST_TOMCAT = PSSHOST;
	public static String DOWNLOAD_VIDEO = PSSHOST + "/GW_RES/static/";

	private static final String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/maap";
	public static String CAMERAIMG = APP_DIR + "/camera/";
	public static String COMPRESSIMG = APP_DIR + "/compress/";
	public static String BASE_IMAGE_CACHE = APP_DIR + "/cache/";
	public static String OTHERIMG = APP_DIR + "/other/";
	public static String AUDIOPATH = APP_DIR + "/audio";
	public static String RECORDPATH = APP_DIR + "/record";
}
