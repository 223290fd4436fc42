/*
 * Shows the group list for one user in an action-bar screen and reports back whether that list
 * changed. The action-bar title is chosen from the intent's "userId" and "from_at_page" extras.
 * Setup then hands the at-page flag to a MyGroupsFragment. Both back paths read the fragment's
 * isChanged() and finish with result 411.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovonc.mgc.R;

public class MyGroupsActivity extends MgcFragmentActivity implements
		BaseActionBar.BackOnClickListener {

	/**
	 * Read once in onCreate from the "from_at_page" extra. When true, the title check against the
	 * logged-in user is skipped.
	 */
	private boolean isFromAtPage = false;
	private MyGroupsFragment myGroupsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setBackOnClickListener(this);

		// Defaults to 0 when the extra is absent, so it then counts as the current user only if
		// the login id is also 0.
		long userId = getIntent().getLongExtra("userId", 0);
		isFromAtPage = getIntent().getBooleanExtra("from_at_page", false);
		if (!isFromAtPage) {
			long currUserId = MgcContextProxy.getLegcContext(this)
					.getLoginUserId();
			if (userId == currUserId) {
				actionBar.setActionBarTitle(getString(R.string.my_groups));
			} else {
				actionBar.setActionBarTitle("他加入的群组");
			}
		} else {
			actionBar.setActionBarTitle("选择群组");
		}

		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);
		myGroupsFragment = new MyGroupsFragment();
		// Set before setMgcContent so that the fragment's item clicks already see the flag when
		// the list appears.
		myGroupsFragment.setFromAtPage(isFromAtPage);
		setMgcContent(myGroupsFragment);
		updateFragment();
	}

	/**
	 * The action-bar back button and the hardware Back key both build the same result.
	 */
	@Override
	public void onBackClick() {
		Intent intent = new Intent();
		intent.putExtra("IS_CHANGED",
				myGroupsFragment.isChanged());
		setResult(411, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("IS_CHANGED",
				myGroupsFragment.isChanged());
		setResult(411, intent);
		finish();
	}
}
