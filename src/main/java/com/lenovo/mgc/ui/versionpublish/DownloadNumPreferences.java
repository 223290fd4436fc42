package com.lenovo.mgc.ui.versionpublish;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version of each package that the user chose to ignore, as the JSON of its DownloadInfo.
 */
public class DownloadNumPreferences {

	private final SharedPreferences preferences;

	public DownloadNumPreferences(Context context) {
		preferences = context.getSharedPreferences("mgc_download_ignore", Context.MODE_PRIVATE);
	}

	/** The JSON, or "" when no version of the package is ignored. */
	public String get(String packageName) {
		return preferences.getString(packageName, "");
	}

	public void set(String packageName, String json) {
		preferences.edit().putString(packageName, json).commit();
	}

	public void remove(String packageName) {
		preferences.edit().remove(packageName).commit();
	}
}
