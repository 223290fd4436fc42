package com.lenovo.mgc.ui.chat;

/**
 * Attribute names for passing sender and receiver details to a chat screen.
 */
public class ChatConstant {

	/**
	 * Start chat activity from personal page
     */
	public static final String FROM_PERSONAL_PAGE = "fromPersonalPage";

	/**
	 * Sender avatar Url attribute name
	 */
	public static final String FROM_AVATAR_NAME = "fromAvatarName";
	/**
	 * Sender nickname attribute name.
	 */
	public static final String FROM_NICK = "fromNick";

	/**
	 * The user name of receiver
	 */
	public static final String TO_USER_NAME = "toUserName";
	
	/**
	 * Receiver avatar Url attribute name
	 */
	public static final String TO_AVATAR_NAME = "toAvatarName";
	/**
	 * Receiver nickname attribute name.
	 */
	public static final String TO_NICK = "toNick";
}
