/*
 * Push message that carries any IData payload, returned by getBody.
 */
package com.lenovo.legc.protocolv4.push;

import com.lenovo.legc.protocolv3.IData;

/**
 * A pushed item.
 */
public class SimplePushObject extends PushObject {

	private IData body;

	public IData getBody() {
		return body;
	}
}
