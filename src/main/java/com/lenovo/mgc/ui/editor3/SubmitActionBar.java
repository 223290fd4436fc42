package com.lenovo.mgc.ui.editor3;

import com.lenovo.mgc.events.EventManager;

/**
 * The new editor's bar: the reply editor's bar, on the new editor's event bus.
 */
public class SubmitActionBar extends com.lenovo.mgc.ui.editor.SubmitActionBar {

	@Override
	protected EventManager hostEventManager() {
		return ((EditorActivity) getActivity()).getCurrEventManager();
	}
}
