/*
 * Binds one list row for a topic wrapped in a PHandleTopic. onCreate must run before updateView:
 * it looks up every child view and registers this object as the click and long-click listener.
 * updateView then fills those views from the topic and its handling record. Clicks either open
 * other screens (a profile, the detail screen, the image viewer) or pass the topic to the
 * adapter's callbackListener with a code under CALLITEMPARAMKEY_2, so liking, first comments and
 * deletion are carried out outside this class. The topic field set by updateView is the state that
 * every click handler and picture listener reads.
 */
package com.lenovo.mgc.ui.personal.items;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.topic.PHandleTopic;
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

public class MyTopicsViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener{

    /**
     * handleTitle and noHandleTitle are never both visible: checkHandle shows exactly one of them
     * on every bind.
     */
    protected LinearLayout handleTitle;
    private ImageView handlerAvatar;
    private TextView handlerUserName;
    private TextView handleTime;
    protected TextView handleTopicDesc;
    protected LinearLayout noHandleTitle;

    private View root;
    private ImageView avatar;
    private TextView userName;
    private ImageView level;
    private TextView data;
    private TextView content;
    private LinearLayout pics;
    private TextView model;
    private TextView version;
    private LinearLayout comment;
    private TextView commentCount;
    private TextView supportCount;
    private LinearLayout supportLayout;
    private ImageView supportIcon;
    /**
     * Label texts loaded once in onCreate. They are shown in place of a number when the like or
     * comment count is zero.
     */
    private String supportStr;
    private String commentStr;
    private View rootView;
    /**
     * Replaced on each successful updateView. onClick, onLongClick and PicOnClickListener all read
     * the topic bound most recently.
     */
    private PTopic topic;
    public ImageView vTopicStatus;
    /**
     * Prefixes loaded in onCreate and joined to values as "prefix:value", for example a model
     * value X gives the model label, a colon, then X.
     */
    public String tabModel;
    public String tabVersion;
    protected PHandleTopic handleTopic;
    private TextView groupName;


    @Override
    public void onCreate(View view) {
        // The support click passes this view to the callback, while the comment click passes root
        // instead.
        this.rootView = view;
        commentStr = context.getString(R.string.comment);
        supportStr = context.getString(R.string.support);


        handleTitle = (LinearLayout) findViewById(view,R.id.handle_title);
        handlerAvatar = (ImageView) findViewById(view,R.id.handle_user_avatar);
        handlerUserName = (TextView) findViewById(view,R.id.handle_user_name);
        handleTopicDesc = (TextView) findViewById(view,R.id.handle_topic_desc);
        handleTime = (TextView) findViewById(view,R.id.handle_topic_date);

        noHandleTitle = (LinearLayout) findViewById(view,R.id.no_handle_title);

        root = findViewById(view, R.id.root);
        avatar = (ImageView) findViewById(view, R.id.avatar);
        userName = (TextView) findViewById(view, R.id.user_name);
        level = (ImageView) findViewById(view, R.id.level);
        data = (TextView) findViewById(view, R.id.time);
        content = (TextView) findViewById(view, R.id.content);
        pics = (LinearLayout) findViewById(view, R.id.pics);
        model = (TextView) findViewById(view, R.id.model);
        version = (TextView) findViewById(view, R.id.version);
        vTopicStatus = (ImageView) findViewById(view,R.id.topic_status);
        comment = (LinearLayout) findViewById(view, R.id.comment);
        commentCount = (TextView) findViewById(view, R.id.comment_count);
        supportCount = (TextView) findViewById(view, R.id.support_count);
        supportIcon = (ImageView) findViewById(view, R.id.support_icon);
        supportLayout = (LinearLayout) findViewById(view, R.id.support);

        groupName = (TextView) findViewById(view, R.id.groupName);

        tabModel = context.getString(R.string.model);
        tabVersion = context.getString(R.string.version);

        // root gets both a click and a long-click listener. Because onLongClick returns true after
        // showing the popup, a qualifying long press does not also fire the click.
        root.setOnLongClickListener(this);
        supportLayout.setOnClickListener(this);
        comment.setOnClickListener(this);
        root.setOnClickListener(this);
        avatar.setOnClickListener(this);
        userName.setOnClickListener(this);
        handlerAvatar.setOnClickListener(this);
    }

