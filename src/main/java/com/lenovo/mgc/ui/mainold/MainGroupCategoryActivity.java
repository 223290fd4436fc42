/*
 * Shows MainGroupCategoryFragment under an action bar with a back button, a fixed title and the
 * main logo.
 */
package com.lenovo.mgc.ui.mainold;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class MainGroupCategoryActivity extends MgcFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Back click and the back icon are both enabled, so the bar offers a way back from this
        // screen.
        BaseActionBar actionBar = new BaseActionBar();
        actionBar.setBackClickEnabled(true);
        actionBar.setShowBackEnabled(true);
        actionBar.setShowTitleNameEnabled(true);
		actionBar.setActionBarTitle("推荐");
		actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
		
		setMgcActionBar(actionBar);
		
        MainGroupCategoryFragment fragment = new MainGroupCategoryFragment();
        setMgcContent(fragment);
	}

}
