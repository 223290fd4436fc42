/*
 * Hosts the help screen: onCreate sets up an action bar with back navigation, the settings title
 * and the main logo, then shows a FragmentHelpContent.
 */
package com.lenovo.mgc.ui.setting;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class HelpActivity extends MgcFragmentActivity{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        BaseActionBar actionBar = new BaseActionBar();
        actionBar.setBackClickEnabled(true);
        actionBar.setShowBackEnabled(true);
        actionBar.setShowTitleNameEnabled(true);
        actionBar.setActionBarTitle(getString(R.string.settings));
        actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
        setMgcActionBar(actionBar);
        
        // A new help fragment is built on each onCreate and handed to setMgcContent before
        // updateFragment is called.
        FragmentHelpContent helpFragment = new FragmentHelpContent();
        setMgcContent(helpFragment);
        updateFragment();
    }
}
