package com.valritia.productions.gardenworld.maap.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.valritia.productions.gardenworld.maap.R;

/**
 * The bottom menu of an attached video: play it (btn_photo), remove it (btn_cameia) or cancel;
 * the add menu's popup with these words.
 */
public class ClickRecordView extends AddCircleImageView {

	public ClickRecordView(Activity context, View.OnClickListener listener) {
		// btn_sound stays hidden. btn_photo and btn_cameia keep their ids, so the listener reads
		// those ids as play and remove.
		super(context, listener, false);
		((Button) view.findViewById(R.id.btn_photo)).setText("播放");
		((Button) view.findViewById(R.id.btn_cameia)).setText("删除");
	}
}
