/*
 * Reports a change to the user's notifications as a push message: the last time, a message count
 * and two text fields, all read-only.
 */
package com.lenovo.legc.protocolv4.push;

/**
 * A pushed change of the user's notifications.
 */
public class PushMyNotification extends PushObject {

	private long lastTime;
	private long msgNum;
	private String lastContent;
	private String contentPre;

	public long getLastTime() {
		return lastTime;
	}

	public long getMsgNum() {
		return msgNum;
	}

	public String getLastContent() {
		return lastContent;
	}

	public String getContentPre() {
		return contentPre;
	}
}
