/*
 * Read-only view of one friend row: user id, nickname, avatar and level, the letters it sorts
 * under, and two flags, one for group membership and one for the row's selection state.
 */
package com.lenovo.mgc.ui.groups.adapter;

import com.lenovo.legc.protocolv3.resource.PImage;

/**
 * A friend in the list of friends to invite to a group.
 */
public class GroupFriendsData {

	private long userId;
	private String nickname;
	private PImage avatar;
	private String level;
	private String sortLetters;
	private boolean joinGroup;
	private boolean selectStatus;

	public long getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public PImage getAvatar() {
		return avatar;
	}

	public String getLevel() {
		return level;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public boolean isJoinGroup() {
		return joinGroup;
	}

	public boolean isSelectStatus() {
		return selectStatus;
	}
}
