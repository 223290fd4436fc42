package com.lenovo.legc.protocolv3.login;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;

/**
 * The answer to a registration: whether it passed, and then the new session and user.
 */
public class PRegisterResult implements IData {

	private boolean success;
	private String sessionId;
	private PUser user;

	public PRegisterResult() {
	}

	public PRegisterResult(boolean success, String sessionId, PUser user) {
		this.success = success;
		this.sessionId = sessionId;
		this.user = user;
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

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return 0;
	}
}
