/*
 * Holds one push result, a status value and its home message; the constructor sets only those two
 * and leaves simplePushObject null.
 */
package com.lenovo.mgc.framework.controller.push;

import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.push.SimplePushObject;

public class PushModel {
	public int currDelStatus;
	public PHomeMessage pHomeMessage;
	public SimplePushObject simplePushObject;
	public PushModel(int currDelStatus, PHomeMessage pHomeMessage) {
		this.currDelStatus = currDelStatus;
		this.pHomeMessage = pHomeMessage;
	}
}
