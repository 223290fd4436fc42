package com.lenovo.legc.protocolv3.topic;

import com.lenovo.legc.protocolv3.IData;

import java.util.List;

/**
 * The block of the topics that the group likes most.
 */
public class PLikeTopic implements IData {

	private List<PTopic> pTopics;

	public List<PTopic> getpTopics() {
		return pTopics;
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
