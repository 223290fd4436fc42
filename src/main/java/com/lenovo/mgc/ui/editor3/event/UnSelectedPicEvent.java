/*
 * Like the selection event but with no flag: it carries only the picture's grid position and row
 * data, both set through setters and 0 or null until then.
 */
package com.lenovo.mgc.ui.editor3.event;

import com.lenovo.mgc.ui.editor3.menuitems.ImageSelectorItemRawData;

/**
 * A picture of the album grid was unselected.
 */
public class UnSelectedPicEvent {

	private int position;
	private ImageSelectorItemRawData rawData;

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
