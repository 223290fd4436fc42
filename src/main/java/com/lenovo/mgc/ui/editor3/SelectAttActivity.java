package com.lenovo.mgc.ui.editor3;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * The device's files, one of which is attached to a topic; it answers 205 with "ATT_RETURN_KEY".
 */
public class SelectAttActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.select_att));
		setMgcActionBar(actionBar);
		setMgcContent(new AttMenuContent(null));
		updateFragment();
	}
}
