/*
 * Bundles the announcements of a group with one resource type from the v4 protocol. The
 * announcement list starts empty, while resource stays null when the reply omits it.
 */
package com.lenovo.legc.protocolv3.group;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv4.resource.PResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of a group's page: its announcements and newest release.
 */
public class PGroupTop implements IData {

	private List<PAnnouncement> announcements = new ArrayList<PAnnouncement>();
	private PResource resource;

	public List<PAnnouncement> getAnnouncements() {
		return announcements;
	}

	public PResource getResource() {
		return resource;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * Fixed at 0 for every instance.
	 */
	@Override
	public Number getSortId() {
		return 0;
	}
}
