package com.lenovo.mgc.base.adapter.params;

/**
 * How a list shows one class of items: its view type, row layout and row holder.
 */
public class ViewTypeMapping {

	private final int viewType;
	private final int layoutResId;
	private final Class<? extends ViewHolder> holderClass;

	public ViewTypeMapping(int viewType, int layoutResId, Class<? extends ViewHolder> holderClass) {
		this.viewType = viewType;
		this.layoutResId = layoutResId;
		this.holderClass = holderClass;
	}

	public int getViewType() {
		return viewType;
	}

	public int getLayoutResId() {
		return layoutResId;
	}

	public Class<? extends ViewHolder> getHolderClass() {
		return holderClass;
	}
}
