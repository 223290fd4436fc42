package com.lenovo.mgc.ui.editor3.event;

/**
 * The editor goes full screen or back.
 */
public class SetFullScreenEvent {

	private boolean fullScreen;

	public SetFullScreenEvent(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}
}
