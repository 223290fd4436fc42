package com.lenovo.mgc.ui.detail.items;

import com.lenovo.legc.protocolv3.IData;

/**
 * The row that loads the earlier comments.
 */
public class LoadBeforeFlag implements IData {

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return 0;
	}
}
