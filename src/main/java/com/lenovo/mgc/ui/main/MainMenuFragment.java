/*
 * Shows the logged-in user's menu: avatar, level badge, nickname, several counts, and rows that
 * open the personal sub-screens. When the activity is created, the cached login record fills the
 * avatar and level right away. getPUserSimpleProfile then fetches the profile asynchronously
 * through LegcDB, and updateView overwrites the avatar, name, counts, level and new-friend dot.
 * The same fetch runs again after a push message arrives while resumed, after some returning
 * activities report a change, and when the hidden state flips with the follow-topic flag set.
 * userId and pUserProfile are set by each profile result and read by the click handlers.
 */
package com.lenovo.mgc.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv4.user.PUserSimpleProfile;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.DraftListManager;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TDraftList;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.framework.controller.push.PushHelper;
import com.lenovo.mgc.framework.controller.push.PushModel;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.legcdb.ResultListener;
import com.lenovo.mgc.ui.groups.GroupRankActivity;
import com.lenovo.mgc.ui.mainold.event.PMyPersonalEvent;
import com.lenovo.mgc.ui.personal.MyFollowingTopicsActivity;
import com.lenovo.mgc.ui.personal.MyFriendsActivity;
import com.lenovo.mgc.ui.personal.MyGroupsActivity;
import com.lenovo.mgc.ui.personal.PersonalDetailActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener, PushHelper.ClientPushListener {
    /**
     * Used as the request code when opening the friends screen, and also as the result code
     * onActivityResult requires before it refetches.
     */
    public static final int REQUEST_CODE_MYFRIENDS = 5;
    private ImageView avatar;
    private TextView userName;
    private TextView groupsFollowedCount;
    private TextView userFollowedCount;
    private TextView topicsCount;
    private TextView followingTopicCount;
    private TextView draftsCount;
    private RelativeLayout my_groups;
    private RelativeLayout my_friends;
    private RelativeLayout my_topics;
    private RelativeLayout my_following_topics;
    private RelativeLayout my_drafts;
    private RelativeLayout setting;
    private RelativeLayout billboard;
    private ImageView level;
    /**
     * The new-friend-request dot; its visibility is mirrored in the application-wide
     * friendsRequest flag so onResume can restore it.
     */
    private ImageView newFolloingDot;
    /**
     * PUserSimpleProfile对象*
     */
    private PUserSimpleProfile pUserProfile;
    /***
     * 用户Id*
     */
    private long userId;
    /**
     * Set in onActivityCreated; onResume relies on it already being set, which holds because
     * onActivityCreated runs before onResume.
     */
    private DraftListManager draftListManager;
    /**
     * Reloaded on every onResume; only its size is shown.
     */
    private List<TDraftList> draftDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mgc_fragment_main_menu, null);
        avatar = (ImageView) findViewById(v, R.id.avatar);
        userName = (TextView) findViewById(v, R.id.username);
        groupsFollowedCount = (TextView) findViewById(v, R.id.my_groups_count);
        userFollowedCount = (TextView) findViewById(v, R.id.my_followings_count);
        topicsCount = (TextView) findViewById(v, R.id.my_topics_count);
        draftsCount = (TextView) findViewById(v, R.id.my_drafts_count);
        followingTopicCount = (TextView) findViewById(v, R.id.my_following_topics_count);
        newFolloingDot = (ImageView) findViewById(v, R.id.new_followings_dot);

        my_groups = (RelativeLayout) findViewById(v, R.id.my_groups_layout);
        my_friends = (RelativeLayout) findViewById(v, R.id.my_followings_layout);
        my_topics = (RelativeLayout) findViewById(v, R.id.my_topics_layout);
        my_drafts = (RelativeLayout) findViewById(v, R.id.my_drafts_layout);
        setting = (RelativeLayout) findViewById(v, R.id.settings_layout);
        billboard = (RelativeLayout) findViewById(v, R.id.billbaord_layout);
        my_following_topics = (RelativeLayout) findViewById(v, R.id.my_following_topic_layout);
        // Every clickable row and the avatar route to this fragment's onClick, which switches on
        // the view id; the level badge is not clickable.
        avatar.setOnClickListener(this);
        my_groups.setOnClickListener(this);
        my_friends.setOnClickListener(this);
        my_topics.setOnClickListener(this);
        my_drafts.setOnClickListener(this);
        billboard.setOnClickListener(this);
        my_following_topics.setOnClickListener(this);
        setting.setOnClickListener(this);
        level = (ImageView) findViewById(v, R.id.level);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        draftListManager = DraftListManager.getInstance(getActivity());
        LoginManager loginManager = new LoginManager(getActivity());
        // The cached login record fills the avatar and level at once; the name and counts stay
        // empty until the profile fetch succeeds.
        TLoginInfo tLoginInfo = loginManager.getLoginInfo();
        String avatarFileName = tLoginInfo.getAvatarFilename();
        String avatarUrl = MgcContextProxy.getLegcContext(getActivity()).getImageUrl(avatarFileName, false);
        ImageUtils.displayImage(avatarUrl, avatar);
        int levelResId = UserLevel.getLevelResourceId(tLoginInfo.getLevel());
        // -1 means the level has no badge resource, so the current image is left unchanged.
        if (levelResId != -1) {
            level.setImageResource(levelResId);
        }
        // Returns at once; the view is filled later, when the result listener fires.
        getPUserSimpleProfile();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The "draft" query selects saved drafts; three rows show as "(3)".
        draftDatas = draftListManager.getDraftsData("draft");
        draftsCount.setText("(" + draftDatas.size() + ")");
        // The listener is registered only between onResume and onPause, so onReceiver refetches
        // only while this screen is resumed. The class name is the key used again for removal.
        PushHelper.getInstance(getMgcApplication()).setListener(MainMenuFragment.class.getName(), this);
        // Only the exact string "true" shows the dot; any other value hides it.
        if (MgcApplication.getInstance().getFriendsRequest().equals("true")) {
            newFolloingDot.setVisibility(View.VISIBLE);
        } else {
            newFolloingDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PushHelper.getInstance(getMgcApplication()).removeListener(MainMenuFragment.class.getName());
    }

    /**
     * 监听我的页面刷新事件，刷新View*
     */
    @Subscribe
    public void onRefreshEvent(PMyPersonalEvent refreshEvent) {
        // A null event is ignored; otherwise the event's profile replaces the stored one and the
        // view is redrawn.
        if (refreshEvent != null) {
            pUserProfile = refreshEvent.getPUserProfileData();
            userId = pUserProfile.getUserId();
            updateView(pUserProfile);
        }
    }

    /**
     * Counts are wrapped in parentheses, so 12 followed groups shows "(12)". The friendsRequest
     * flag is written here, so the dot survives leaving and returning to the screen.
     */
    private void updateView(PUserSimpleProfile pUserProfile) {
        String avatarFileName = pUserProfile.getAvatar().getFileName();
        String avatarUrl = MgcContextProxy.getLegcContext(getActivity()).getImageUrl(avatarFileName, false);
        ImageUtils.displayImage(avatarUrl, avatar);
        userName.setText(pUserProfile.getNickname());
        groupsFollowedCount.setText("(" + pUserProfile.getFollowGroupCount() + ")");
        userFollowedCount.setText("(" + pUserProfile.getFriendsCount() + ")");
        topicsCount.setText("(" + pUserProfile.getTopicCount() + ")");
        followingTopicCount.setText("(" + pUserProfile.getFollowTopicCount() + ")");
        // Any positive new-friend count shows the dot; zero hides it.
        if (pUserProfile.getNewFriendsCount() > 0) {
            newFolloingDot.setVisibility(View.VISIBLE);
            MgcApplication.getInstance().setFriendsRequest("true");
        } else {
            newFolloingDot.setVisibility(View.GONE);
            MgcApplication.getInstance().setFriendsRequest("false");
        }
        int levelResId = UserLevel.getLevelResourceId(pUserProfile.getLevel());
        if (levelResId != -1) {
            level.setImageResource(levelResId);
        }
    }

    /**
     * 获取PUserSimpleProfile对象*
     */
    private void getPUserSimpleProfile() {

        Map<String, String> map = new HashMap<String, String>();
        // The configured group id, turned into a string, is the only request parameter.
        map.put(ConstantUtils.GROUP_ID_KEY, new StringBuilder(String.valueOf(ConstantUtils.GROUPID)).toString());
        LegcDB.getInstance().findFriendsRequestAsync(map, new ResultListener<PUserSimpleProfile>() {
            @Override
            public void onResultsSucceded(PUserSimpleProfile result) {
                // A null result keeps the previous profile, userId and view.
                if (result != null) {
                    pUserProfile = result;
                    userId = pUserProfile.getUserId();
                    updateView(result);
                }
            }

            @Override
            public void onResultsFail() {
            }

        }, getActivity());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match those used in onClick: 405 for the avatar, 410 for groups, 406
        // for followed topics, and 5 for friends.
        switch (requestCode) {
        case 405:
            // The personal detail screen always triggers a refetch, whatever its result code.
            getPUserSimpleProfile();
            break;
        case 410:
            // A refetch needs both the result code 411 and a true IS_CHANGED extra. For example,
            // returning with 411 and IS_CHANGED false does nothing.
            if (411 == resultCode) {
                if (data.getBooleanExtra("IS_CHANGED", false)) {
                    getPUserSimpleProfile();
                }
            }
            break;
        case 406:
            // Same rule as for groups, but with result code 407.
            if (407 == resultCode) {
                if (data.getBooleanExtra("IS_CHANGED", false)) {
                    getPUserSimpleProfile();
                }
            }
            break;
        case REQUEST_CODE_MYFRIENDS:
            if (5 == resultCode) {
                getPUserSimpleProfile();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 设置头像
        case R.id.avatar:
            Intent i = new Intent(getActivity(), PersonalDetailActivity.class);
            i.putExtra("userId", userId);
            startActivityForResult(i, 405);
            break;
        case R.id.billbaord_layout:
            // The rank list, topics, drafts and settings screens are started without a request
            // code, so returning from them does not refresh the menu.
            Intent intent = new Intent(getActivity(), GroupRankActivity.class);
            startActivity(intent);
            break;
        // 我的群组
        case R.id.my_groups_layout:
            Intent myFollowingGroup = new Intent(getActivity(), MyGroupsActivity.class);
            myFollowingGroup.putExtra("userId", userId);
            startActivityForResult(myFollowingGroup, 410);
            break;
        // 我的话题
        case R.id.my_topics_layout:
            UIHelper.startMyTopicsActivity(getActivity(), userId);
            break;
        // 我的好友
        case R.id.my_followings_layout:
            Intent myFriends = new Intent(getActivity(), MyFriendsActivity.class);
            myFriends.putExtra("userId", userId);
            startActivityForResult(myFriends, REQUEST_CODE_MYFRIENDS);
            break;
        // 关注的话题
        case R.id.my_following_topic_layout:
            Intent myFollowingTopic = new Intent(getActivity(), MyFollowingTopicsActivity.class);
            // Falls back to 0 when the profile has not loaded yet.
            long followTopicCount = 0;
            if (pUserProfile != null) {
                followTopicCount = pUserProfile.getFollowTopicCount();
            }
            myFollowingTopic.putExtra("FOLLOWING_TOPICS_COUNT", followTopicCount);
            // Takes the user id from the login context rather than the userId field, so the value
            // is valid even before any profile result.
            myFollowingTopic.putExtra("userId", MgcContextProxy.getLegcContext(getActivity()).getLoginUserId());
            startActivityForResult(myFollowingTopic, 406);
            break;
        // 我的草稿
        case R.id.my_drafts_layout:
            UIHelper.startMyDraftsActivity(getActivity());
            break;
        // 设置
        case R.id.settings_layout:
            UIHelper.startSettingActivity(getActivity());
            break;

        default:
            break;
        }
    }

    @Override
    public void onReceiver(PushModel pushModel) {

        // Only pushes that carry a simplePushObject trigger a refetch; other pushes are ignored.
        if (null != pushModel && null != pushModel.simplePushObject) {
            getPUserSimpleProfile();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every hidden-state change, both hiding and showing, because the hidden argument
        // is not checked.
        SharedPreferences sharedPreferences = getActivity().getApplication().getSharedPreferences(
                ConstantUtils.FOLLOW_TOPIC_OPERATION, Activity.MODE_PRIVATE);
        // The default of true means a fetch happens when no value has been stored yet.
        boolean isFollowTopicChanged = sharedPreferences.getBoolean(ConstantUtils.FOLLOW_TOPIC_CHANGED, true);
        if (isFollowTopicChanged) {
            getPUserSimpleProfile();
            // Clearing the flag after the fetch stops later hide or show changes from refetching
            // until the flag is set to true again. commit writes the change synchronously.
            sharedPreferences.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_CHANGED, false).commit();
        }

    }

}
