package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): hears the user's answer to installing the Weibo app.
 */
public interface IWeiboDownloadListener {

	void onCancel();
}
