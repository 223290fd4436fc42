/*
 * Binds one personal notification row and sends taps to the matching screen. updateView stores the
 * item and calls updateData. updateData shows either a single-sender block or a row of up to three
 * avatars plus a count tile, then the HTML content with emoticons, then a quoted block for the
 * target topic, announcement or resource. checkRead colours the row by its read state. onClick
 * marks the item read and opens the detail screen for its data type. For user data it also reports
 * back through the adapter callback, so the fragment can mark the notification accessed on the
 * server.
 */
package com.lenovo.mgc.ui.notification.items;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.notification.PNotification;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.chat.ChatActivity;
import com.lenovo.mgc.ui.groups.ResourceThankMemberActivity;
import com.lenovo.mgc.utils.AndroidSysUtils;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNotificationViewHolder extends ViewHolder implements
        View.OnClickListener {

    /**
     * Views of the single-sender block, shown only when the notification has exactly one sender.
     */
    private RelativeLayout singleUserRlayout;
    private ImageView userIv;
    private TextView nicknameTv;
    private ImageView userLevelIv;
    private TextView dateTv;
    private ImageView groupIv;

    /**
     * Views of the multi-sender block, shown when there is more than one sender.
     */
    private RelativeLayout moreUserRlayout;
    private LinearLayout moreAvatarLayout;
    private ImageView groupIv2;

    private TextView contentTv;

    private LinearLayout topicLayout;
    private TextView topicOwner;
    private TextView topicContent;

    /**
     * root and topic receive the read or unread background colours from checkRead.
     */
    private LinearLayout root;

    private LinearLayout topic;

    /**
     * Records whether the last bound item had one sender (true) or several (false).
     */
    private boolean singleFlag = true;

    private LinearLayout mgcRoot;

    /**
     * The notification bound last. onClick acts on it, so a recycled row always acts on its
     * current item.
     */
    private PNotification pNotification;

    @Override
    public void onCreate(View container) {
        singleUserRlayout = (RelativeLayout) findViewById(container,
                R.id.single_user_rlayout);
        userIv = (ImageView) findViewById(container, R.id.user_iv);
        nicknameTv = (TextView) findViewById(container, R.id.nickname_tv);
        userLevelIv = (ImageView) findViewById(container, R.id.user_level_iv);
        dateTv = (TextView) findViewById(container, R.id.date_tv);
        groupIv = (ImageView) findViewById(container, R.id.group_iv);
        moreUserRlayout = (RelativeLayout) findViewById(container,
                R.id.more_user_rlayout);
        moreAvatarLayout = (LinearLayout) findViewById(container,
                R.id.more_avatar_layout);
        groupIv2 = (ImageView) findViewById(container, R.id.group_iv2);
        contentTv = (TextView) findViewById(container, R.id.content_tv);
        topicLayout = (LinearLayout) findViewById(container, R.id.topic_layout);
        topicOwner = (TextView) findViewById(container, R.id.topic_owner_tv);
        topicContent = (TextView) findViewById(container, R.id.topic_content_tv);
        root = (LinearLayout) findViewById(container, R.id.mgc_root);
        // Finds the same view as topicLayout; checkRead uses this reference for the quoted block's
        // colour.
        topic = (LinearLayout) findViewById(container, R.id.topic_layout);
        // The whole row is the click target and is handled by onClick.
        container.setOnClickListener(this);
    }

    @Override
    public void updateView(Object item) {
        if (item instanceof PNotification) {
            pNotification = (PNotification) item;
            updateData();
        }
    }

    private void updateData() {
        // Declared final so the count tile's listener can serialise the full sender list when it
        // is tapped.
        final List<PUser> list = pNotification.getFromUserList();
        // Both sender blocks start hidden, so a recycled row keeps neither one. The matching block
        // is shown below, and neither is shown when the list is null or empty.
        singleUserRlayout.setVisibility(View.GONE);
        moreUserRlayout.setVisibility(View.GONE);
        // The background is set from the read flag before anything else is bound.
        checkRead(pNotification.isAccess());
        if (list != null) {
            int listSize = list.size();
            if (listSize == 1) {
                singleFlag = true;
                singleUserRlayout.setVisibility(View.VISIBLE);
                final PUser puser = list.get(0);
                // Team notifications show the share logo with no avatar click and no level icon,
                // which clears what an earlier binding set.
                if (pNotification.isMgcTeam()) {
                    userIv.setImageResource(R.drawable.share_logo);
                    userIv.setOnClickListener(null);
                    userLevelIv.setImageDrawable(null);
                } else {
                    // The avatar file name is turned into an image URL through the login context.
                    String fileName = puser.getAvatar().getFileName();
                    String userIconUrl = MgcContextProxy.getLegcContext(context).getImageUrl(fileName, true);
                    ImageUtils.displayImage(userIconUrl, userIv);
                    userIv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UIHelper.startPersonalDetailActivity(
                                    MyNotificationViewHolder.this.context,
                                    puser.getUserId());
                        }
                    });
                    int levelResId = UserLevel.getLevelResourceId(puser.getLevel());
                    // -1 means this level has no icon, so the icon is cleared.
                    if (levelResId != -1) {
                        userLevelIv.setImageResource(levelResId);
                    } else {
                        userLevelIv.setImageDrawable(null);
                    }
                }
                // The nickname is trimmed before display, and the creation time is formatted by
                // DateUtil.
                nicknameTv.setText(puser.getNickname().trim());
                dateTv.setText(DateUtil.getDateTimeString(pNotification.getCreateTime()));
            } else if (listSize > 1) {
                singleFlag = false;
                moreUserRlayout.setVisibility(View.VISIBLE);
                // Avatars left from the row's earlier item are removed first, because rows are
                // recycled.
                moreAvatarLayout.removeAllViews();
                for (int i = 0; i < listSize; i++) {
                    final PUser pUser = list.get(i);
                    final long userId = pUser.getUserId();
                    // Indices 0 to 2 get one avatar each. At index 3 a single tile showing the
                    // total sender count is added and the loop stops. Example: 5 senders give
                    // three avatars and a tile reading 5, and 3 senders give three avatars and no
                    // tile.
                    if (i <= 2) {
                        View picView = AndroidSysUtils.getLayoutInflater(context, R.layout.mgc_item_my_notification_user_pic, null);
                        ImageView imageView = (ImageView) picView.findViewById(R.id.pic);
                        String userIconUrl = MgcContextProxy.getLegcContext(context).getImageUrl(pUser.getAvatar().getFileName(), true);
                        ImageUtils.displayImage(userIconUrl, imageView);
                        picView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.startPersonalDetailActivity(MyNotificationViewHolder.this.context, userId);
                            }
                        });
                        moreAvatarLayout.addView(picView);
                    }
                    if (i >= 3) {
                        View picView = AndroidSysUtils.getLayoutInflater(context, R.layout.mgc_item_my_notification_more_user_pic, null);
                        TextView textView = (TextView) picView.findViewById(R.id.more_user_pic_tv);
                        textView.setText(listSize + "");
                        picView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ResourceThankMemberActivity.class);
                                // The whole sender list, not only the three shown, goes to the
                                // thank-member screen as JSON under key 1.
                                String data = DataHelper.toJson(list);
                                intent.putExtra(ConstantUtils.CALLITEMPARAMKEY_1, data);
                                MyNotificationViewHolder.this.context.startActivity(intent);
                            }
                        });
                        moreAvatarLayout.addView(picView);
                        break;
                    }
                }
            }
        }
        // The content is HTML. It is reduced to plain text, and then emoticon codes are turned
        // into image spans.
        String notificationContent = StringUtils.fromHtml(context,
                pNotification.getContent()).toString();
        SpannableStringBuilder builder = UIHelper.parseFaceByText(context,
                notificationContent);
        contentTv.setText(builder);
        IData iData = pNotification.getData();
        // User data gets no quoted block; every other non-null data type shows its owner and
        // title.
        if (iData != null && !(iData instanceof PUser)) {
            /**
             * 下面进行判断 是公告类型 ，还是主题类型 ，还是点赞的资源类型，
             */
            String nickName = "";
            // With these empty defaults, a data type not handled below shows only the colon and an
            // empty title.
            String title = "";
            topicLayout.setVisibility(View.VISIBLE);
            if (iData instanceof PTopic) {
                PTopic topic = (PTopic) iData;
                nickName = topic.getOwner().getNickname();
                title = topic.getTitle();
            } else if (iData instanceof PAnnouncement) {
                PAnnouncement pAnnouncement = (PAnnouncement) iData;
                nickName = pAnnouncement.getOwner().getNickname();
                title = pAnnouncement.getTitle();
            } else if (iData instanceof PResource) {
                PResource pResource = (PResource) iData;
                nickName = pResource.getOwner().getNickname();
                // For resources, the content text is shown in place of a title.
                title = pResource.getContent();
            }
            // A full-width colon follows the owner's trimmed nickname.
            topicOwner.setText(new StringBuilder(nickName.trim())
                    .append("：").toString());
            String titleContent = StringUtils.fromHtml(context, title)
                    .toString();
            SpannableStringBuilder builderTitle = UIHelper.parseFaceByText(
                    context, titleContent);
            topicContent.setText(builderTitle);
        } else {
            topicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param isRead
     * @description 根据消息是否已读设置背景
     */
    private void checkRead(boolean isRead) {
        // Both branches colour both views, so a recycled row never keeps the previous item's
        // colours.
        if (isRead) {
            root.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
            topic.setBackgroundColor(context.getResources().getColor(
                    R.color.notification_read_topic));
        } else {
            root.setBackgroundColor(context.getResources().getColor(
                    R.color.notification_unread_root));
            topic.setBackgroundColor(context.getResources().getColor(
                    R.color.notification_unread_topic));
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a notification with no data does nothing, and the row stays unread.
        IData iData = pNotification.getData();
        if (iData != null) {
            // The read flag is set on the item itself, so the row still shows as read after it is
            // rebound while the item stays in the adapter.
            pNotification.setAccess(true);
            checkRead(true);
            if (iData instanceof PTopic) {
                PTopic pTopic = (PTopic) iData;
                long topicId = pTopic.getId();
                Long commentId = pNotification.getCommentId();
                // A missing comment id is passed on as -1.
                commentId = commentId == null ? -1 : commentId;
                UIHelper.startDetailActivity(context, topicId, "/legc3/index/getTopicDetail", pNotification.getNotifyKey(), commentId);
            } else if (iData instanceof PAnnouncement) {
                PAnnouncement pAnnouncement = (PAnnouncement) iData;
                long pAnnouncementId = pAnnouncement.getId();
                Long commentId = pNotification.getCommentId();
                commentId = commentId == null ? -1 : commentId;
                UIHelper.startDetailActivity(context, pAnnouncementId, "/legc3/product/getAnnoucementDetail", pNotification.getNotifyKey(), commentId);
            } else if (iData instanceof PUser) {
                /**发协议 告诉系统此条消息已读*/
                PUser pUser = (PUser) iData;
                long userId = pUser.getUserId();
                String loginName = pUser.getUserName();
                // When IM is enabled for this notification, a chat opens with the sender's login
                // name, MD5-hashed and lower-cased, as the peer name; an empty login name opens
                // nothing. Otherwise the sender's profile opens.
                if (pNotification.isOpenIM()) {
                    try {
                        if (!TextUtils.isEmpty(loginName)) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("toUserName", MD5Util.getStringMD5(loginName).toLowerCase());
                            intent.putExtra("toNick", pUser.getNickname());
                            if (pUser.getAvatar() != null) {
                                intent.putExtra("toAvatarName", pUser.getAvatar().getFileName());
                            }
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    UIHelper.startPersonalDetailActivity(context, userId);
                }
                // Only user data reports back. Code 14 with the item makes the fragment send the
                // accessed request. The listener is null when the adapter was built without one.
                if (callbackListener != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(ConstantUtils.CALLITEMPARAMKEY_1, pNotification);
                    params.put(ConstantUtils.CALLITEMPARAMKEY_2, 14);
                    callbackListener.onCallBackItem(position, null, params);
                }
            } else if (iData instanceof PResource) {
                PResource pResource = (PResource) iData;
                long resourceId = pResource.getId();
                // Resource taps open the version detail screen with the notify key and no comment
                // id.
                UIHelper.startResourceVersionDetailActivity(context, resourceId, "/legc3/notification/getResourceDetail", pNotification.getNotifyKey());
            }
        }
    }
}
