/*
 * Data item with no content that reports its own runtime class name and a null sort id.
 */
package com.lenovo.mgc.ui.groups.items;

import com.lenovo.legc.protocolv3.IData;

public class UserRankBlank implements IData{
	
	private String className = getClass().getName() ;

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public Number getSortId() {
		return null;
	}

}
