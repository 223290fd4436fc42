package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.auth.WeiboParameters;

import java.io.IOException;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt). The Weibo API cannot be reached from this machine, so every call reports that, on a
 * background thread as the SDK's calls report.
 */
public class AsyncWeiboRunner {

	public static void request(final String url, WeiboParameters params, String method,
			final RequestListener listener) {
		new Thread(() -> listener.onIOException(new IOException(url + " cannot be reached"))).start();
	}
}
