package com.lenovo.legc.protocolv3.topic;

import com.lenovo.legc.protocolv3.IData;

/**
 * The answer about a topic that no longer exists.
 */
public class TopicInexistence implements IData {

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return 0;
	}
}
