/*
 * Hosts a MyTopicsFragment under an action bar. The title is the my-topics string when the
 * "userId" extra equals the logged-in user. Otherwise it is the user_speak string formatted with
 * the "nickName" extra, which is read only in that case.
 */
package com.lenovo.mgc.ui.personal;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovonc.mgc.R;

public class MyTopicsActivity extends MgcFragmentActivity{
	
	private String nickName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseActionBar actionBar = new BaseActionBar();
		actionBar.setBackClickEnabled(true);
		actionBar.setShowBackEnabled(true);
		actionBar.setShowTitleNameEnabled(true);
		
		// A missing extra gives 0, which matches the current user only if the login id is also 0.
		long userId = getIntent().getLongExtra("userId", 0);
		long currUserId = MgcContextProxy.getLegcContext(this)
				.getLoginUserId();
		if (currUserId == userId) {
			actionBar.setActionBarTitle(getString(R.string.my_topics));
		} else {
			nickName = getIntent().getStringExtra("nickName");
			String nickNameTitle = getString(R.string.user_speak, nickName);
			actionBar.setActionBarTitle(nickNameTitle);
		}

		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		setMgcActionBar(actionBar);
		
		MyTopicsFragment myTopicsFragment=new MyTopicsFragment();
		setMgcContent(myTopicsFragment);
		updateFragment();
	}
}
