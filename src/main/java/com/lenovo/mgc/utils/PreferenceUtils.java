/*
 * Keeps three chat notification switches (sound, vibrate and speaker) in the "mgc_chat_setting"
 * preferences. Each setter commits at once, and each getter defaults to true.
 */
package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's chat notification options.
 */
public class PreferenceUtils {

	private final SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences("mgc_chat_setting", Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance(Context context) {
		// Each call makes a new object, but all of them share the same named preferences, so a
		// value set through one is seen by the others.
		return new PreferenceUtils(context);
	}

	public void setSettingMsgSound(boolean sound) {
		// commit() writes synchronously, so the value is stored by the time the call returns.
		preferences.edit().putBoolean("msg_sound", sound).commit();
	}

	public void setSettingMsgVibrate(boolean vibrate) {
		preferences.edit().putBoolean("msg_vibrate", vibrate).commit();
	}

	public void setSettingMsgSpeaker(boolean speaker) {
		preferences.edit().putBoolean("msg_speaker", speaker).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean("msg_sound", true);
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean("msg_vibrate", true);
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean("msg_speaker", true);
	}
}
