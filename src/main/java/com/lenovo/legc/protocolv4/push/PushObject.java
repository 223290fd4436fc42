package com.lenovo.legc.protocolv4.push;

import com.lenovo.legc.protocolv3.IData;

/**
 * A message pushed to the app; its type tells which kind.
 */
public class PushObject implements IData {

	private int type;

	public int getType() {
		return type;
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
