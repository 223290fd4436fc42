/*
 * Hosts an announcement detail screen. On creation it installs an AnnouncementDetailActionBar with
 * back button, title and logo. It then sets a new AnnouncementDetailFragment as content and keeps
 * a reference that the action bar reads through getContent when sharing. Results for request code
 * 301 are passed on to the fragment registered under the "content" tag.
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementDetailActivity extends MgcFragmentActivity {

    private AnnouncementDetailFragment detailFragment;
    private String urlFor3G;
    public static final Map<String, String> shareImage = new HashMap<String, String>();
    private String filePath;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnnouncementDetailActionBar actionBar = new AnnouncementDetailActionBar();
        actionBar.setBackClickEnabled(true);
        actionBar.setShowBackEnabled(true);
        actionBar.setShowTitleNameEnabled(true);
        actionBar.setActionBarTitle(getString(R.string.detail));
        actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
        this.setMgcActionBar(actionBar);
        detailFragment = new AnnouncementDetailFragment();
        setMgcContent(detailFragment);
        // Reads the same reference-type extra that the action bar uses to decide whether to show
        // sharing.
        urlFor3G = getIntent().getStringExtra(ConstantUtils.REF_TYPE_KEY);
        updateFragment();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 301 is forwarded; any other result stops at the superclass handling.
        if (requestCode == 301) {
            AnnouncementDetailFragment topicDetailFragment = (AnnouncementDetailFragment) getSupportFragmentManager()
                    .findFragmentByTag("content");

            // If no fragment carries the "content" tag, the result is silently dropped.
            if (topicDetailFragment != null) {
                topicDetailFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns the fragment created in onCreate, or null if called before onCreate has run.
     */
    public AnnouncementDetailFragment getContent() {
        return detailFragment;
    }

}
