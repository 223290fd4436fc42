package com.lenovo.mgc.events;

/**
 * An event about a protocol request: its path and index.
 */
public class MainEvent {

	private final String protoCmd;
	private final long idx;

	public MainEvent(String protoCmd, long idx) {
		this.protoCmd = protoCmd;
		this.idx = idx;
	}
}
