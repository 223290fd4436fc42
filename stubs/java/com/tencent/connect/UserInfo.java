package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ Open SDK's profile call (sign-in is not rebuilt): answers the
 * signed-in account's nickname, on the main thread.
 */
public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject profile = new JSONObject();
		try {
			profile.put("nickname", token.getNickname());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(profile));
	}
}
