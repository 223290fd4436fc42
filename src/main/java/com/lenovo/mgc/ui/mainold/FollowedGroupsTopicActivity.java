/*
 * Shows the topic list screen: onCreate builds an action bar with a working back button, the
 * all-topics title and the main logo, then places a FollowedGroupsTopicFragment as the screen's
 * content.
 */
package com.lenovo.mgc.ui.mainold;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class FollowedGroupsTopicActivity extends MgcFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.all_topics_title));
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);
		
		FollowedGroupsTopicFragment fragment = new FollowedGroupsTopicFragment();
		setMgcContent(fragment);
	}
}
