/*
 * Shows system notifications: onCreate sets an action bar titled from the system-notification
 * string resource and puts a new SysNotificationFragment in the content area.
 */
package com.lenovo.mgc.ui.notification;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class SysNotificationActivity extends MgcFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActionBar baseActionBar = new BaseActionBar();
        baseActionBar.setActionBarTitle(getString(R.string.sys_notification_title));
        setMgcActionBar(baseActionBar);
        setMgcContent(new SysNotificationFragment());
    }
}
