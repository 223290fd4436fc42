package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Easemob chat SDK's contact manager (a chat service, not rebuilt): the chat
 * blacklist, kept on this device.
 */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Set<String> blackList = new HashSet<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		blackList.remove(username);
	}
}
