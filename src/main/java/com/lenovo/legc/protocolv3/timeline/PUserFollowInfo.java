/*
 * Wraps one PUser, which stays null when the reply has no followUser key; every instance has sort
 * id 0.
 */
package com.lenovo.legc.protocolv3.timeline;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;

/**
 * A member of a group.
 */
public class PUserFollowInfo implements IData {

	private PUser followUser;

	public PUser getFollowUser() {
		return followUser;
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
