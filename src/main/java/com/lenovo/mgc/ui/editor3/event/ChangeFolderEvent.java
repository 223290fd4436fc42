package com.lenovo.mgc.ui.editor3.event;

import java.io.File;

/**
 * The attachment menu goes into another folder.
 */
public class ChangeFolderEvent {

	private File folder;

	public ChangeFolderEvent(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}
}
