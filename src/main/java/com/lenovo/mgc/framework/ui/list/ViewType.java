package com.lenovo.mgc.framework.ui.list;

/**
 * How a menu list shows one kind of item: its row layout and row holder.
 */
public class ViewType {

	private final int id;
	private final String name;
	private final int layoutResId;
	private final Class<? extends LeViewHolder> holderClass;

	public ViewType(int id, String name, int layoutResId, Class<? extends LeViewHolder> holderClass) {
		this.id = id;
		this.name = name;
		this.layoutResId = layoutResId;
		this.holderClass = holderClass;
	}

	int getLayoutResId() {
		return layoutResId;
	}

	Class<? extends LeViewHolder> getHolderClass() {
		return holderClass;
	}
}
