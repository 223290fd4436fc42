/*
 * Builds the about screen by registering an action bar with back button, title and logo, plus one
 * content fragment, on the base activity. Both are set before updateFragment is called.
 */
package com.lenovo.mgc.ui.about;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class AboutActivity extends MgcFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActionBar actionBar = new BaseActionBar();
        actionBar.setBackClickEnabled(true);
        actionBar.setShowBackEnabled(true);
        actionBar.setShowTitleNameEnabled(true);
        // The title reuses the settings string, not a dedicated about string.
        actionBar.setActionBarTitle(getString(R.string.settings));
        actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
        setMgcActionBar(actionBar);

        FragmentAboutContent aboutFragment = new FragmentAboutContent();
        setMgcContent(aboutFragment);

        updateFragment();
    }

}
