/*
 * Shows a single image in a popup sized to 80% of the screen width and 70% of its height, with a
 * close button and a callback for taps on the image. The constructor stores the context and url
 * before initPopWindows runs, because initEvent reads both when it starts the Glide load. A touch
 * outside the window dismisses it.
 */
package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.utils.GlideRoundTransform;

public class DirPopWindows extends PopupWindow {
	public DirPopWindows(Context context, String url) {
		this.context = context;
		this.url = url;
		initPopWindows(context);
	}

	private Context context;
	private int mWidth;
	private int mHeight;
	private View view;
	private ImageView btn_no, image;
	private String url;
	private DirPopWindowsListener listener;

	public void initPopWindows(Context context) {

		view = LayoutInflater.from(context).inflate(
				R.layout.item_dirpopwindows, null);
		setContentView(view);
		getHeightAndWidth(context);
		setWidth(mWidth);
		setHeight(mHeight);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// The empty drawable gives the window a background, which PopupWindow needs on older
		// Android releases before outside touches and the back key can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());

		setTouchInterceptor(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Any other event returns false, so normal touch handling continues inside the
				// window.
				if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
					DirPopWindows.this.dismiss();
					result = true;
				}
				return result;
			}
		});
		// initView must run before initEvent, which attaches handlers to the views that initView
		// finds.
		initView();
		initEvent();
	}

	public void getHeightAndWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// The casts truncate; a 1080 by 1920 screen gives a window 864 wide by 1344 high.
		mHeight = (int) (outMetrics.heightPixels * .7);
		mWidth = (int) (outMetrics.widthPixels * 0.8);
	}

	public void initView() {
		image = view.findViewById(R.id.image);
		btn_no = view.findViewById(R.id.btn_no);
	}

	public void initEvent() {
		// Prefixing an empty string turns a null url into the text "null" rather than passing null
		// to Glide. Glide is bound to the app, not the screen: its hidden fragment (id 0) in the
		// screen would be taken for the resources tab's carousel by support-v4 r7.
		Glide.with(context.getApplicationContext()).load("" + url).transform
				(new GlideRoundTransform(context, 5)).placeholder(R.color
				.white).crossFade().into(image);
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DirPopWindows.this.dismiss();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// listener starts null, so setImageOnClickListener must be called before the image
				// is tapped.
				listener.imageOnclick();
			}
		});

	}

	public interface DirPopWindowsListener {
		public void imageOnclick();
	}

	public void setImageOnClickListener(DirPopWindowsListener Listener) {
		this.listener = Listener;
	}
}
