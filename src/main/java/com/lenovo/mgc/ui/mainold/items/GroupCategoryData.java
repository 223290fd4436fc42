/*
 * List item data holding a list of PGroupClazz categories, reporting its class name and a fixed
 * sort id.
 */
package com.lenovo.mgc.ui.mainold.items;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.group.PGroupClazz;

import java.util.List;

public class GroupCategoryData implements IData {

	private List<PGroupClazz> pGroupClazzes;

	/**
	 * Gives the runtime class name, so a subclass would report its own name.
	 */
	private String className = getClass().getName();

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public Number getSortId() {
		// Always 0, so every instance sorts equally.
		return 0;
	}

	public List<PGroupClazz> getpGroupClazzes() {
		return pGroupClazzes;
	}

	public void setpGroupClazzes(List<PGroupClazz> pGroupClazzes) {
		this.pGroupClazzes = pGroupClazzes;
	}

}
