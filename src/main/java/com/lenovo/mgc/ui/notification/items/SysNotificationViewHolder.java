/*
 * Binds one system notification row. updateView stores the item, and updateData fills in the
 * title, the first sender's nickname, the formatted time and the HTML content. Tapping the row
 * opens the system notification detail screen with the data's id, the notify key and the comment
 * id.
 */
package com.lenovo.mgc.ui.notification.items;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.notification.PNotification;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.List;

public class SysNotificationViewHolder extends ViewHolder implements
        View.OnClickListener {


    private TextView titleTv;

    private TextView nicknameTv;

    private TextView dateTv;

    private TextView contentTv;

    private LinearLayout systemNotificationRoot;

    private PNotification pNotification;

    @Override
    public void onCreate(View container) {
        titleTv = (TextView) findViewById(container, R.id.title_tv);
        nicknameTv = (TextView) findViewById(container, R.id.nickname_tv);
        dateTv = (TextView) findViewById(container, R.id.date_tv);
        contentTv = (TextView) findViewById(container, R.id.content_tv);
        systemNotificationRoot = (LinearLayout) findViewById(container, R.id.system_notification_root);
        // Only the root layout listens for clicks, and onClick handles them.
        systemNotificationRoot.setOnClickListener(this);
    }

    @Override
    public void updateView(Object item) {

        if (item instanceof PNotification) {
            pNotification = (PNotification) item;
            updateData();
        }
    }

    public void updateData() {
        String content = pNotification.getContent();
        String title = pNotification.getTitle();
        long createTime = pNotification.getCreateTime();
        List<PUser> pusers = pNotification.getFromUserList();
        // Only the first sender's nickname is shown.
        if (pusers != null && pusers.size() > 0) {
            PUser puser = pusers.get(0);
            String nickname = puser.getNickname();
            nicknameTv.setText(nickname);
        }
        dateTv.setText(DateUtil.getDateTimeString(createTime));
        titleTv.setText(title);
        // The HTML result is set as a CharSequence, not converted to a plain string, and no
        // emoticon parsing is done.
        CharSequence contentHtml = StringUtils.fromHtml(context, content);
        contentTv.setText(contentHtml);
    }

    @Override
    public void onClick(View v) {
        // The row's data must be a PSystemNotify, or this cast fails.
        long SysNotificId = ((PSystemNotify) pNotification.getData()).getId();
        Long commentId = pNotification.getCommentId();
        // A null comment id becomes -1 before the detail screen starts.
        commentId = commentId == null ? -1 : commentId;
        UIHelper.startDetailActivity(context, SysNotificId, "/hunter/notification/getSysNotifyDetail", pNotification.getNotifyKey(), commentId);
    }
}
