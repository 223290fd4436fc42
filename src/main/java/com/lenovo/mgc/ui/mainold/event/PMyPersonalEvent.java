/*
 * Event that carries a PUserSimpleProfile payload next to the protocol command and index handed to
 * MainEvent.
 */
package com.lenovo.mgc.ui.mainold.event;

import com.lenovo.legc.protocolv4.user.PUserSimpleProfile;
import com.lenovo.mgc.events.MainEvent;

public class PMyPersonalEvent extends MainEvent {

	/** data:下发数据包实体,更新后数据
	 */
	private PUserSimpleProfile data;
	
	public PMyPersonalEvent(String protoCmd, long idx, PUserSimpleProfile data) {
		super(protoCmd, idx);
		this.data = data;
	}

	public PUserSimpleProfile getPUserProfileData(){
		return this.data;
	}
	
}
