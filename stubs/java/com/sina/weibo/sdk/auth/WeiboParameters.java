package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in and social service, not rebuilt): the parameters of a Weibo API call.
 */
public class WeiboParameters {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}
}
