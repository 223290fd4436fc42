/*
 * Reads the version of any installed package, and this app's channel meta-data, from the
 * PackageManager.
 */
package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.legc.protocolv3.resource.PAppInfo;

/**
 * Reads installed packages.
 */
public class PackageInfoUtils {

	public static PAppInfo getAppInfo(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException when the package is not installed; flags 0 ask for no extra
		// data.
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
		return new PAppInfo(info.versionName, info.versionCode);
	}

	/**
	 * The channel that this build was published on: the manifest's meta-data UMENG_CHANNEL.
	 */
	public static String getUmentChannelCode(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. getString also gives null for a
			// missing key or a value that isn't a string, such as a channel written as a number.
			return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			// Unlikely for the app's own package, but the checked exception has to be handled.
			return null;
		}
	}
}
