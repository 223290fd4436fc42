/*
 * Holds one home-list entry that groups new app releases: a name, pinned and unread flags, a pin
 * rank and the releases themselves. Every field is read-only through getters, and getClassName
 * reports the runtime class.
 */
package com.lenovo.legc.protocolv4.home;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv4.resource.PResourceDistribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list's entry of new app releases.
 */
public class PResourceMessage implements IData {

	private String name;
	private boolean setToTop;
	private boolean unread;
	private long setToTopRank;
	/**
	 * Starts empty, so an entry without releases yields an empty list unless something overwrites
	 * the field with null.
	 */
	private List<PResourceDistribute> resList = new ArrayList<PResourceDistribute>();

	public String getName() {
		return name;
	}

	public boolean isSetToTop() {
		return setToTop;
	}

	public boolean isUnread() {
		return unread;
	}

	public long getSetToTopRank() {
		return setToTopRank;
	}

	public List<PResourceDistribute> getResList() {
		return resList;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// Always 0, so these entries give no order of their own through getSortId.
		return 0;
	}
}
