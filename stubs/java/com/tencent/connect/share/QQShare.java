package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the Tencent QQ Open SDK's share (a sign-in and social service, not rebuilt): hands
 * the share's title, summary and link to the QQ app of this device, and fails when there is
 * none. Callbacks come on the main thread.
 */
public class QQShare {

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final String SHARE_TO_QQ_EXT_INT = "cflag";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final Context context;

	public QQShare(Context context, QQToken token) {
		this.context = context;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			main.post(() -> listener.onError(new UiError(-6, "QQ is not installed", null)));
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, params.getString(SHARE_TO_QQ_TITLE))
				.putExtra(Intent.EXTRA_TEXT, params.getString(SHARE_TO_QQ_SUMMARY) + " "
						+ params.getString(SHARE_TO_QQ_TARGET_URL)));
		main.post(() -> listener.onComplete(null));
	}
}
