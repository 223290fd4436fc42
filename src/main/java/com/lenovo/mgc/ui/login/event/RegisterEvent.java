package com.lenovo.mgc.ui.login.event;

/**
 * The outcome of a registration, with the text to show on failure.
 */
public class RegisterEvent {

	private final boolean success;
	private final String info;

	public RegisterEvent(boolean success, String info) {
		this.success = success;
		this.info = info;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getInfo() {
		return info;
	}
}
