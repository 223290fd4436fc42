/*
 * Holds the outcome of a login as Gson fills it, with every field read-only through getters. The
 * four-argument constructor sets only the first four fields and leaves the other four at their
 * defaults: null strings and 0.
 */
package com.lenovo.legc.protocolv3.login;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;

/**
 * The answer to a login: whether it passed, and then the session and the user.
 */
public class PLoginResult implements IData {

	private boolean success;
	private String sessionId;
	private PUser user;
	private boolean newUser;
	private String upMessage;
	private String upItcodeFlag;
	private int hasEasemob;
	private String salt;

	public PLoginResult() {
	}

	public PLoginResult(boolean success, String sessionId, PUser user, boolean newUser) {
		this.success = success;
		this.sessionId = sessionId;
		this.user = user;
		this.newUser = newUser;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getSessionId() {
		return sessionId;
	}

	public PUser getUser() {
		return user;
	}

	public boolean isNewUser() {
		return newUser;
	}

	public String getUpMessage() {
		return upMessage;
	}

	public String getUpItcodeFlag() {
		return upItcodeFlag;
	}

	public int getHasEasemob() {
		return hasEasemob;
	}

	public String getSalt() {
		return salt;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * Every login result reports sort id 0.
	 */
	@Override
	public Number getSortId() {
		return 0;
	}
}
