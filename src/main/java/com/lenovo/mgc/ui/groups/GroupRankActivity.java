/*
 * Opens a screen whose action bar has a back button and takes its title from group_billborad. The
 * screen hosts a new GroupRankFragment as its content. updateFragment runs after both the action
 * bar and the content are set.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class GroupRankActivity extends MgcFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.group_billborad));
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);
		GroupRankFragment groupRankFragment = new GroupRankFragment();
		setMgcContent(groupRankFragment);
		updateFragment();
	}
}
