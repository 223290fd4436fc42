/*
 * Both checks read the active network from ConnectivityManager through activeNetwork, and both
 * treat a null or unconnected network as none.
 */
package com.lenovo.mgc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network.
 */
public class NetWorkUtils {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo network = activeNetwork(context);
		return network != null && network.isConnected();
	}

	/** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE. */
	public static int getNetworkType(Context context) {
		NetworkInfo network = activeNetwork(context);
		if (network == null || !network.isConnected()) {
			return NETWORK_NONE;
		}
		// Any connected type other than Wi-Fi, not only cellular, is reported as NETWORK_MOBILE.
		return network.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, which both callers check.
		return manager.getActiveNetworkInfo();
	}
}
