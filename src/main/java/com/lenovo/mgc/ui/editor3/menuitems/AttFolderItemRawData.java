/*
 * Immutable row data for a folder entry of the attachment menu; the folder is fixed at
 * construction.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import com.lenovo.mgc.framework.ui.list.RawData;

import java.io.File;

/**
 * A folder of the attachment menu.
 */
public class AttFolderItemRawData implements RawData {

	private File folder;

	public AttFolderItemRawData(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}
}
