/*
 * Builds an action bar with its back and title options enabled and the thank-members title, then
 * sets ResourceThankMemberFragment as the content. updateFragment is called last, after both are
 * in place.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

/**
 * The users who thanked for a release: the JSON list of the extra ConstantUtils.CALLITEMPARAMKEY_1.
 */
public class ResourceThankMemberActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.thank_members));
		setMgcActionBar(actionBar);
		setMgcContent(new ResourceThankMemberFragment());
		updateFragment();
	}
}
