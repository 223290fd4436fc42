package com.lenovo.mgc.ui.editor3.event;

import com.lenovo.legc.protocolv3.group.PGroup;

/**
 * A group was picked for the topic.
 */
public class SelectProductEvent {

	private PGroup group;

	public SelectProductEvent(PGroup group) {
		this.group = group;
	}

	public PGroup getGroup() {
		return group;
	}
}
