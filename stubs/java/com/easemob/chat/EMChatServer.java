package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Easemob chat server (a chat service, not rebuilt), in this process: the chat
 * accounts that the app's backend gives its users, the chat groups, and the delivery of messages
 * to this device.
 */
public class EMChatServer {

	private static EMChatServer instance;

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	public static synchronized EMChatServer getInstance() {
		if (instance == null) {
			instance = new EMChatServer();
		}
		return instance;
	}

	/** Opens a chat account, as the app's backend does for each of its users. */
	public synchronized void register(String username, String password) {
		accounts.put(username, password);
	}

	synchronized boolean check(String username, String password) {
		return password != null && password.equals(accounts.get(username));
	}

	synchronized EMGroup createGroup(String name, String owner, String[] members) {
		List<String> all = new ArrayList<String>(Arrays.asList(members));
		all.add(owner);
		EMGroup group = new EMGroup(UUID.randomUUID().toString(), name, all);
		groups.put(group.getGroupId(), group);
		return group;
	}

	synchronized EMGroup group(String groupId) {
		return groups.get(groupId);
	}

	synchronized List<EMGroup> groupsOf(String username) {
		List<EMGroup> of = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.getMembers().contains(username)) {
				of.add(group);
			}
		}
		return of;
	}

	/** A login of the chat account on another device, which takes the connection from this one. */
	public void loginElsewhere(String username) {
		EMChatManager.getInstance().conflict(username);
	}

	/** Hands a message on to this device, where its receiver (the user or a member of the group) is logged in. */
	public void send(EMMessage message) {
		EMChatManager.getInstance().deliver(message);
	}
}
