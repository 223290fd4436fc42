/*
 * Marker list data for an empty recommendation entry with a fixed sort id of 0.
 */
package com.lenovo.mgc.ui.mainold.items;

import com.lenovo.legc.protocolv3.IData;

public class RecommendGroupEmpty implements IData{
	private String className = getClass().getName();
	
	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public Number getSortId() {
		return 0;
	}
	
}
