package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's chat manager (a chat service, not rebuilt). No chat server
 * is reached, so no message arrives and nothing is unread.
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private EMChatOptions chatOptions = new EMChatOptions();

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
}
