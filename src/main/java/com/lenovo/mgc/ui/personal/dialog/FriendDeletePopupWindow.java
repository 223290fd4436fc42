/*
 * Each show() builds a new AlertDialog with the given message from the stored context. Only OK
 * reaches the listener, with two nulls, and Cancel just closes the dialog.
 */
package com.lenovo.mgc.ui.personal.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovonc.mgc.R;

/**
 * Asks to confirm the deletion of a friend.
 */
public class FriendDeletePopupWindow {

	private final Context context;
	private final DialogOnClickListener listener;
	private final String message;

	public FriendDeletePopupWindow(Context context, DialogOnClickListener listener, String message) {
		this.context = context;
		this.listener = listener;
		this.message = message;
	}

	public void show() {
		// The context has to be one that can show a dialog, such as an Activity.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickAlertDialog(null, null);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
