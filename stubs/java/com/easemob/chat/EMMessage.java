package com.easemob.chat;

import java.util.UUID;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): a text message from a user to a
 * user or a group.
 */
public class EMMessage {

	private final String msgId = UUID.randomUUID().toString();
	private final String from;
	private final String to;
	private final boolean group;
	private final String text;
	private final long msgTime = System.currentTimeMillis();
	public boolean isAcked;

	public EMMessage(String from, String to, boolean group, String text) {
		this.from = from;
		this.to = to;
		this.group = group;
		this.text = text;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public boolean isGroup() {
		return group;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
