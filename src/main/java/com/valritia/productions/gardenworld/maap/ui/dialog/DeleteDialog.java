package com.valritia.productions.gardenworld.maap.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks to confirm a delete; on OK the callback given to delete() is told, and the caller dismisses
 * the dialog once the delete is done.
 */
public class DeleteDialog extends DialogFragment {
	private DeleteDialogInterface callback;

	public static DeleteDialog newInstance() {
		return new DeleteDialog();
	}

	public void delete(DeleteDialogInterface callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage("确定删除吗？")
				.setPositiveButton("删除", null)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				}).create();
	}

	@Override
	public void onStart() {
		// The button exists only once the dialog is shown, which super.onStart does.
		super.onStart();
		// The OK button keeps the dialog open until the delete has answered.
		((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Without a callback, OK does nothing and the dialog stays open.
				if (callback != null) {
					callback.success(true);
				}
			}
		});
	}
}
