/*
 * Hosts a GroupTopicFragment under a GroupTopicActionBar for the group passed as the "group"
 * string extra. The action bar is titled with the group's name. The group is deserialized on first
 * use and cached. A Handler turns message 0 into a refresh with the "all" filter and message 1
 * into a refresh with "follow".
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.app.MgcFragmentActivity;

public class GroupTopicActivity extends MgcFragmentActivity {

	private Handler handler;
	private GroupTopicFragment groupFragment;
	private PGroup pGroup = null;
	private String groupJson = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Messages other than 0 and 1 are ignored, and both cases do nothing while groupFragment
		// is still null.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (groupFragment != null) {
						groupFragment.setFilter("all");
						groupFragment.onRefresh();
					}
					break;
				case 1:
					if (groupFragment != null) {
						groupFragment.setFilter("follow");
						groupFragment.onRefresh();
					}
					break;
				}
			};
		};
		// This parses and caches the group before its name is used as the title.
		getpGroup();
		GroupTopicActionBar groupActionBar = new GroupTopicActionBar();
		groupActionBar.setActionBarTitle(pGroup.getName());
		groupActionBar.setShowTitleNameEnabled(true);
		setMgcActionBar(groupActionBar);
		groupFragment = new GroupTopicFragment();
		setMgcContent(groupFragment);
	}
	
	/**
	 * On DataDeserializeException the trace is printed and null is returned; since pGroup stays
	 * null, the next call tries parsing again.
	 */
	public PGroup getpGroup() {
		try {
			if(pGroup==null){
				String groupJson = getGroupJson();
				pGroup = (PGroup)DataHelper.fromData(groupJson);
			}
		} catch (DataDeserializeException e) {
			e.printStackTrace();
		}
		return pGroup;
	}
	
	/**
	 * The extra is cached once read; if it is missing, null is returned and the intent is read
	 * again on the next call.
	 */
	public String getGroupJson(){
		if(groupJson==null){
			groupJson = getIntent().getStringExtra("group");
		}
		return groupJson;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
