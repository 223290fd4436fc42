/*
 * Opens a screen that shows VersionPublishFragment as its content, under an action bar whose title
 * is taken from the version_publish_title_bar string resource.
 */
package com.lenovo.mgc.ui.versionpublish;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class VersionPublishActivity extends MgcFragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseActionBar baseActionBar = new BaseActionBar();
		baseActionBar.setActionBarTitle(getString(R.string.version_publish_title_bar));
		setMgcActionBar(baseActionBar);

		VersionPublishFragment versionPublishFragment = new VersionPublishFragment();
		setMgcContent(versionPublishFragment);

	}
}
