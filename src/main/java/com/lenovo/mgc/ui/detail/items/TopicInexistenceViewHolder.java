package com.lenovo.mgc.ui.detail.items;

import android.view.View;

import com.lenovo.mgc.base.adapter.params.ViewHolder;

/**
 * The row that says the topic no longer exists; its layout holds the words.
 */
public class TopicInexistenceViewHolder extends ViewHolder {

	@Override
	public void onCreate(View itemView) {
	}

	@Override
	public void updateView(Object item) {
	}
}
