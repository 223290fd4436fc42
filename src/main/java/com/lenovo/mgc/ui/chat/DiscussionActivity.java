/*
 * Hosts MainDisFragment under an action bar with a back button and the discussions title; the bar
 * and the content are set first, and updateFragment is called last to show them.
 */
package com.lenovo.mgc.ui.chat;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.ui.mainold.MainDisFragment;
import com.lenovonc.mgc.R;

/**
 * The discussions, as a screen of their own.
 */
public class DiscussionActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.main_tab_dis));
		setMgcActionBar(actionBar);
		setMgcContent(new MainDisFragment());
		updateFragment();
	}
}
