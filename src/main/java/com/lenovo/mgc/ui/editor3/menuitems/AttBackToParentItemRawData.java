package com.lenovo.mgc.ui.editor3.menuitems;

import com.lenovo.mgc.framework.ui.list.RawData;

import java.io.File;

/**
 * The row of the attachment menu that goes up a folder.
 */
public class AttBackToParentItemRawData implements RawData {

	private File parent;

	public File getParent() {
		return parent;
	}

	public void setParent(File parent) {
		this.parent = parent;
	}
}
