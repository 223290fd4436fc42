package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): told when the chat connection ends.
 */
public interface EMConnectionListener {

	/** The connection ended, for the reason of {@link com.easemob.EMError}. */
	void onDisconnected(int error);
}
