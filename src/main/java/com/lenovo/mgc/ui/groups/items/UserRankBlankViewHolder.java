/*
 * Holder whose create and bind steps do nothing, so its layout is shown unchanged for every item.
 */
package com.lenovo.mgc.ui.groups.items;

import android.view.View;

import com.lenovo.mgc.base.adapter.params.ViewHolder;

public class UserRankBlankViewHolder extends ViewHolder {

	@Override
	public void onCreate(View view) {
		
	}

	@Override
	public void updateView(Object iData) {
		
	}

}
