package com.valritia.productions.gardenworld.maap.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * The app's small dialogs. dialogDel is the confirmation dialog shown last; its OK button runs the
 * caller's listener, which dismisses it.
 */
public class MessageDialog {

	public static Dialog dialogDel;

	public static void confirmDialog(Context context, String title, String message, View.OnClickListener onOk) {
		dialogDel = new Dialog(context);
		dialogDel.setContentView(R.layout.dialog_confirm);
		dialogDel.setTitle(title);
		((TextView) dialogDel.findViewById(R.id.dialog_message)).setText(message);
		dialogDel.findViewById(R.id.dialog_ok).setOnClickListener(onOk);
		dialogDel.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDel.dismiss();
			}
		});
		dialogDel.show();
	}
}
