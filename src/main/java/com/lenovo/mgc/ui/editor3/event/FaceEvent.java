package com.lenovo.mgc.ui.editor3.event;

import android.text.SpannableString;

/**
 * A face was picked from the face keyboard.
 */
public class FaceEvent {

	private SpannableString ss;

	public FaceEvent(SpannableString ss) {
		this.ss = ss;
	}

	public SpannableString getSs() {
		return ss;
	}
}
