package com.lenovo.mgc.ui.personal.dialog;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A popup that edits one field of the profile.
 */
public class EditableWindow extends PopupWindow {

	public EditableWindow(Context context) {
		super(context);
	}
}
