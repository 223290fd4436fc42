/*
 * Row data for one album-grid cell: the image file, a picked flag, a deleted flag, and an editor
 * controller that is only set from outside. Both flags are false until set.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.ui.editor3.controller.EditorController;

import java.io.File;

/**
 * A picture of the album grid, and whether it is picked.
 */
public class ImageSelectorItemRawData implements RawData {

	private File image;
	private boolean selected;
	/**
	 * Kept apart from selected, so a cell can carry both states at once.
	 */
	private boolean deleted;
	private EditorController controller;

	public File getImage() {
		return image;
	}

	public void setImage(File image) {
		this.image = image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setController(EditorController controller) {
		this.controller = controller;
	}
}
