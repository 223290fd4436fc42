/*
 * Wraps android.util.Log with the fixed tag "mgc"; only e(String, String) takes its own tag.
 */
package com.lenovo.mgc.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class LogHelper {

	private static final String TAG = "mgc";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String msg, Throwable tr) {
		Log.d(TAG, msg, tr);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	/**
	 * A call with two strings picks this overload, so the first string is the tag, not part of the
	 * message.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
