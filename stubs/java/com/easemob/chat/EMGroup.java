package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): a chat group.
 */
public class EMGroup {

	private final String groupId;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
