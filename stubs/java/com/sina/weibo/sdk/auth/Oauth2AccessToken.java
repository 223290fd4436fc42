package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK (sign-in is not rebuilt): the token of an authorisation.
 */
public class Oauth2AccessToken {

	private String uid;
	private String token;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = values.getString("uid");
		accessToken.token = values.getString("access_token");
		return accessToken;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
