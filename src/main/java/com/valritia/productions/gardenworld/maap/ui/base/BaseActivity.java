/*
 * Gives every screen the same setup in onCreate. It fetches the application object, the shared
 * ImageLoader, display options that cache in memory and on disk, the screen size in pixels and a
 * loading dialog. Only then does it set the layout and call initViews followed by initEvents.
 * Subclasses can therefore use all of these fields in both hooks, and initEvents can rely on views
 * found in initViews.
 */
package com.valritia.productions.gardenworld.maap.ui.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.util.Map;

/**
 * Base of the screens: sets the layout given to the constructor, then calls initViews() and
 * initEvents(). The constructor keeps only the layout id and touches no Context.
 */
public abstract class BaseActivity extends FragmentActivity {

	private final int layoutResId;

	protected BaseApplication baseApplication;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected FlippingLoadingDialog mLoadingDialog;
	protected int mScreenWidth;
	protected int mScreenHeight;

	public BaseActivity(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApplication = (BaseApplication) getApplication();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		// One dialog per screen. showLoadingDialog and dismissLoadingDialog check it for null, and
		// dismiss runs only while it is showing.
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
		// Set after the fields above and before the hooks, so findViewById inside initViews finds
		// the layout's views.
		setContentView(layoutResId);
		initViews();
		initEvents();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	protected void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/** Runs the task with the given parameters. */
	@SuppressWarnings("unchecked")
	protected void putAsyncTask(AsyncTask<Map<String, Object>, Integer, Boolean> asyncTask, Map<String, Object> params) {
		// An AsyncTask instance can be executed only once, so each call needs a new task object.
		asyncTask.execute(params);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new android.content.Intent(this, cls));
	}
}
