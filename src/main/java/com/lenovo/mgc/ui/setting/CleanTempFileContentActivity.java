/*
 * Hosts the temporary-file cleanup screen: onCreate gives it an action bar with back navigation,
 * the settings title and the main logo, then installs a FragmentCleanTmpFileContent as its
 * content.
 */
package com.lenovo.mgc.ui.setting;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class CleanTempFileContentActivity extends MgcFragmentActivity{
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
        
        // A fresh fragment is built on each onCreate, recreation included, and passed to
        // setMgcContent before updateFragment is called.
        FragmentCleanTmpFileContent cleanTmpFileFragment = new FragmentCleanTmpFileContent();
        setMgcContent(cleanTmpFileFragment);
        updateFragment();
    }
}
