package com.lenovo.mgc.ui.login.event;

import com.lenovo.mgc.db.table.TLoginInfo;

/**
 * The outcome of a login: on success the stored login, else the text to show.
 */
public class LenovoIdLoginEvent {

	private final boolean success;
	private final String info;
	private final TLoginInfo loginInfo;

	public LenovoIdLoginEvent(boolean success, String info, TLoginInfo loginInfo) {
		this.success = success;
		this.info = info;
		this.loginInfo = loginInfo;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getInfo() {
		return info;
	}

	public TLoginInfo getLoginInfo() {
		return loginInfo;
	}
}
