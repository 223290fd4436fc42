/*
 * Shows a text in a wrap-sized PopupWindow below an anchor view. Showing it again replaces the
 * text and moves it to the new anchor.
 */
package com.lenovo.mgc.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A message under a view; a tap on it closes it.
 */
public class MsgDialog {

	private final PopupWindow popup;
	private final TextView message;

	public MsgDialog(Context context) {
		message = new TextView(context);
		popup = new PopupWindow(message, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The listener sits on the text itself, so only a tap on the message closes it.
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	public void showAsDropDown(String text, View anchor, int xoff, int yoff) {
		message.setText(text);
		// PopupWindow ignores a show call while it is already showing. Dismissing first lets the
		// new anchor and offsets take effect.
		if (popup.isShowing()) {
			popup.dismiss();
		}
		popup.showAsDropDown(anchor, xoff, yoff);
	}
}
