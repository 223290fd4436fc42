package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's options (a chat service, not rebuilt): how new messages are
 * announced.
 */
public class EMChatOptions {

	private boolean noticedBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticeBySound(boolean noticedBySound) {
		this.noticedBySound = noticedBySound;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.useSpeaker = useSpeaker;
	}
}
