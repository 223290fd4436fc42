package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.mgc.ui.login.LoginActivity;

/**
 * Opens the app's screens.
 */
public class UIHelper {

	public static void startLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void startMainActivity(Context context) {
		context.startActivity(new Intent().setClassName(context, "com.lenovo.mgc.ui.main.MainMenuActivity"));
	}

	public static void toastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
