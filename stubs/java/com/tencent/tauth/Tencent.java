package com.tencent.tauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the Tencent QQ Open SDK's entry point (sign-in is not rebuilt). login signs in the
 * QQ account that this device holds (an account of type {@link #ACCOUNT_TYPE}): the open id is
 * fixed for that account and app id, so the app goes on to its own server call. With no such
 * account the login fails. Callbacks come on the main thread, as the SDK's do.
 */
public class Tencent {

	public static final String ACCOUNT_TYPE = "com.tencent.mobileqq.account";

	private final String appId;
	private final Context context;
	private QQToken token;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return token != null;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			main.post(() -> listener.onError(new UiError(-1, "no QQ account on this device", null)));
			return;
		}
		token = new QQToken(openId(accounts[0].name), accounts[0].name);
		final JSONObject values = new JSONObject();
		try {
			values.put("openid", token.getOpenId());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		main.post(() -> listener.onComplete(values));
	}

	public void logout(Context context) {
		token = null;
	}

	public QQToken getQQToken() {
		return token;
	}

	private String openId(String account) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((appId + ":" + account).getBytes("UTF-8"));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