    @Override
    public void updateView(Object iData) {
        // Data of any other type leaves the row exactly as the previous bind left it.
        if (iData instanceof PHandleTopic) {
            handleTopic = ((PHandleTopic) iData);
            topic = handleTopic.getTopic();
            // checkHandle runs after handleTopic is assigned because it reads the handler user and
            // tag from it.
            checkHandle();
            //show the topic status mark: confirmed, published, ignored, fixed, supplement
            int status = topic.getStatus();
            // Statuses 1, 2, 3, 4 and 6 each select a mark. Any other value, for example 5 or 0,
            // hides the mark.
            if (status == 1) {
                //confirmed topic
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_conformed);
            } else if (status == 2){ //published topic
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_published);
            } else if (status == 3){ //ignored topic
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_ignored);
            } else if (status == 4){ //fixed topic
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_fixed);
            } else if (status == 6){ //needs supplement details
                vTopicStatus.setVisibility(View.VISIBLE);
                vTopicStatus.setImageResource(R.drawable.topic_complement);
            } else {
                vTopicStatus.setVisibility(View.GONE);
            }
            //set avatar image path
            String avatarUrl = MgcContextProxy.getLegcContext(context)
                    .getImageUrl(topic.getOwner().getAvatar().getFileName(),true);
            // The owner avatar URL is requested with the flag true. The handler avatar and the
            // image viewer request theirs with false.
            ImageUtils.displayImage(avatarUrl,avatar);

            String nickname = topic.getOwner().getNickname();
            userName.setText(nickname.trim());

            int levelResId = UserLevel.getLevelResourceId(topic.getOwner().getLevel());
            // a level with no icon (-1) clears the image view.
            if (levelResId != -1){
                level.setImageResource(levelResId);
            } else {
                level.setImageDrawable(null);
            }

            //set topic content
            String topicContent = StringUtils.fromHtml(context,topic.getTitle()).toString();
            SpannableStringBuilder builder = UIHelper.parseFaceByText(context,topicContent);
            content.setText(builder);

            //set picture info
            List<PImage> images = topic.getImages();
            if (images != null && !images.isEmpty()){
                pics.setVisibility(View.VISIBLE);
                // The container keeps the pictures from the row's previous bind, so without this
                // the new pictures would be appended after the old ones.
                pics.removeAllViews();
                int picsNumber = images.size();
                for (int i = 0 ; i < picsNumber ; i++){
                    PImage image = images.get(i);
                    //each picture is inflated from mgc_item_topic_picture
                    View selectedPic = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture,null);
                    ImageView vPic = (ImageView) selectedPic.findViewById(R.id.pic);
                    // Each listener stores its own loop index, so tapping the third picture opens
                    // the viewer at index 2.
                    vPic.setOnClickListener(new PicOnClickListener(i));
                    pics.addView(selectedPic);

                    String filePicPath = MgcContextProxy.getLegcContext(context)
                            .getImageUrl(image.getFileName(),true);
                    ImageUtils.displayImage(filePicPath,vPic);
                }
            }else{
                pics.setVisibility(View.GONE);
            }

            //set topic time info
            data.setText(DateUtil.getDateTimeString(topic.getCreateTime()));
            // A fixed literal prefix is joined to the group name. A null group name is shown as
            // the text "null" by string concatenation.
            groupName.setText("发送到"+ topic.getGroupName());

            //own topics cannot be supported
            long loginUserId = UserInfoUtil.getUserId(null, context);
            // For the owner only the listener is removed; the layout stays visible. The listener
            // is set again in the other branch because an earlier bind on this holder may have
            // removed it.
            if (topic.getOwner().getUserId() == loginUserId) {
                supportLayout.setVisibility(View.VISIBLE);
                supportLayout.setOnClickListener(null);
            } else {
                supportLayout.setVisibility(View.VISIBLE);
                supportLayout.setOnClickListener(this);
            }

            //set comment count
            if (topic.getCommentsCount() == 0) {
                commentCount.setText(commentStr);
            } else {
                commentCount.setText(topic.getCommentsCount() + "");
            }
            //set model info
            String modelString = topic.getDeviceInfo().getModel();
            // A null or empty model clears the text, so the row does not keep the model from the
            // previous bind.
            if (modelString == null || modelString.isEmpty()){
                model.setText("");
            }else{
                model.setText(tabModel +":"+ topic.getDeviceInfo().getModel());
            }
            //set version info
            String versionName = topic.getAppInfo().getVersionName();
            // The version is cleared when it is null or when StringUtils.isNotEmpty rejects it.
            // Otherwise it is shown as "version label:versionName".
            if (versionName == null || !StringUtils.isNotEmpty(versionName)) {
                version.setText("");
            } else {
                version.setText(tabVersion + ":" + versionName);
            }
            //set support states
            updateSupportButton(topic);
        }

    }


    /**
     * Shows the handler header only when the handler user is present and the tag maps to a
     * non-blank title. For example, tag 4 makes getTagTitle return "", so noHandleTitle is shown
     * even when a handler user exists.
     */
    public void checkHandle() {
        PUser pUser = handleTopic.getpUser();
        String tagStr = getTagTitle(handleTopic.getTag());
        if (pUser == null || StringUtils.isBlank(tagStr)){
            handleTitle.setVisibility(View.GONE);
            noHandleTitle.setVisibility(View.VISIBLE);
        }else{
            handleTitle.setVisibility(View.VISIBLE);
            noHandleTitle.setVisibility(View.GONE);
            handlerUserName.setText(pUser.getNickname());
            String userAvatarFileName = pUser.getAvatar().getFileName();
            // Unlike the owner avatar in updateView, this URL is requested with the flag false.
            String avatarUrl = MgcContextProxy.getLegcContext(context).getImageUrl(userAvatarFileName,false);
            ImageUtils.displayImage(avatarUrl,handlerAvatar);

            handleTopicDesc.setText(tagStr);
            // The handling time is formatted with friendlyTime2, while the topic's creation time
            // uses getDateTimeString.
            String lastTime = DateUtil.friendlyTime2(handleTopic.getHandleTime());
            handleTime.setText(lastTime);
        }
    }

    /**
     * Maps tags 1, 2, 3 and 6 to string resources. Every other tag falls through the switch and
     * returns the empty string, which checkHandle treats as having no handler.
     */
    private String getTagTitle(int tag){

        String tagStr = "";
        switch (tag){
            case 1:
                tagStr = context.getString(R.string.confirm_question);
                break;
            case 2:
                tagStr = context.getString(R.string.published_question);
                break;
            case 3:
                tagStr = context.getString(R.string.thank_question);
                break;
            case 6:
                tagStr = context.getString(R.string.supplement_question);
                break;
        }
        return tagStr;
    }

    @Override
    public void onClick(View view) {
        // A single listener serves several views, so the branch is chosen by the id of the view
        // that was clicked.
        switch (view.getId()) {

            case R.id.avatar:
                UIHelper.startPersonalDetailActivity(context, topic.getOwner().getUserId());
                break;
            case R.id.root:
                // Opens the detail screen with the topic id, the detail request path, an empty
                // notify value, comment id -1, the whole topic serialized to JSON and this row's
                // position.
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra(ConstantUtils.REF_ID_KEY, topic.getId());
                intent.putExtra(ConstantUtils.REF_TYPE_KEY, "/legc3/index/getTopicDetail");
                intent.putExtra(ConstantUtils.NOTIFY_KEY, "");
                intent.putExtra(ConstantUtils.COMMENT_ID, -1L);
                intent.putExtra(ConstantUtils.PTOPIC, DataHelper.toJson(topic));
                intent.putExtra(ConstantUtils.POSITION, position);
                ((FragmentActivity) context).startActivityForResult(intent, 416);
                break;
            case R.id.support:
                // isLiking is set a few lines below before the callback is made. A second tap
                // while it is still set returns here without sending another request.
                if (topic.isLiking()) {
                    return;
                }

                // Offline taps return before isLiking is set, so the user can try again once
                // connected.
                if (!NetWorkUtils.isNetworkConnected(context)){
                    return;
                }
                
                topic.setLiking(true);
                topic.getLikeCount();

                // isLiked is the requested new state, the opposite of the current one. A topic not
                // yet liked sends true, and an already liked topic sends false.
                boolean isLiked = false;
                if (!topic.isLike()) {
                    isLiked = true;
                }
                
                if (callbackListener != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
                    params.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
                    params.put("isLiked", isLiked);
                    callbackListener.onCallBackItem(position, rootView, params);
                }
                break;
            case R.id.comment:
                long count = topic.getCommentsCount();

                // With no comments yet, the callback receives code 8 and root. With one or more
                // comments, the detail screen is opened directly instead.
                if (0 == count) {
                    if (callbackListener != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
                        params.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
                        callbackListener.onCallBackItem(position, root, params);
                    }
                } else {
                    UIHelper.startDetailActivity(context, topic.getId(), "/legc3/index/getTopicDetail", "", -1l);
                }
                break;
            case R.id.user_name:
                UIHelper.startPersonalDetailActivity(context, topic.getOwner().getUserId());
                break;
            case R.id.handle_user_avatar:
                // This header is only shown when checkHandle found a non-null handler user.
                PUser pUser = handleTopic.getpUser();
                    UIHelper.startPersonalDetailActivity(context, pUser.getUserId());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        if (!PTopic.isNewTopicStatus(topic.getStatus())) {
            return false;
        }
        PUser puser =(PUser) topic.getOwner();
        long user_id = puser.getUserId();
        // The login id here comes from the legc context, while updateView uses
        // UserInfoUtil.getUserId for its owner check.
        long loginId = MgcContextProxy.getLegcContext(context).getLoginUserId();
        if (user_id != loginId) {
            return false;
        }
        if (topic.getCommentsCount() > 0) {
            return false;
        }

        switch (id) {
            case R.id.root:
                // Confirming in the popup sends the topic to the callback with code 2 and a null
                // view.
                TopicDelPopupWindow popupWindow = new TopicDelPopupWindow(context, new DialogOnClickListener() {
                    @Override
                    public void onClickAlertDialog(View v, Object data) {
                        if (callbackListener != null) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
                            params.put(ConstantUtils.CALLITEMPARAMKEY_2, 2);
                            callbackListener.onCallBackItem(position, null, params);
                        }
                    }
                });
                popupWindow.show();
                break;
            default:
                break;
            }
        // Once all checks pass, true is returned for any view id, including ids that showed no
        // popup.
        return true;
    }

    /**
     * A liked topic always shows its count as a number, even 0, in the highlight colour. An
     * unliked topic shows the support label when the count is 0 and the number otherwise, in light
     * gray.
     */
    public void updateSupportButton(PTopic topic) {
        if (topic.isLike()) {
            supportIcon.setImageResource(R.drawable.icon_support_selected);
            supportCount.setText(topic.getLikeCount() + "");
            supportCount.setTextColor(context.getResources().getColor(
                    R.color.support_clicked_color));
        } else {
            supportIcon.setImageResource(R.drawable.icon_support);
            if (topic.getLikeCount() == 0) {
                supportCount.setText(supportStr);
            } else {
                supportCount.setText(topic.getLikeCount() + "");
            }
            supportCount.setTextColor(context.getResources().getColor(
                    R.color.text_color_light_gray));
        }
    }

    private class PicOnClickListener implements View.OnClickListener{

        /**
         * The position of the tapped picture in the topic's image list, captured when the picture
         * views are built.
         */
        private int index;

        public PicOnClickListener(int i){
            this.index = i;
        }

        @Override
        public void onClick(View view) {
            // The URLs are rebuilt at tap time from the currently bound topic, using the flag
            // false. The array keeps the same order as the image list, so index selects the
            // picture the viewer starts on.
            if (topic != null){
                List<PImage> images = topic.getImages();
                String[] urlArray = new String[images.size()];

                for (int i = 0 ; i < images.size() ; i++ ){
                    String url = MgcContextProxy.getLegcContext(context).getImageUrl(images.get(i).getFileName(),false);
                    urlArray[i] = url;
                }
                UIHelper.startImageViewer(context,index,urlArray);
            }
        }
    }


}
