/*
 * Placeholder row holder that finds no views and binds no data.
 */
package com.lenovo.mgc.ui.mainold.items;

import android.view.View;

import com.lenovo.mgc.base.adapter.params.ViewHolder;

public class RecommendEmptyViewHolder extends ViewHolder{

	@Override
	public void onCreate(View view) {
		
	}

	@Override
	public void updateView(Object iData) {
	}

}
