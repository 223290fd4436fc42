package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): the SDK's start-up.
 */
public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** The app has set up its receivers; this stand-in delivers nothing to them. */
	public void setAppInited() {
	}
}
