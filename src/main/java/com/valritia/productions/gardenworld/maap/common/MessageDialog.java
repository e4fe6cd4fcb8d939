package com.valritia.productions.gardenworld.maap.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

	/**
	 * Class picker: the first row means all classes (arg1 10), a class row sends arg1 3 with its
	 * index in gradeList as obj.
	 */
	public static void selectGradeClass(Activity activity, final BindList gradeList, final Handler handler) {
		int size = gradeList == null ? 0 : gradeList.size();
		String[] names = new String[size + 1];
		names[0] = "全部班级";
		for (int i = 0; i < size; i++) {
			names[i + 1] = String.valueOf(gradeList.get(i).get("gc_name"));
		}
		new AlertDialog.Builder(activity).setTitle("选择班级").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = handler.obtainMessage();
				msg.arg1 = which == 0 ? 10 : 3;
				msg.obj = which - 1;
				handler.sendMessage(msg);
			}
		}).show();
	}

	/** Tells a user without a session to sign in; OK runs the caller's listener. */
	public static void JudgeIsLogin(Activity context, View.OnClickListener onOk) {
		confirmDialog(context, "提示", "您还没有登录，请先登录", onOk);
	}
}
