/*
 * Shows a two-button alert and turns the choice into an event on the bus it was built with; it
 * keeps only the context and the bus, so each call to show builds a new dialog.
 */
package com.lenovo.mgc.ui.editor3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.event.SaveCancelEvent;
import com.lenovo.mgc.ui.editor3.event.SaveConfirmEvent;
import com.lenovonc.mgc.R;

/**
 * Asks whether to keep the edits; the answer goes to the bus as SaveConfirmEvent (keep them) or
 * SaveCancelEvent (drop them).
 */
public class SaveAlertDialog {

	private final Context context;
	private final EventManager eventManager;

	public SaveAlertDialog(Context context, EventManager eventManager) {
		this.context = context;
		this.eventManager = eventManager;
	}

	public void show(String title) {
		// The string passed as title is shown as the dialog's message, not as its title.
		new AlertDialog.Builder(context).setMessage(title)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						eventManager.post(new SaveConfirmEvent());
					}
				}).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A dialog dismissed without either button, for example by back, posts no
						// event.
						eventManager.post(new SaveCancelEvent());
					}
				}).show();
	}
}
