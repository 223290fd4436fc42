package com.lenovo.mgc.ui.groups;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

/**
 * The members of a group: the group of the long extra "groupId", the kind of list of the int
 * extra "type".
 */
public class GroupMemberActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle(getString(R.string.group_member));
		setMgcActionBar(actionBar);
		setMgcContent(new GroupMemberFragment());
		updateFragment();
	}

	public long getGroupId() {
		return getIntent().getLongExtra(ConstantUtils.GROUP_ID_KEY, 0);
	}

	public int getType() {
		return getIntent().getIntExtra("type", 0);
	}
}
