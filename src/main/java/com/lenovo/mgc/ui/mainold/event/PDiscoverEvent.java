/*
 * Event that carries a PDiscover payload next to the protocol command and index handed to
 * MainEvent.
 */
package com.lenovo.mgc.ui.mainold.event;

import com.lenovo.legc.protocolv3.discover.PDiscover;
import com.lenovo.mgc.events.MainEvent;

public class PDiscoverEvent extends MainEvent {

	/** data:下发数据包实体,更新后数据
	 */
	private PDiscover data;
	
	public PDiscoverEvent(String protoCmd, long idx, PDiscover data) {
		super(protoCmd, idx);
		this.data = data;
	}

	public PDiscover getPDiscoverData(){
		return this.data;
	}
	
}
