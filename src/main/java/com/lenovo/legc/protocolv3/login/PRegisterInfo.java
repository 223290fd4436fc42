/*
 * Gathers a registration request on the client. channelCode and versionCode have setters but no
 * getters, so they travel only in the JSON that Gson writes.
 */
package com.lenovo.legc.protocolv3.login;

/**
 * A new account: name, MD5 of the password, nickname and the app's channel and version.
 */
public class PRegisterInfo {

	private String username;
	private String password;
	private String nickname;
	private String channelCode;
	/**
	 * An int, so it is 0 rather than absent when never set.
	 */
	private int versionCode;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
