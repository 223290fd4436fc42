/*
 * Fills version_publish_prompt with the app name and shows it with OK and Cancel, building a new
 * dialog on every show(). OK calls the listener with two nulls, so it tells only that OK was
 * pressed, and Cancel only closes the dialog.
 */
package com.lenovo.mgc.ui.versionpublish.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovonc.mgc.R;

/**
 * Asks whether to update an app to its new version.
 */
public class VersionPublishDialog {

	private final Context context;
	private final DialogOnClickListener listener;

	public VersionPublishDialog(Context context, DialogOnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show(final String appName) {
		new AlertDialog.Builder(context).setMessage(context.getString(R.string.version_publish_prompt, appName))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickAlertDialog(null, null);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
