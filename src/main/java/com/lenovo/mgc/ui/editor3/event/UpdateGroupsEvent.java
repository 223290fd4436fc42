package com.lenovo.mgc.ui.editor3.event;

import com.lenovo.mgc.framework.ui.list.LeListItem;

import java.util.List;

/**
 * The groups that a topic can be sent to, as menu items.
 */
public class UpdateGroupsEvent {

	private List<LeListItem> items;

	public UpdateGroupsEvent(List<LeListItem> items) {
		this.items = items;
	}

	public List<LeListItem> getItems() {
		return items;
	}
}
