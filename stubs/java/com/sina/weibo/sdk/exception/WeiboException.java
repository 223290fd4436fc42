package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK (sign-in is not rebuilt): a failed Weibo call.
 */
public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
