package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Stand-in for the Lenovo ID account SDK (sign-in is not rebuilt). The signed-in account is the
 * one of type {@link #ACCOUNT_TYPE} that this device holds. getStData hands back a token for it,
 * "ST-" and the account name, on an SDK thread as the SDK does, so the app goes on to its own
 * server call; with no account it fails with an error code.
 */
public class PsAuthenServiceL {

	public static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

	public interface OnAuthenListener {
		void onFinished(boolean isSuccess, String data);
	}

	public static String getUserName(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		return accounts.length == 0 ? null : accounts[0].name;
	}

	public static void getStData(Context context, String rid, final OnAuthenListener listener,
			boolean showLogin, Bundle options) {
		final String name = getUserName(context);
		new Thread(() -> {
			if (name == null) {
				listener.onFinished(false, "USS-0101");
			} else {
				listener.onFinished(true, "ST-" + name);
			}
		}).start();
	}

	/** The device's account settings stand for the account page. */
	public static void showAccountPage(Context context, String rid) {
		context.startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
	}
}
