/*
 * Screen that lists a group's announcements: onCreate reads the group id, sets an action bar
 * titled from a string resource, and installs a GroupAnnouncementFragment, which reads the id back
 * through getGroupId.
 */
package com.lenovo.mgc.ui.groups;

import android.content.Intent;
import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

public class GroupAnnouncementActivity extends MgcFragmentActivity {
	
	private long groupId = 0l;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getGroupId();
		
		BaseActionBar baseActionBar = new BaseActionBar();		
		String useforum = getString(R.string.group_announcement).trim();
		baseActionBar.setActionBarTitle(useforum);		
		setMgcActionBar(baseActionBar);
		
		
		GroupAnnouncementFragment f = new GroupAnnouncementFragment();
		setMgcContent(f);
		
	}
	
	public long getGroupId(){
		// A value of 0 means the id has not been read yet. If the extra is missing, the id stays 0
		// and the intent is read again on the next call.
		if(groupId==0){
			Intent i = getIntent();
			groupId = i.getLongExtra(ConstantUtils.GROUP_ID_KEY, 0);
		}
		return groupId;
	}

}
