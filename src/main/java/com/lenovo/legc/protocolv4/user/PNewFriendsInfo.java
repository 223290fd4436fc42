package com.lenovo.legc.protocolv4.user;

import com.lenovo.legc.protocolv3.IData;

/**
 * The new friend requests of a user.
 */
public class PNewFriendsInfo implements IData {

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return 0;
	}
}
