package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): the text of a share.
 */
public class TextObject {

	public String text;
}
