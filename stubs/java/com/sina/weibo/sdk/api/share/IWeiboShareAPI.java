package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): shares through the Weibo app of this device.
 */
public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	boolean registerApp();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
