package com.lenovo.legc.protocolv3.login;

/**
 * A QQ login: the QQ open id and nickname.
 */
public class PQQLoginInfo {

	private String openId;
	private String nickName;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
