package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ Open SDK (sign-in is not rebuilt): the signed-in QQ identity.
 */
public class QQToken {

	private final String openId;
	private final String nickname;

	public QQToken(String openId, String nickname) {
		this.openId = openId;
		this.nickname = nickname;
	}

	public String getOpenId() {
		return openId;
	}

	public String getNickname() {
		return nickname;
	}
}
