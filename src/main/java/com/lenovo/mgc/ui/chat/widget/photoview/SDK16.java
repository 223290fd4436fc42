/*
 * Gives a Jelly Bean-only static entry point that posts a runnable for the view's next animation
 * frame.
 */
package com.lenovo.mgc.ui.chat.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
