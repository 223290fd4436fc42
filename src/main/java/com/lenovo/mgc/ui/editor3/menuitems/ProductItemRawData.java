/*
 * Immutable row data for one entry of the group menu, holding the group given at construction.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.framework.ui.list.RawData;

/**
 * A group of the group menu.
 */
public class ProductItemRawData implements RawData {

	private PGroup group;

	public ProductItemRawData(PGroup group) {
		this.group = group;
	}

	public PGroup getGroup() {
		return group;
	}
}
