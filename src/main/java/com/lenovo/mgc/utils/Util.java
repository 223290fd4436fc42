package com.lenovo.mgc.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages of the QQ login.
 */
public class Util {

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Closes Util's own progress dialog; this app opens none, so there is nothing to close.
	 */
	public static void dismissDialog() {
	}
}
