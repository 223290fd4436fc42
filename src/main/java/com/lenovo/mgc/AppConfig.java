package com.lenovo.mgc;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.mgc.utils.ConstantUtils;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class AppConfig {

	private static final String CONFIG_NAME = "mgc_config";

	/** The backend's base URL; without it the build's R.string.base_url is used. */
	public static final String BASE_URL_KEY = "base_url";

	/** The push broker's URI; without it the build's R.string.push_uri is used. */
	public static final String PUSH_URI_KEY = "push_uri";

	/** Where the download errors are logged, below the external storage's root. */
	public static String DEFAULT_ERROR_LOG_SAVE_PATH = "legc/log/com.lenovonc.mgc";

	/** An empty agent leaves the HTTP library's own. */
	public static String appUserAgent = "";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Whether the session has been marked invalid; clear resets the mark after reading it.
	 */
	public static boolean isSessionInvalid(Context context, boolean clear) {
		SharedPreferences preferences = getSharedPreferences(context);
		boolean invalid = preferences.getBoolean(ConstantUtils.sessionInvalid, false);
		if (clear) {
			preferences.edit().remove(ConstantUtils.sessionInvalid).commit();
		}
		return invalid;
	}
}
