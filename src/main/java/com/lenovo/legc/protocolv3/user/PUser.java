/*
 * Holds a user as the server shows it, and every field has a setter, so a user can be changed in
 * place. It is Serializable together with its PImage avatar, and sorts by userId.
 */
package com.lenovo.legc.protocolv3.user;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;

import java.io.Serializable;

/**
 * A user as the server shows it.
 */
public class PUser implements IData, Serializable {

	/**
	 * A fixed id keeps serialized users readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long userId;
	private String userName;
	private String nickname;
	private PImage avatar;
	private String level;
	/** 2: a friend of the user. */
	private int followStatus;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public PImage getAvatar() {
		return avatar;
	}

	public void setAvatar(PImage avatar) {
		this.avatar = avatar;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * userId is boxed to Long, so user 5 sorts as 5.
	 */
	@Override
	public Number getSortId() {
		return userId;
	}
}
