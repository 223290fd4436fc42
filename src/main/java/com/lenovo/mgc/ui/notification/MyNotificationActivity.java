/*
 * Shows the user's personal notifications: onCreate gives the screen an action bar titled from the
 * my-notification string resource, then fills its content area with a new MyNotificationFragment.
 */
package com.lenovo.mgc.ui.notification;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class MyNotificationActivity extends MgcFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActionBar baseActionBar = new BaseActionBar();
        baseActionBar.setActionBarTitle(getString(R.string.my_notification_title));
        setMgcActionBar(baseActionBar);
        setMgcContent(new MyNotificationFragment());
    }
}
