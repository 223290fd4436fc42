/*
 * Binds a PK9GroupTop item to an announcement row, showing the announcement title and an
 * unread-message badge. Tapping the row clears the badge and opens AnnouncementActivity. onCreate
 * must run before updateView because it looks up the views and registers the click listener, and
 * onClick reads the pk9GroupTop that updateView stored.
 */
package com.lenovo.mgc.ui.main.items;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv4.group.PK9GroupTop;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.ui.announcement.AnnouncementActivity;
import com.lenovonc.mgc.R;

public class MainAnnouncementViewHolder extends ViewHolder implements View.OnClickListener {

    private TextView announcementTitle;
    private LinearLayout announcementRoot;
    private TextView msgCount;
    private PK9GroupTop pk9GroupTop;
    @Override
    public void onCreate(View view) {
        announcementTitle = (TextView) findViewById(view, R.id.announcement_title);
        announcementRoot = (LinearLayout) findViewById(view, R.id.announcement_root);
        msgCount = (TextView) findViewById(view, R.id.msg_count);
        announcementRoot.setOnClickListener(this);
    }

    @Override
    public void updateView(Object iData) {
        if (iData instanceof PK9GroupTop) {
            pk9GroupTop = (PK9GroupTop) iData;
            fillData();
        }
    }

    private void fillData() {
        PAnnouncement announcement = pk9GroupTop.getAnnouncement();
        // Without an announcement the title is left untouched, so it keeps any text set by an
        // earlier bind.
        if (announcement != null) {
            announcementTitle.setText(announcement.getTitle());
        }
        // The badge is hidden first so that a row reused with a zero count does not keep an old
        // badge.
        msgCount.setVisibility(View.GONE);
        if (pk9GroupTop.getAnnMsgCount() > 0) {
            msgCount.setVisibility(View.VISIBLE);
            String s = "";
            // Counts above 99 are capped in the badge, so 150 shows "99+" and 42 shows "42".
            if (pk9GroupTop.getAnnMsgCount() > 99) {
                s = "99+";
            } else {
                s = String.valueOf(pk9GroupTop.getAnnMsgCount());
            }
            msgCount.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        // The count is reset on the shared data object, so a later updateView with the same object
        // keeps the badge hidden.
        pk9GroupTop.setAnnMsgCount(0);
        msgCount.setText("");
        msgCount.setVisibility(View.GONE);
        Intent groupAnnIntent = new Intent(context, AnnouncementActivity.class);
        context.startActivity(groupAnnIntent);
    }
}
