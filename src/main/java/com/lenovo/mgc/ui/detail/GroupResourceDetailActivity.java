/*
 * Hosts the group resource detail screen, with a DetailActionBar over a
 * GroupResourceDetailFragment, and forwards request-301 results to that fragment. No back listener
 * is set on the bar, unlike DetailActivity, so no status result is returned to the caller.
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class GroupResourceDetailActivity extends MgcFragmentActivity {

	private GroupResourceDetailFragment groupResourceDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DetailActionBar actionBar = new DetailActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.detail));
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);

		groupResourceDetailFragment = new GroupResourceDetailFragment();
		setMgcContent(groupResourceDetailFragment);
		updateFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 301) {
			// The fragment is found by the tag "content" and is used without a null check.
			GroupResourceDetailFragment fragment = (GroupResourceDetailFragment) getSupportFragmentManager().findFragmentByTag("content");
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * DetailActionBar's share handler calls this to get the displayed item.
	 */
	public GroupResourceDetailFragment getContent() {
		return groupResourceDetailFragment;
	}

}
