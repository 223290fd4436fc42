/*
 * Sets up a profile screen: an action bar with back, the personal-detail title and the main logo,
 * then a PersonalDetailFragment as content, with updateFragment called only after both are set.
 */
package com.lenovo.mgc.ui.personal;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * A user's profile page: the user of the long extra "userId".
 */
public class PersonalDetailActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.personal_detail));
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);
		setMgcContent(new PersonalDetailFragment());
		updateFragment();
	}
}
