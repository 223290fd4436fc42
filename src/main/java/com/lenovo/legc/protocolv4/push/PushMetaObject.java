package com.lenovo.legc.protocolv4.push;

import java.util.ArrayList;
import java.util.List;

/**
 * A pushed change of the topics that this device subscribes to; mode 1 gives the full list.
 */
public class PushMetaObject extends PushObject {

	private int mode;
	private List<String> subscriptions = new ArrayList<String>();
	private List<String> unsubscriptions = new ArrayList<String>();

	public int getMode() {
		return mode;
	}

	public List<String> getSubscriptions() {
		return subscriptions;
	}

	public List<String> getUnsubscriptions() {
		return unsubscriptions;
	}
}
