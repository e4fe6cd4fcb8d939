package com.valritia.productions.gardenworld.maap;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app: holds the signed-in session and the user's fields for every screen.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;
	private static String sessionId;
	private static String ouId;
	private static String uniqueId;

	private String userId;
	private String userName;
	private String userNickName;
	private String userHeadImg;
	private String accountId;
	private String userLeavel;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		BaseApplication.sessionId = sessionId;
	}

	public static String getOuId() {
		return ouId;
	}

	public static void setOuId(String ouId) {
		BaseApplication.ouId = ouId;
	}

	public static String getUniqueId() {
		return uniqueId;
	}

	public static void setUniqueId(String uniqueId) {
		BaseApplication.uniqueId = uniqueId;
	}

	/** The user's id, as the session gave it. */
	public String getCurrentUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserHeadImg() {
		return userHeadImg;
	}

	public void setUserHeadImg(String userHeadImg) {
		this.userHeadImg = userHeadImg;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setUserLeavel(String userLeavel) {
		this.userLeavel = userLeavel;
	}
}
