package com.lenovo.legc.protocolv4.followtopic;

import com.lenovo.legc.protocolv3.IData;

/**
 * The follow state of a topic after a follow or unfollow.
 */
public class PFollowTopic implements IData {

	private Long refId;
	private boolean follow;

	public Long getRefId() {
		return refId;
	}

	public boolean isFollow() {
		return follow;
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
