package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): the messages with one user or group, by id.
 */
public class EMConversation {

	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();

	public EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}
}
