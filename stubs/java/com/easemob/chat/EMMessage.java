package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): a chat message.
 */
public class EMMessage {

	public boolean isAcked;
}
