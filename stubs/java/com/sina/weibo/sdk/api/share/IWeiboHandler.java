package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): hears the Weibo app's answers.
 */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
