/*
 * Holds a short profile summary: id, avatar, nickname, level and counts of new friend requests,
 * followed topics and groups, friends and topics. Everything is read-only, and getSortId orders
 * summaries by userId.
 */
package com.lenovo.legc.protocolv4.user;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;

/**
 * A user's profile summary: counts and new friend requests.
 */
public class PUserSimpleProfile implements IData {

	private long userId;
	private PImage avatar;
	private String nickname;
	private String level;
	/**
	 * Together with friendsCount these are ints while followTopicCount is a long, so mixed
	 * arithmetic widens to long.
	 */
	private int newFriendsCount;
	private long followTopicCount;
	private int followGroupCount;
	private int friendsCount;
	private int topicCount;

	public long getUserId() {
		return userId;
	}

	public PImage getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getLevel() {
		return level;
	}

	public int getNewFriendsCount() {
		return newFriendsCount;
	}

	public long getFollowTopicCount() {
		return followTopicCount;
	}

	public int getFollowGroupCount() {
		return followGroupCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// Same key as PUserHomeProfile, so both views of one user sort alike.
		return userId;
	}
}
