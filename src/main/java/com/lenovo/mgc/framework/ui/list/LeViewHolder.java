package com.lenovo.mgc.framework.ui.list;

import android.content.Context;
import android.view.View;

import com.lenovo.mgc.events.EventManager;

/**
 * Binds one row of a menu list. The adapter gives every holder its list's event bus and its
 * position; a holder that posts keeps them.
 */
public abstract class LeViewHolder {

	private Context context;

	public abstract void onCreate(View view);

	public abstract void updateView(RawData rawData);

	/** Draws the row again from its data. */
	public void refresh() {
	}

	public void setCurrEventManager(EventManager eventManager) {
	}

	public void setItemPostion(int position) {
	}

	public Context getContext() {
		return context;
	}

	void setContext(Context context) {
		this.context = context;
	}
}
