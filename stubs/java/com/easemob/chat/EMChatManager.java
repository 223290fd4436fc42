package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's chat manager (a chat service, not rebuilt). No chat server
 * is reached, so no message arrives, nothing is unread and logging in fails.
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private EMChatOptions chatOptions = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The SDK counts the app's screens for its notifications; this stand-in shows none. */
	public void activityResumed() {
	}

	public int getUnreadMsgsCount() {
		return 0;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions chatOptions) {
		this.chatOptions = chatOptions;
	}

	/** No chat server is reached, so the login fails. */
	public void login(String username, String password, EMCallBack callback) {
		callback.onError(-1, "no chat server");
	}

	public boolean updateCurrentUserNick(String nick) {
		return false;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}
}
