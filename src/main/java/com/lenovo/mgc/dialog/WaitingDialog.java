/*
 * Wraps a wrap-sized PopupWindow holding a ProgressBar. Both show methods dismiss any current
 * showing first, so one instance is visible in one place at a time.
 */
package com.lenovo.mgc.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * A spinning wait sign, under a view or over the whole screen.
 */
public class WaitingDialog {

	private final PopupWindow popup;

	public WaitingDialog(Context context) {
		popup = new PopupWindow(new ProgressBar(context), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void showAsDropDown(android.view.View anchor, int xoff, int yoff) {
		// Without this, a second show while the popup is open would leave it at its old place.
		dismiss();
		popup.showAsDropDown(anchor, xoff, yoff);
	}

	public void showAsFullScreen(Activity activity) {
		dismiss();
		// Centers the spinner in the activity's window with zero offsets. The popup stays the
		// spinner's own size.
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Does nothing when the popup is not showing.
	 */
	public void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}
}
