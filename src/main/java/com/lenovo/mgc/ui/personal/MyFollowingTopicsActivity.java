/*
 * Builds the screen on create: an action bar with a working back button, the title and the main
 * logo, then MyFollowingTopicsFragment as content, with updateFragment called only after both are
 * set. Every call to finish, including the one the default Back makes, attaches the result before
 * the activity closes.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * The topics that the user follows. It answers 407 with "IS_CHANGED", so that the caller counts
 * them again.
 */
public class MyFollowingTopicsActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.my_following_topics));
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);
		setMgcContent(new MyFollowingTopicsFragment());
		updateFragment();
	}

	@Override
	public void finish() {
		// setResult has to come before super.finish(), or the result would not reach the caller.
		setResult(407, new Intent().putExtra("IS_CHANGED", true));
		super.finish();
	}
}
