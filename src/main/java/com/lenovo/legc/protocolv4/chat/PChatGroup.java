package com.lenovo.legc.protocolv4.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group: its chat id and the users in it.
 */
public class PChatGroup {

	private String groupId;
	private List<Long> members = new ArrayList<Long>();

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<Long> getMembers() {
		return members;
	}
}
