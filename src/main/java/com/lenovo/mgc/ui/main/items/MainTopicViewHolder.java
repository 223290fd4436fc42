/*
 * Binds a PTopic to a feed row, filling in the owner's avatar, nickname and level icon, the title
 * with its faces, a strip of pictures, a relative time, comment and follow counts, and the device
 * model. Taps are routed by view id: comment, whole row, avatar or name, and follow. A long press
 * on the row offers deletion. Actions that change the list go back through callbackListener as a
 * map holding the topic under CALLITEMPARAMKEY_1 and an action code under CALLITEMPARAMKEY_2: 8
 * for a first comment, 15 for follow and 2 for delete. onCreate must run before updateView, and
 * every handler reads the topic that updateView stored.
 */
package com.lenovo.mgc.ui.main.items;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.atmsg.UserInfoUtil;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.ui.groups.dialog.TopicDelPopupWindow;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTopicViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * 动态根部
     */
    private View root;

    /**
     * 用户头像
     */
    private ImageView avatar;

    /**
     * 用户名称
     */
    private TextView userName;

    /**
     * 等级
     */
    private ImageView level;

    /**
     * 时间
     */
    private TextView date;

    /**
     * 文本内容
     */
    private TextView content;

    /**
     * 发布的图片
     */
    private LinearLayout pics;

    /**
     * 手机型号
     */
    private TextView model;

    /**
     * 版本号
     */
    private TextView version;

    /**
     * 型号标签
     */
    public String tabModel;

    /**
     * 版本标签
     */
    public String tabVersion;

    /**
     * 评论
     */
    private LinearLayout comment;

    /**
     * 评论数
     */
    private TextView commentCount;

    /**
     * 关注
     */
    private LinearLayout followLayout;

    /**
     * 关注人数
     */
    private TextView followCount;

    /**
     * 关注图标
     */
    private ImageView followIcon;

    /**
     * 群名
     */
    private TextView groupName;

    /**
     * 动态状态
     */
    public ImageView vTopicStatus;

    /**
     * 当前主题
     */
    private PTopic topic;

    /**
     * Holds the whole item view given to onCreate. The follow callback sends this view, while the
     * comment callback sends root.
     */
    private View rootView;


    @Override
    public void onCreate(View v) {
    	this.rootView=v;
        root = findViewById(v, R.id.root);
        avatar = (ImageView) findViewById(v, R.id.avatar);
        userName = (TextView) findViewById(v, R.id.user_name);
        level = (ImageView) findViewById(v, R.id.level);
        date = (TextView) findViewById(v, R.id.time);
        content = (TextView) findViewById(v, R.id.content);
        pics = (LinearLayout) findViewById(v, R.id.pics);
        model = (TextView) findViewById(v, R.id.model);
        version = (TextView) findViewById(v, R.id.version);
        vTopicStatus = (ImageView) findViewById(v, R.id.topic_status);
        comment = (LinearLayout) findViewById(v, R.id.comment);
        commentCount = (TextView) findViewById(v, R.id.comment_count);
        followCount = (TextView) findViewById(v, R.id.follow_count);
        followIcon = (ImageView) findViewById(v, R.id.follow_icon);
        followLayout = (LinearLayout) findViewById(v, R.id.follow);
        groupName =(TextView)findViewById(v, R.id.groupName);
        // Labels are read once per holder. tabModel prefixes the model text, while tabVersion is
        // loaded but the version text is always cleared in updateView.
        tabModel=context.getString(R.string.model);
        tabVersion=context.getString(R.string.version);

        // root takes both a long-click and a click listener. A long click that returns true
        // consumes the gesture, so the detail screen is not opened as well.
        root.setOnLongClickListener(this);
        comment.setOnClickListener(this);
        root.setOnClickListener(this);
        avatar.setOnClickListener(this);
        userName.setOnClickListener(this);

    }

    @Override
    public void updateView(Object iData) {
        if (iData instanceof PTopic) {
            topic = (PTopic) iData;

            // 动态状态
            int status = topic.getStatus();
            // Codes 1, 2, 3, 4 and 6 each choose a badge image, and 5 or any other value hides the
            // badge.
            if (status == 1) {// 已确认
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_conformed);
            } else if (status == 2) {// “已发布”标签
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_published);
            } else if (status == 3) {// “已忽略”标签
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_ignored);
            } else if (status == 4) {// “已修复”标签
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_fixed);
            } else if (status == 6) {// “待完善”标签
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_complement);
            } else {
                vTopicStatus.setVisibility(View.GONE);
            }
            // 状态标签始终隐藏
            vTopicStatus.setVisibility(View.GONE);

            // 头像
            String avatarUrl = MgcContextProxy.getLegcContext(context).getImageUrl(
                    topic.getOwner().getAvatar().getFileName(), true);
            // The list requests the image URL with the flag true, while the picture viewer
            // requests the same file names with false.
            ImageUtils.displayImage(avatarUrl, avatar);

            // 昵称
            String nickname = topic.getOwner().getNickname();
            userName.setText(nickname.trim());

            // 等级
            int levelResId = UserLevel.getLevelResourceId(topic.getOwner().getLevel());
            // -1 means there is no icon for this level, so the image is cleared.
            if (levelResId != -1) {
                level.setImageResource(levelResId);
            } else {
                level.setImageDrawable(null);
            }

            // 文本内容
            String topicContent = StringUtils.fromHtml(context, topic.getTitle()).toString();

            // The title's HTML is flattened to plain text first, so parseFaceByText works on text
            // without markup and returns the spannable that is shown.
            SpannableStringBuilder builder = UIHelper.parseFaceByText(context, topicContent);

            content.setText(builder);

            List<PImage> images = topic.getImages();

            if (images != null && !images.isEmpty()) {
                pics.setVisibility(View.VISIBLE);
                // A reused holder still holds the previous topic's pictures, so they are removed
                // and one view is inflated for each image on every bind.
                pics.removeAllViews();
                int picsNumber = images.size();
                for (int i = 0; i < picsNumber; i++) {
                    PImage image = images.get(i);
                    View selectedPic = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture, null);
                    ImageView vPic = (ImageView) selectedPic.findViewById(R.id.pic);
                    // Each listener keeps its own position, so tapping the third picture opens the
                    // viewer at index 2.
                    vPic.setOnClickListener(new PicOnClickListener(i));
                    pics.addView(selectedPic);
                    ImageUtils.displayImage(MgcContextProxy.getLegcContext(context)
                            .getImageUrl(image.getFileName(), true), vPic);
                }
            } else {
                pics.setVisibility(View.GONE);
            }

            // 时间
            String lastTime = DateUtil.friendlyTime2(topic.getCreateTime());
            date.setText(lastTime);

            // Both branches show the follow area. The only difference is the listener: the owner's
            // own topic gets none, so the owner cannot follow it.
            long loginUserId = UserInfoUtil.getUserId(null, context);
            if (topic.getOwner().getUserId() == loginUserId) {
                followLayout.setVisibility(View.VISIBLE);
                followLayout.setOnClickListener(null);
            } else {
                followLayout.setVisibility(View.VISIBLE);
                followLayout.setOnClickListener(this);
            }

            // 评论数
            if (topic.getCommentsCount() == 0) {
                commentCount.setText("评论");
            } else {
                commentCount.setText(topic.getCommentsCount() + "");
            }

            // 型号
            String modelString=topic.getDeviceInfo().getModel();
            // A null or empty model clears the text. Otherwise the text is the label, a colon and
            // the model.
            if (modelString == null || modelString.isEmpty()) {
            	model.setText("");
            } else {
            	model.setText(tabModel +":"+ topic.getDeviceInfo().getModel());
            }
            version.setText("");

            // The follow icon and count are refreshed last, from the topic's followed state and
            // follow count.
            updateFollowButton(topic);
        }
    }

    /**
     * Opens the full-size viewer at the tapped picture, rebuilding the complete URL list from the
     * current topic on every tap.
     */
    private class PicOnClickListener implements View.OnClickListener {

        private int index;

        public PicOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // 动态详情对象
            if (topic != null) {
                List<PImage> images = topic.getImages();
                int imagesNumber = images.size();
                String[] urlArray = new String[imagesNumber];

                // The URLs use the flag false, unlike the list thumbnails, and keep the topic's
                // picture order so that index lines up with the tapped picture.
                for (int i = 0; i < images.size(); i++) {
                    String url = MgcContextProxy.getLegcContext(context).getImageUrl(images.get(i).getFileName(), false);
                    urlArray[i] = url;
                }
                //图片单独浏览
                UIHelper.startImageViewer(context, index, urlArray);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment:
                // A topic with no comments is handed to the list through the callback with code 8
                // and the root view. A topic with comments opens the detail screen directly, with
                // an empty notify value and comment id -1.
                if (topic.getCommentsCount() == 0) {
                    if (callbackListener == null) {
                        return;
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
                    params.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
                    callbackListener.onCallBackItem(position, root, params);
                } else {
                    UIHelper.startDetailActivity(context, topic.getId(), "/legc3/index/getTopicDetail", "", -1L);
                }
                break;
            // The row opens DetailActivity for a result with request code 408. The cast requires
            // the holder's context to be a FragmentActivity.
            case R.id.root:
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra(ConstantUtils.REF_ID_KEY, topic.getId());
                intent.putExtra(ConstantUtils.REF_TYPE_KEY, "/legc3/index/getTopicDetail");
                intent.putExtra(ConstantUtils.NOTIFY_KEY, "");
                intent.putExtra(ConstantUtils.COMMENT_ID, -1);
                ((FragmentActivity) context).startActivityForResult(intent, 408);
                break;
            case R.id.user_name:
            case R.id.avatar:
                UIHelper.startPersonalDetailActivity(context, topic.getOwner().getUserId());
                break;
            case R.id.followersLayout:
                UIHelper.startFollowTopicUserActivity(context, topic.getFollowUsers());
                break;
            case R.id.follow:
                // isFollowing works as an in-flight flag. It is set before the callback, so later
                // taps do nothing while it stays true. When the device is offline the tap does
                // nothing and the flag is left unchanged.
                if (!topic.isFollowing()) {// 必须满足变成可点击状态
                    if (NetWorkUtils.isNetworkConnected(context)) {
                        // 根据当前关注状态判定是关注还是取消关注
                        topic.setFollowing(true);
                        // The value sent is the opposite of the current state: a followed topic
                        // sends false to unfollow, and a topic not yet followed sends true to
                        // follow.
                        boolean isFollowed = false;
                        if (!topic.isFollowed()) {
                            isFollowed = true;
                        }
                        if (callbackListener != null) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
                            params.put(ConstantUtils.CALLITEMPARAMKEY_2, 15);
                            params.put("isFollowed", isFollowed);
                            callbackListener.onCallBackItem(position, rootView, params);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns true only for a topic whose status counts as new, owned by the logged-in user and
     * with zero comments. Any other case returns false, so the normal click still runs.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean flag = false;
        int id = v.getId();
        if (PTopic.isNewTopicStatus(topic.getStatus())) {
            PUser pUser = topic.getOwner();
            long userId = pUser.getUserId();
            long loginUserId = MgcContextProxy.getLegcContext(context).getLoginUserId();
            if (userId == loginUserId) {
                // A topic that already has comments cannot be deleted from here, so the press is
                // not consumed.
                if (topic.getCommentsCount() > 0) {
                    return flag;
                }
                flag = true;

                // Only the row shows the delete popup. Any other id would still consume the press
                // without showing anything.
                switch (id) {
                    case R.id.root:
                        TopicDelPopupWindow popupWindow = new TopicDelPopupWindow(
                                context, new DialogOnClickListener() {

                            @Override
                            public void onClickAlertDialog(View view, Object value) {
                                if (callbackListener == null) {
                                    return;
                                }
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
                                params.put(
                                        ConstantUtils.CALLITEMPARAMKEY_2,
                                        2);
                                callbackListener.onCallBackItem(position, null, params);
                            }
                        });
                        popupWindow.show();
                        break;
                }
            }
        } else {
            return flag;
        }
        return flag;
    }

    /**
     * A followed topic shows the following icon and its count in the highlight color. A topic not
     * followed shows the plain icon in light gray, with the topic_support text instead of "0" when
     * nobody follows it.
     */
    public void updateFollowButton(PTopic topic) {
        if (topic.isFollowed()) { // 已关注
            followIcon
                    .setImageResource(R.drawable.icon_following);
            followCount.setText(String.valueOf(topic.getFollowCount()));
            followCount.setTextColor(context.getResources().getColor(
                    R.color.support_clicked_color));
        } else { // 未关注
            followIcon
                    .setImageResource(R.drawable.icon_follow);
            if (topic.getFollowCount() == 0) {
                followCount.setText(context.getString(R.string.topic_support));
            } else {
                followCount.setText(String.valueOf(topic.getFollowCount()));
            }
            followCount.setTextColor(context.getResources().getColor(
                    R.color.text_color_light_gray));
        }
    }

}
