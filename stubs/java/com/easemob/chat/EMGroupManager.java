package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): the chat groups, kept on this device since no chat server is reached.
 */
public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return new ArrayList<EMGroup>(groups);
	}

	public synchronized EMGroup createPrivateGroup(String name, String description, String[] members,
			boolean allowInvites) throws EaseMobException {
		EMGroup group = new EMGroup(UUID.randomUUID().toString());
		groups.add(group);
		return group;
	}
}
