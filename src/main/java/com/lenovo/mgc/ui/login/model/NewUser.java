/*
 * Filled through setters with the profile fields a QQ login supplies: nickname, avatar URL, and
 * two int codes for sex and login status.
 */
package com.lenovo.mgc.ui.login.model;

/**
 * The profile that a QQ login brings along.
 */
public class NewUser {

	private String nickName;
	private int sex;
	private String avatarUrl;
	private int loginStatus;

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}
}
