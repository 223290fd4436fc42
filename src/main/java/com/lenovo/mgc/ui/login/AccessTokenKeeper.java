/*
 * Saves a Weibo token in the private preferences file mgc_weibo_token and rebuilds it from there.
 * Only the uid and token string are written, and commit writes them synchronously. readAccessToken
 * hands both back to the SDK's parseAccessToken, as nulls when nothing was saved.
 */
package com.lenovo.mgc.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token on this device.
 */
public class AccessTokenKeeper {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("mgc_weibo_token", Context.MODE_PRIVATE);
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		preferences(context).edit().putString("uid", token.getUid()).putString("access_token", token.getToken())
				.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences preferences = preferences(context);
		Bundle values = new Bundle();
		values.putString("uid", preferences.getString("uid", null));
		values.putString("access_token", preferences.getString("access_token", null));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
