package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's download options.
 */
public class SettingPreferences {

	/** Download only over Wi-Fi. */
	public static String DOWNLOAD_WIFI_STEP_KEY = "download_wifi_step";
	/** Delete an app's package once it is installed. */
	public static String DEL_APP_PACKAGE_KEY = "del_app_package";

	private final SharedPreferences preferences;

	public SettingPreferences(Context context) {
		preferences = context.getSharedPreferences("mgc_setting", Context.MODE_PRIVATE);
	}

	public boolean getValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public void set(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
