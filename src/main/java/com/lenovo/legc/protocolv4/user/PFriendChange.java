/*
 * Pairs a user with the add flag for a friend change; getSortId is always 0, so these carry no
 * order.
 */
package com.lenovo.legc.protocolv4.user;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;

/**
 * A friend added or removed.
 */
public class PFriendChange implements IData {

	private PUser pUser;
	private boolean add;

	public PUser getpUser() {
		return pUser;
	}

	public boolean isAdd() {
		return add;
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
