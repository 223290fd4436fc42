package com.lenovo.legc.protocolv4.resource;

import com.lenovo.legc.protocolv3.user.PUser;

import java.util.ArrayList;
import java.util.List;

/**
 * What people did with a resource: replies and thanks.
 */
public class PResourceExtraInfo {

	private long replyCount;
	private List<PUser> thankList = new ArrayList<PUser>();

	public long getReplyCount() {
		return replyCount;
	}

	public List<PUser> getThankList() {
		return thankList;
	}
}
