package com.lenovo.mgc.utils;

import android.content.Context;
import android.os.Build;

import com.lenovo.legc.protocolv3.login.PDeviceInfo;

/**
 * This device's model, SDK level and ROM build.
 */
public class DeviceInfoCollector {

	public static PDeviceInfo getDeviceInfo(Context context) {
		return new PDeviceInfo(Build.MODEL, Build.VERSION.SDK_INT, Build.VERSION.INCREMENTAL);
	}
}
