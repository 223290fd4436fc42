package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): the Weibo app's answer to a share.
 */
public class BaseResponse {

	public int errCode;

	public BaseResponse(int errCode) {
		this.errCode = errCode;
	}
}
