package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): a share of text and a picture.
 */
public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
}
