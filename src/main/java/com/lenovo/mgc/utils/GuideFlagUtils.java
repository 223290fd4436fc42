package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the guides already shown, and the compressed copies of the images picked for a topic.
 */
public class GuideFlagUtils {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("mgc_guide", Context.MODE_PRIVATE);
	}

	public static void SaveData(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).commit();
	}

	public static int LoadIntData(Context context, String key) {
		return preferences(context).getInt(key, 0);
	}

	public static void SaveFilePathForCompressed(Context context, String originalPath, String copyPath) {
		preferences(context).edit().putString("compressed:" + originalPath, copyPath).commit();
	}

	/** The compressed copy of an image, or "" when there is none. */
	public static String LoadFilePathForCompressed(Context context, String originalPath) {
		return preferences(context).getString("compressed:" + originalPath, "");
	}
}
