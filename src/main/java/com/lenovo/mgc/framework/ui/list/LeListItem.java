package com.lenovo.mgc.framework.ui.list;

/**
 * One item of a menu list: its id, its kind (a ViewTypes id) and its data.
 */
public class LeListItem {

	private final Object id;
	private final int viewTypeId;
	private final RawData rawData;

	public LeListItem(Object id, int viewTypeId, RawData rawData) {
		this.id = id;
		this.viewTypeId = viewTypeId;
		this.rawData = rawData;
	}

	public int getViewTypeId() {
		return viewTypeId;
	}

	public RawData getRawData() {
		return rawData;
	}
}
