package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): the chat groups of the logged-in
 * user, as the chat server keeps them.
 */
public class EMGroupManager {

	private static EMGroupManager instance;

	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		groups.clear();
		groups.addAll(EMChatServer.getInstance().groupsOf(user()));
		return new ArrayList<EMGroup>(groups);
	}

	public synchronized EMGroup createPrivateGroup(String name, String description, String[] members,
			boolean allowInvites) throws EaseMobException {
		EMGroup group = EMChatServer.getInstance().createGroup(name, user(), members);
		groups.add(group);
		return group;
	}

	/** A group of the user, once created or fetched, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		for (EMGroup group : groups) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	private static String user() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return user;
	}
}
