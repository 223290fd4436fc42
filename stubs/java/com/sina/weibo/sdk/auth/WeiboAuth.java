package com.sina.weibo.sdk.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's authorisation (sign-in is not rebuilt). anthorize authorises
 * the Weibo account that this device holds (an account of type {@link #ACCOUNT_TYPE}, whose name
 * is the Weibo uid) with a new token, so the app goes on to its own server call; with no such
 * account it fails. Callbacks come on the main thread.
 */
public class WeiboAuth {

	public static final String ACCOUNT_TYPE = "com.sina.weibo.account";

	/** The app's key, redirect page and scope. */
	public static class AuthInfo {
		public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		}
	}

	private final Context context;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this(context, new AuthInfo(context, appKey, redirectUrl, scope));
	}

	public WeiboAuth(Context context, AuthInfo authInfo) {
		this.context = context;
	}

	public void anthorize(final WeiboAuthListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			main.post(() -> listener.onWeiboException(new WeiboException("no Weibo account on this device")));
			return;
		}
		final Bundle values = new Bundle();
		values.putString("uid", accounts[0].name);
		values.putString("access_token", UUID.randomUUID().toString());
		main.post(() -> listener.onComplete(values));
	}
}
