/*
 * Hosts the announcement list fragment under an action bar titled with the trimmed
 * group-announcement string. Both exit paths, the action bar back button and the system back key,
 * first ask the fragment to send its clear-unread request and then finish the activity.
 */
package com.lenovo.mgc.ui.announcement;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class AnnouncementActivity extends MgcFragmentActivity implements
        com.lenovo.mgc.base.app.BaseActionBar.BackOnClickListener {
    private AnnouncementFragment groupAnnouncementFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActionBar baseActionBar = new BaseActionBar();
        String actionBarTitle = getString(R.string.group_announcement).trim();
        baseActionBar.setActionBarTitle(actionBarTitle);
        baseActionBar.setBackOnClickListener(this);
        setMgcActionBar(baseActionBar);

        groupAnnouncementFragment = new AnnouncementFragment();
        setMgcContent(groupAnnouncementFragment);
    }

    @Override
    public void onBackClick() {
        groupAnnouncementFragment.clearUnreadAnnouncement();
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this replaces the default back handling with the same
        // clear-then-finish as the action bar button.
        groupAnnouncementFragment.clearUnreadAnnouncement();
        finish();
    }

}
