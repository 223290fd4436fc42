package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.legc.protocolv3.resource.PAppInfo;

/**
 * Reads installed packages.
 */
public class PackageInfoUtils {

	public static PAppInfo getAppInfo(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
		return new PAppInfo(info.versionName, info.versionCode);
	}
}
