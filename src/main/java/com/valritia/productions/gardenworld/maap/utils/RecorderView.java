package com.valritia.productions.gardenworld.maap.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * The recorder popup: play (imgPlayering), record/stop (imgSave), delete (imgDel) and, after a
 * recording, the confirm/cancel bar (layOk). Its views and their enabled/disabled pictures are
 * static so the composer can switch them; the taps go to the listener, which closes the popup.
 */
public class RecorderView extends PopupWindow {

	/**
	 * Static, so only the latest popup's views are held here; each new RecorderView replaces them.
	 */
	public static ImageView imgPlayering, imgSave, imgDel;
	public static TextView tvPrompt;
	public static View layOk;
	public static Bitmap bipPlayer, bipUnPlayer, bipDel, bipUnDel, bipSave, bipUnSave;

	public RecorderView(Activity context, View.OnClickListener listener, boolean recordingExists) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_recorder, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The six pictures are decoded again for every popup.
		bipPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_play);
		bipUnPlayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_unplay);
		bipDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_del);
		bipUnDel = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_undel);
		bipSave = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_save);
		bipUnSave = BitmapFactory.decodeResource(context.getResources(), R.drawable.recorder_unsave);
		imgPlayering = view.findViewById(R.id.imgPlayering);
		imgSave = view.findViewById(R.id.imgSave);
		imgDel = view.findViewById(R.id.imgDel);
		tvPrompt = view.findViewById(R.id.tvPrompt);
		layOk = view.findViewById(R.id.layOk);
		// With a recording, play and delete look enabled and record looks disabled. Without one,
		// it is the reverse.
		imgPlayering.setImageBitmap(recordingExists ? bipPlayer : bipUnPlayer);
		imgDel.setImageBitmap(recordingExists ? bipDel : bipUnDel);
		imgSave.setImageBitmap(recordingExists ? bipUnSave : bipSave);
		// The prompt text depends only on recordingExists.
		tvPrompt.setText(recordingExists ? "已有录音" : "点击录音");
		// The confirm bar starts hidden in both states.
		layOk.setVisibility(View.GONE);
		// Unlike AddCircleImageView, taps do not close the popup here. It is not focusable, so the
		// back key leaves it open.
		for (int id : new int[] { R.id.imgPlayering, R.id.imgSave, R.id.imgDel, R.id.btnConfirm, R.id.btnCancel }) {
			view.findViewById(id).setOnClickListener(listener);
		}
	}
}
