/*
 * Hosts the settings screen, giving it an action bar with back navigation, the settings title and
 * the main logo, with a FragmentSetting as its content.
 */
package com.lenovo.mgc.ui.setting;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class SettingActivity extends MgcFragmentActivity{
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
        
        // The fragment is created anew on each onCreate, recreation included, and set as content
        // before updateFragment runs.
        FragmentSetting settingFragment = new FragmentSetting();
        setMgcContent(settingFragment);
        updateFragment();
    }

}
