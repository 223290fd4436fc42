package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): hears the answer to a Weibo API call.
 */
public interface RequestListener {

	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
