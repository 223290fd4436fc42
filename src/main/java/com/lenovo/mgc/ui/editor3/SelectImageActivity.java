/*
 * Hosts ImageGridContent under an action bar with a back button and the select-image title,
 * setting the bar and the content before updateFragment shows them.
 */
package com.lenovo.mgc.ui.editor3;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * The album grid that pictures are picked from for a topic.
 */
public class SelectImageActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.select_image));
		setMgcActionBar(actionBar);
		setMgcContent(new ImageGridContent());
		updateFragment();
	}
}
