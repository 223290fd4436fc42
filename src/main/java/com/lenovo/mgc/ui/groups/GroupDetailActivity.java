/*
 * Screen for one group's details. onCreate installs a GroupDetailActionBar titled from a string
 * resource and a GroupDetailFragment as content. getGroup returns the PGroup passed in the intent
 * under the "group" extra.
 */
package com.lenovo.mgc.ui.groups;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

import java.io.Serializable;

public class GroupDetailActivity extends MgcFragmentActivity {
	
	private PGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GroupDetailActionBar groupDetailActionBar = new GroupDetailActionBar();
		
		String useforum = getString(R.string.group_detail_title);
		
		groupDetailActionBar.setActionBarTitle(useforum);

		
		setMgcActionBar(groupDetailActionBar);
		
		GroupDetailFragment groupDetailFragment = new GroupDetailFragment();
		
		setMgcContent(groupDetailFragment);
		
	}
	
	public PGroup getGroup() {
		
		// The group is read from the intent once and then cached. If the extra is absent or is not
		// a PGroup, null is returned and the intent is read again on the next call.
		if(group == null) {
			Intent intent = getIntent();
			Serializable ser = intent.getSerializableExtra("group");
			if(ser != null && ser instanceof PGroup) {
				group = (PGroup)ser;
			}
		}
		return group;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	

}
