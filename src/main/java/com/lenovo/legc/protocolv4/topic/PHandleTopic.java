/*
 * Records who handled a topic, when, and with which integer tag, wrapping the PTopic and PUser
 * involved. getSortId orders records by handleTime.
 */
package com.lenovo.legc.protocolv4.topic;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;

/**
 * How the team handled a topic: by whom, when and with which outcome.
 */
public class PHandleTopic implements IData {

	private PTopic topic;
	private PUser pUser;
	private int tag;
	private long handleTime;

	public PTopic getTopic() {
		return topic;
	}

	public PUser getpUser() {
		return pUser;
	}

	public int getTag() {
		return tag;
	}

	public long getHandleTime() {
		return handleTime;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// The long handle time is autoboxed, so the latest handling sorts highest in ascending
		// order.
		return handleTime;
	}
}
