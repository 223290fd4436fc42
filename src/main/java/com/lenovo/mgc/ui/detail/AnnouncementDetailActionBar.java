/*
 * Builds the detail screen's action bar and shows a share button for three reference types read
 * from the hosting activity's intent. Tapping the button asks the hosting
 * AnnouncementDetailActivity for its content fragment's data. By that data's runtime type
 * (announcement, system notification or resource), it fills an intent for ShareActivity with an
 * external page URL, a title and a group name. The "flag" extra is false for the first two kinds
 * and true for resources. Nothing starts when the host is another activity type or the data
 * matches none of the three kinds.
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.ui.share.ShareActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

public class AnnouncementDetailActionBar extends BaseActionBar {

    /**
     * Looked up and wired only when the reference type matches; otherwise it stays null and the
     * button keeps whatever visibility the layout gives it.
     */
    private RelativeLayout shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mgc_actionbar_detail, null);

        // This is the same extra the activity reads, and it alone decides whether sharing is
        // offered on this screen.
        String toRefType = getActivity().getIntent().getStringExtra(
                ConstantUtils.REF_TYPE_KEY);

        // Only these three paths offer sharing; any other value leaves the share button untouched
        // and without a listener.
        if (toRefType.equals("/legc3/product/getAnnoucementDetail") ||
                toRefType.equals("/hunter/notification/getSysNotifyDetail") ||
                toRefType.equals("/legc3/notification/getResourceDetail")) {
            shareButton = (RelativeLayout) findViewById(view, R.id.share);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built up front but started only inside a matching branch, so an unmatched
                    // data type opens no screen.
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    FragmentActivity fa = getActivity();
                    if (fa instanceof AnnouncementDetailActivity) {
                        // Read from the content fragment at click time, so the shared fields
                        // reflect whatever data the fragment holds at that moment.
                        IData IDATA = ((AnnouncementDetailActivity)fa).getContent().getIData();
                        if (IDATA instanceof PAnnouncement) { //公告消息分享，直接用URL分享
                            PAnnouncement announcement = (PAnnouncement)IDATA;
                            if (announcement != null) {
                                intent.putExtra("flag", false);
                                intent.putExtra(ShareActivity.SHARE_3G_URL, announcement.getExternalPageUrl());
                                intent.putExtra(ShareActivity.SHARE_TITLE, announcement.getTitle());
                                intent.putExtra(ShareActivity.GROUP_NAME, announcement.getGroupName());
                                getActivity().startActivity(intent);
                            }
                        }else if(IDATA instanceof PSystemNotify){ //系统消息分享，直接用URL分享
                            PSystemNotify notify = (PSystemNotify) IDATA;
                            if (notify != null) {
                                intent.putExtra("flag", false);
                                intent.putExtra(ShareActivity.SHARE_3G_URL, notify.getExternalPageUrl());
                                intent.putExtra(ShareActivity.SHARE_TITLE, notify.getTitle());
                                // System notifications supply no group name here, so a fixed name
                                // is sent in that slot instead.
                                intent.putExtra(ShareActivity.GROUP_NAME, "神机工场");
                                getActivity().startActivity(intent);
                            }
                        }
                        else if (IDATA instanceof PResource) {  //资源分享，用URL分享
                            PResource resourceInfo = (PResource) IDATA;
                            if (resourceInfo != null) {
                                intent.putExtra("flag", true);//flag 为true 说明是资源分享。否则是其它分享
                                intent.putExtra(ShareActivity.SHARE_3G_URL, resourceInfo.getExternalPageUrl());
                                // Resources send an empty title and put the app name in the group
                                // slot.
                                intent.putExtra(ShareActivity.SHARE_TITLE, "");
                                intent.putExtra(ShareActivity.GROUP_NAME, resourceInfo.getAppName());
                                getActivity().startActivity(intent);
                            }
                        }
                    }

                }
            });
        }

        return view;
    }
}
