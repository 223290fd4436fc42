package com.easemob;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): why a chat connection ended.
 */
public class EMError {

	/** The same chat account logged in on another device. */
	public static final int CONNECTION_CONFLICT = -1014;
}
