/*
 * Shows the users who follow a topic. It parses the "follow_topic_users" extra into a list, titles
 * the bar with the follower count, and passes the same list to FollowTopicUsersFragment for
 * display.
 */
package com.lenovo.mgc.ui.detail;

import android.os.Bundle;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

import java.util.List;

public class FollowTopicUsersActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String usersString = getIntent().getStringExtra("follow_topic_users");
		
		List<IData> users = null;
		try {
			// A missing or unparseable extra leaves users null. The title then has no count and
			// the fragment shows an empty list.
			users = DataHelper.fromDataList(usersString);
		} catch (DataDeserializeException e) {
		}
		
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		if(users != null){
			// For example, 12 parsed users give the title "12人关注" (12 followers).
			actionBar.setActionBarTitle(users.size()+"人关注");
		}
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);
		FollowTopicUsersFragment fragment = new FollowTopicUsersFragment();
		fragment.setFollowUsers(users);
		setMgcContent(fragment);
		updateFragment();
	}

}
