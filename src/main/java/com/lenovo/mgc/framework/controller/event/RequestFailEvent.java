package com.lenovo.mgc.framework.controller.event;

/**
 * A request of a controller failed: its path and tag, the kind of failure and the text to show.
 */
public class RequestFailEvent {

	private final String protocol;
	private final long tag;
	private final int type;
	private final String message;

	public RequestFailEvent(String protocol, long tag, int type, String message) {
		this.protocol = protocol;
		this.tag = tag;
		this.type = type;
		this.message = message;
	}

	public String getProtocol() {
		return protocol;
	}

	public long getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
