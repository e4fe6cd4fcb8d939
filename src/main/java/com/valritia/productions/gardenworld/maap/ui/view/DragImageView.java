/*
 * Draws its image through a matrix. fit() resets the matrix so the drawable fits inside the screen
 * size, or the view's own size when none was set, centred at zoom 1. It runs on each new drawable
 * and each screen width or height change. Pinches scale the matrix around the fingers' focus with
 * the total zoom held between 1 and 4. One-finger moves pan only while zoom is above 1.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that is fitted to the screen (setScreen_W/H) and can be zoomed with two fingers and,
 * once zoomed, dragged with one.
 */
public class DragImageView extends ImageView {

	private Activity mActivity;
	private int screen_W, screen_H;
	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size; 1 means just fitted.
	 */
	private float scale = 1f;
	private float lastX, lastY;
	private final ScaleGestureDetector scaleDetector;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped so scale * factor stays within 1 to 4: at scale 3 a pinch factor of 2 is
				// cut to 4/3, ending at 4.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), 4f / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fit();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	/** Fits the picture into the screen, centred, at zoom 1. */
	private void fit() {
		Drawable d = getDrawable();
		// A screen size of 0 falls back to the view's size. If that is still 0 because the view is
		// not laid out yet, fitting is skipped.
		int w = screen_W > 0 ? screen_W : getWidth(), h = screen_H > 0 ? screen_H : getHeight();
		if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio makes both sides fit. A 2000x1000 image on a 1000x1500 screen gets
		// 0.5, drawing 1000x500, and is moved down by 500 to centre it.
		float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so a move during a pinch is not also used for
		// panning.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
		// while zoomed the picture keeps the touch, so a pager around it does not turn the page
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		return true;
	}
}
