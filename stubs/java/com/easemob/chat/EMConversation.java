package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): the messages with one user or
 * group, oldest first, and how many of them are unread.
 */
public class EMConversation {

	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	/** The other user's chat name, or the group's id. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	synchronized void add(EMMessage message, boolean read) {
		messages.add(message);
		unread += read ? 0 : 1;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}
}
