/*
 * Mutable carrier filled through setters: a selection flag, the picture's grid position and its
 * row data. All three stay false, 0 and null until set.
 */
package com.lenovo.mgc.ui.editor3.event;

import com.lenovo.mgc.ui.editor3.menuitems.ImageSelectorItemRawData;

/**
 * A picture of the album grid was selected.
 */
public class SelectedPicEvent {

	private boolean selected;
	/**
	 * Index in the album grid; 0 is both the first cell and the unset default.
	 */
	private int position;
	private ImageSelectorItemRawData rawData;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ImageSelectorItemRawData getRawData() {
		return rawData;
	}

	public void setRawData(ImageSelectorItemRawData rawData) {
		this.rawData = rawData;
	}
}
