/*
 * On show(), fills version_ignore_prompt with the release's version name and shows it. OK passes
 * the same DownloadInfo to the listener as data, and Cancel only closes the dialog. downloadInfo
 * must be non-null, since its version name is read before the dialog appears.
 */
package com.lenovo.mgc.ui.versionpublish.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovonc.mgc.R;

/**
 * Asks whether to ignore this version of an app; the release goes to the listener as the data.
 */
public class VersionIgnoreDialog {

	private final Context context;
	private final DialogOnClickListener listener;

	public VersionIgnoreDialog(Context context, DialogOnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show(final DownloadInfo downloadInfo) {
		new AlertDialog.Builder(context).setMessage(context.getString(R.string.version_ignore_prompt, downloadInfo.getVersionName()))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickAlertDialog(null, downloadInfo);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
