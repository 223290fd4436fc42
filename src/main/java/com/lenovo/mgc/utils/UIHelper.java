package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public class UIHelper {

	public static void startLoginActivity(Context context) {
		context.startActivity(new Intent().setClassName(context, "com.lenovo.mgc.ui.login.LoginActivity"));
	}

	public static void startMainActivity(Context context) {
		context.startActivity(new Intent().setClassName(context, "com.lenovo.mgc.ui.main.MainMenuActivity"));
	}
}
