package com.easemob.chat;

import android.app.Application;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Easemob chat SDK's chat manager (a chat service, not rebuilt): logs in to the
 * chat server stand-in, keeps this device's conversations, sends messages and announces the ones
 * that arrive with the new-message broadcast.
 */
public class EMChatManager {

	private static EMChatManager instance;

	private EMChatOptions chatOptions = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private String currentUser;
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** The SDK counts the app's screens for its notifications; this stand-in shows none. */
	public void activityResumed() {
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions chatOptions) {
		this.chatOptions = chatOptions;
	}

	/** Logs in with an account of the chat server; a wrong name or password fails. */
	public void login(String username, String password, EMCallBack callback) {
		if (EMChatServer.getInstance().check(username, password)) {
			synchronized (this) {
				currentUser = username;
			}
			callback.onSuccess();
		} else {
			callback.onError(-1, "wrong chat user name or password");
		}
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** The chat account logged in on another device: the user logged in here is logged out, and the listeners told. */
	void conflict(String username) {
		synchronized (this) {
			if (!username.equals(currentUser)) {
				return;
			}
			currentUser = null;
		}
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(com.easemob.EMError.CONNECTION_CONFLICT);
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The chat server keeps no nicknames here: done when logged in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	/** The conversation with a user or a group, started when there is none. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, EMChatServer.getInstance().group(username) != null);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations);
	}

	public synchronized int getUnreadMsgsCount() {
		int unread = 0;
		for (EMConversation conversation : conversations.values()) {
			unread += conversation.getUnreadMsgCount();
		}
		return unread;
	}

	/** Sends a text to a user or a group: kept in its conversation, and handed to the server. */
	public EMMessage sendMessage(String to, boolean group, String text) {
		EMMessage message = new EMMessage(getCurrentUser(), to, group, text);
		getConversation(to).add(message, true);
		EMChatServer.getInstance().send(message);
		return message;
	}

	/** A message from the server: kept, unread, when it is for the user logged in here. */
	void deliver(EMMessage message) {
		String key;
		synchronized (this) {
			if (currentUser == null || currentUser.equals(message.getFrom())) {
				return;
			}
			if (message.isGroup()) {
				EMGroup group = EMChatServer.getInstance().group(message.getTo());
				if (group == null || !group.getMembers().contains(currentUser)) {
					return;
				}
				key = message.getTo();
			} else if (currentUser.equals(message.getTo())) {
				key = message.getFrom();
			} else {
				return;
			}
			getConversation(key).add(message, false);
		}
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			app.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.getMsgId())
					.putExtra("from", key).putExtra("type", message.isGroup() ? 1 : 0), null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
