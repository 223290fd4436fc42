package com.lenovo.legc.protocolv3.login;

/**
 * A Weibo login: the Weibo user id and access token.
 */
public class PWeiBoLoginInfo {

	private String uid;
	private String accessToken;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
