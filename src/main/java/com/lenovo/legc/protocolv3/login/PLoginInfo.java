package com.lenovo.legc.protocolv3.login;

/**
 * An account login: the user name and the AES-encrypted password.
 */
public class PLoginInfo {

	private String username;
	private String password;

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
}
