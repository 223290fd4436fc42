/*
 * Hosts GroupHisVersionFragment under an action bar titled with the download_version string. The
 * PGroup is read lazily from the intent's "group" serializable extra and then cached.
 */
package com.lenovo.mgc.ui.versionpublish;

import android.os.Bundle;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class GroupHisVersionActivity extends MgcFragmentActivity{
	private PGroup group = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGroup();
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setActionBarTitle(getString(R.string.donwload_version));
		setMgcActionBar(actionBar);
		
		GroupHisVersionFragment versionPublishFragment = new GroupHisVersionFragment();
		setMgcContent(versionPublishFragment);
	}	
	public PGroup getGroup() {
		// The value is cached only once it is non-null, so a missing extra is read again from the
		// intent on every call.
		if (group == null) {
			group = (PGroup) getIntent().getSerializableExtra("group");
		}
		return group;
	}
}
