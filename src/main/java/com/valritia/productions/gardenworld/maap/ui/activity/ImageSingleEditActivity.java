/*
 * Shows one image from the URL passed in the launching intent and lets the user decide, with a
 * checkbox, whether to keep it. The choice goes back to the caller as the boolean extra "isCanle".
 * initViews reads the URL and sets up the shared image loader. It then either loads the image
 * scaled to the screen width or, for an empty URL, returns at once with the image marked as
 * dropped. A global layout listener passes the visible screen size to the DragImageView, and the
 * back key finishes with RESULT_CANCELED and no data.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.image.ImageUtils;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.DragImageView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 单独图片编辑
 */
public class ImageSingleEditActivity extends BaseActivity {

	private DragImageView imgMain;
	private String imgMainUrl;

	private int state_height;//状态栏目高度

	//imageLoader参数
	private static ImageLoader imageLoader;
	/**
	 * Both loader fields are static, so every instance shares them and each initViews call
	 * replaces them.
	 */
	private static DisplayImageOptions options;

	private CheckBox chBox;

	public ImageSingleEditActivity() {
		super(R.layout.activity_imagesingle_edit);
	}

	@Override
	protected void initViews() {
		imgMainUrl = getIntent().getStringExtra("imgMainUrl");
		//初始化参数
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving the memory
		// of each decoded bitmap.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imgMain = findViewById(R.id.imgMain);

		imgMain.setmActivity(this);
		//测量屏幕大小
		ViewTreeObserver viewTreeObserver = imgMain.getViewTreeObserver();
		// The listener is added before any layout has run and is never removed, so it fires on
		// this layout pass and on every later one.
		viewTreeObserver.addOnGlobalLayoutListener(new onGlobalLayoutListener());
		//是否删除
		chBox = findViewById(R.id.cBox);
		// An empty URL ends the screen at once with RESULT_OK and "isCanle" true, the same value
		// an unchecked box gives in finishWithDeleteChoice.
		if (StringUtils.isEmpty(imgMainUrl)) {
			CommonTools.showShortToast(ImageSingleEditActivity.this, "错误图片,已经删除此图片");
			// The launching intent is reused as the result, so its original extras travel back
			// along with the flag.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCanle", true);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			imageLoader.displayImage(imgMainUrl, imgMain, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// The loaded bitmap is swapped for a copy resized to mScreenWidth; on
							// failure or cancel the loader's placeholder images stay in place.
							imgMain.setImageBitmap(ImageUtils
									.resizeImageByWidth(loadedImage,
											mScreenWidth));

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
	}

	@Override
	protected void initEvents() {

	}

	class onGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			// state_height is set back to 0 at the end of this block, so the check passes on every
			// layout pass and the sizes are recomputed each time.
			if (state_height == 0) {
				Rect frame = new Rect();
				//测量屏幕宽和高
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

				// frame.top is the top of the visible window area: with mScreenHeight 1920 and top
				// 72, the view is given 1848 px of height.
				state_height = frame.top;
				imgMain.setScreen_H(mScreenHeight - state_height);
				imgMain.setScreen_W(mScreenWidth);
				state_height = 0;
			}
		}
	}

	public void confirm(View v) {
		finishWithDeleteChoice();
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back returns no data and no flag, and finish runs before super.onKeyUp.
				this.setResult(RESULT_CANCELED, null);
				this.finish();
				break;
			default:
				break;

		}
		return super.onKeyUp(keyCode, event);
	}

	public void finishWithDeleteChoice() {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// The flag is the inverse of the box: checked gives "isCanle" false and unchecked gives
		// true.
		bundle.putBoolean("isCanle", !chBox.isChecked());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
