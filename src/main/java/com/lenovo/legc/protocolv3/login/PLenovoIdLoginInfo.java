package com.lenovo.legc.protocolv3.login;

/**
 * A Lenovo ID login: the token that the account service handed out.
 */
public class PLenovoIdLoginInfo {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
