/*
 * Carries a group's announcement, which stays null when absent, and a count. Only the count has a
 * setter, so it can be changed in place. Every instance sorts as 0.
 */
package com.lenovo.legc.protocolv4.group;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;

/**
 * The head of a group's feed: its pinned announcement and unread announcements.
 */
public class PK9GroupTop implements IData {

	private PAnnouncement announcement;
	private int annMsgCount;

	public PAnnouncement getAnnouncement() {
		return announcement;
	}

	public int getAnnMsgCount() {
		return annMsgCount;
	}

	public void setAnnMsgCount(int annMsgCount) {
		this.annMsgCount = annMsgCount;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return 0;
	}
}
