package com.valritia.productions.gardenworld.maap.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.R;

/**
 * The bottom menu to add to a post: album (btn_photo), camera (btn_cameia), recording (btn_sound,
 * shown only when asked for) and cancel. A tap closes the menu and goes to the listener.
 */
public class AddCircleImageView extends PopupWindow {

	protected final View view;

	/**
	 * Taps on any of the four buttons reach the listener, which tells them apart by the id of v.
	 */
	public AddCircleImageView(Activity context, final View.OnClickListener listener, boolean showSound) {
		view = LayoutInflater.from(context).inflate(R.layout.popup_addcircleimage, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background set, so a tap outside or the back key
		// closes the menu.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.findViewById(R.id.btn_sound).setVisibility(showSound ? View.VISIBLE : View.GONE);
		View.OnClickListener forward = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is closed before the listener runs, so the listener never sees it still
				// showing.
				dismiss();
				listener.onClick(v);
			}
		};
		// btn_sound gets the forwarder even when it is GONE.
		for (int id : new int[] { R.id.btn_photo, R.id.btn_cameia, R.id.btn_sound, R.id.btn_cancel }) {
			view.findViewById(id).setOnClickListener(forward);
		}
	}
}
