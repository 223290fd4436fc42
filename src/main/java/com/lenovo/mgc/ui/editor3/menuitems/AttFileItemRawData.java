/*
 * Row data for one file of the attachment menu: the file, a selected flag for whether it is
 * attached, and the editor controller the row can reach; all three are set through setters.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.ui.editor3.controller.EditorController;

import java.io.File;

/**
 * A file of the attachment menu, and whether it is on the topic.
 */
public class AttFileItemRawData implements RawData {

	private EditorController editorController;
	private File file;
	private boolean selected;

	public EditorController getEditorController() {
		return editorController;
	}

	public void setEditorController(EditorController editorController) {
		this.editorController = editorController;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
