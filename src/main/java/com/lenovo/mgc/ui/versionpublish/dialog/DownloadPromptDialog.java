/*
 * Each show() makes a new unchecked CheckBox, puts it below the styled message in an AlertDialog
 * and, on OK, passes that box to the listener, which can read isChecked() at that moment. Cancel
 * only closes the dialog and does not tell the listener.
 */
package com.lenovo.mgc.ui.versionpublish.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.widget.CheckBox;

import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovonc.mgc.R;

/**
 * Asks whether to download over the mobile network; the check box "don't ask again" goes to
 * the listener as the view.
 */
public class DownloadPromptDialog {

	private final Context context;
	private final DialogOnClickListener listener;

	public DownloadPromptDialog(Context context, DialogOnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show(final SpannableString text) {
		// It is final so the OK handler can capture it; a fresh box on each show means an earlier
		// choice is never kept here.
		final CheckBox checkBox = new CheckBox(context);
		checkBox.setText(R.string.no_more_prompt);
		new AlertDialog.Builder(context).setMessage(text).setView(checkBox)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickAlertDialog(checkBox, null);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
