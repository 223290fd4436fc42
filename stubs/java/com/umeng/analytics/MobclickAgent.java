package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics: records nothing.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
