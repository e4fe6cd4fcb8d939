package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * Small loading panel: a spinning ProgressBar above a line of text. Callers also dismiss it from
 * worker threads, so dismiss hands itself to the main thread when called elsewhere.
 */
public class FlippingLoadingDialog extends Dialog {
	private TextView mTextView;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		// Must come before setContentView, which fails once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_flipping_loading);
		// A transparent window leaves only the layout's own panel visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mTextView = findViewById(R.id.dialog_flipping_loading_text);
		mTextView.setText(text);
	}

	@Override
	public void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.dismiss();
		} else {
			// The posted dismiss runs later, so isShowing may still be true right after this call
			// returns.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					FlippingLoadingDialog.super.dismiss();
				}
			});
		}
	}
}
