package com.lenovo.legc.protocolv3.like;

import com.lenovo.legc.protocolv3.IData;

/**
 * The like state of an item after a like or unlike.
 */
public class PLike implements IData {

	private Long refId;
	private boolean like;

	public Long getRefId() {
		return refId;
	}

	public boolean isLike() {
		return like;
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
