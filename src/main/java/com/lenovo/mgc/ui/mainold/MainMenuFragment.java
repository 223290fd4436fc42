/*
 * Shows the signed-in user's side menu: avatar, level icon, nickname and counts of followed
 * groups, friends, topics, drafts and followed topics, where each row opens its own screen.
 * onActivityCreated paints the avatar and level from the stored login record, then
 * getPUserSimpleProfile fetches a profile asynchronously and updateView rewrites every count from
 * it. The same refresh runs on an Otto PMyPersonalEvent, on a push message, on results from the
 * launched screens, and on a shared-preference flag when the hidden state changes. onResume
 * registers this fragment as a push listener under its class name and onPause removes it.
 */
package com.lenovo.mgc.ui.mainold;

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

public class MainMenuFragment extends BaseFragment implements View.OnClickListener,
		PushHelper.ClientPushListener {
    /**
     * Request code for the friends screen; onActivityResult also expects that screen to return
     * this same value as its result code before refetching.
     */
    public static final int REQUEST_CODE_MYFRIENDS = 5;
	/**
	 * View references are filled in onCreateView; the count labels show real values only after a
	 * profile arrives in updateView.
	 */
	private RelativeLayout my_groups;
	private RelativeLayout my_friends;
	private RelativeLayout my_topics;
	private RelativeLayout my_drafts;
	private RelativeLayout my_following_topics;
	private RelativeLayout setting;
	private ImageView avatar;
	private TextView userName;
	private TextView groupsFollowedCount;
	private TextView userFollowedCount;
	private ImageView newFolloingDot;
	private TextView topicsCount;
	private TextView draftsCount;
	private TextView followingTopicCount;
	private ImageView level;

	/**
	 * Reloaded on every resume; only its size is shown.
	 */
	private List<TDraftList> draftDatas;

	/**
	 * Latest profile from the fetch or an event; it is null until the first one arrives, which is
	 * why the following-topics click checks it.
	 */
	private PUserSimpleProfile pUserProfile;
	/**
	 * Passed to the avatar, groups, friends and topics screens; it stays 0 until a profile
	 * arrives, so an early click sends 0.
	 */
	private long userId;

	/**
	 * Set in onActivityCreated, which runs before onResume, so onResume can read drafts from it.
	 */
	private DraftListManager draftListManager;

	public MainMenuFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// Inflated with no parent, so the root's XML layout params are not resolved against the
		// container.
		v = inflater.inflate(R.layout.mgc_fragment_main_menu, null);
		avatar = (ImageView) findViewById(v, R.id.avatar);
		userName = (TextView) findViewById(v, R.id.username);
		groupsFollowedCount = (TextView) findViewById(v, R.id.my_groups_count);
		userFollowedCount = (TextView) findViewById(v, R.id.my_followings_count);
		topicsCount = (TextView) findViewById(v, R.id.my_topics_count);
		draftsCount = (TextView) findViewById(v, R.id.my_drafts_count);
		followingTopicCount = (TextView) findViewById(v,
				R.id.my_following_topics_count);
		newFolloingDot = (ImageView) findViewById(v, R.id.new_followings_dot);

		my_groups = (RelativeLayout) findViewById(v, R.id.my_groups_layout);
		my_friends = (RelativeLayout) findViewById(v, R.id.my_followings_layout);
		my_topics = (RelativeLayout) findViewById(v, R.id.my_topics_layout);
		my_drafts = (RelativeLayout) findViewById(v, R.id.my_drafts_layout);
		setting = (RelativeLayout) findViewById(v, R.id.settings_layout);
		my_following_topics = (RelativeLayout) findViewById(v,
				R.id.my_following_topic_layout);

		// Every clickable row routes to the single onClick below, which switches on the view id.
		avatar.setOnClickListener(this);
		my_groups.setOnClickListener(this);
		my_friends.setOnClickListener(this);
		my_topics.setOnClickListener(this);
		my_drafts.setOnClickListener(this);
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
		// The login record is used without a null check, so a stored login is expected here.
		TLoginInfo tLoginInfo = loginManager.getLoginInfo();
		String avatarFileName = tLoginInfo.getAvatarFilename();
		String avatarUrl = MgcContextProxy
				.getLegcContext(getActivity())
				.getImageUrl(avatarFileName, false);
		ImageUtils.displayImage(avatarUrl, avatar);

		int levelResId = UserLevel.getLevelResourceId(tLoginInfo.getLevel());
		// A result of -1 leaves the level image as it is.
		if (levelResId != -1) {
			level.setImageResource(levelResId);
		}
		getPUserSimpleProfile();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so the count reflects drafts saved or deleted while another
		// screen was in front.
		draftDatas = draftListManager.getDraftsData("draft");
		draftsCount.setText("(" + draftDatas.size() + ")");
		// Keyed by class name; onPause removes the same key, so pushes reach onReceiver only while
		// the fragment is resumed.
		PushHelper.getInstance(getMgcApplication()).setListener(
				MainMenuFragment.class.getName(), this);
		// The string flag is written by updateView; reading it here restores the new-friends dot
		// on resume before a fresh profile arrives.
		if (MgcApplication.getInstance().getFriendsRequest().equals("true")) {
			newFolloingDot.setVisibility(View.VISIBLE);
		} else {
			newFolloingDot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PushHelper.getInstance(getMgcApplication()).removeListener(
				MainMenuFragment.class.getName());
	}

	// 个人数据更新事件
	@Subscribe
	public void onRefreshEvent(PMyPersonalEvent refreshEvent) {
		if (refreshEvent != null) {
			pUserProfile = refreshEvent.getPUserProfileData();
			userId = pUserProfile.getUserId();
			updateView(pUserProfile);
		}
	}

	/**
	 * Writes each count as "(n)", for example a topic count of 12 shows "(12)".
	 */
	private void updateView(PUserSimpleProfile pUserProfile) {
		String avatarFileName = pUserProfile.getAvatar().getFileName();
		String avatarUrl = MgcContextProxy
				.getLegcContext(getActivity())
				.getImageUrl(avatarFileName, false);
		ImageUtils.displayImage(avatarUrl, avatar);

		userName.setText(pUserProfile.getNickname());
		groupsFollowedCount.setText("("
				+ pUserProfile.getFollowGroupCount() + ")");
		userFollowedCount.setText("(" + pUserProfile.getFriendsCount() + ")");

		topicsCount.setText("(" + pUserProfile.getTopicCount() + ")");
		followingTopicCount.setText("("
				+ pUserProfile.getFollowTopicCount() + ")");
		// A positive new-friends count shows the dot and stores "true" in the application, which
		// onResume reads back; zero or less hides it and stores "false".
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

	// 获取登陆用户的个人简介
	private void getPUserSimpleProfile() {
		// Empty parameter map: the request sends no extra parameters.
		Map<String, String> map = new HashMap<String, String>();
		// On a non-null result both fields are set before the view is updated, so later clicks
		// carry the real userId; a failure is ignored and the last shown values remain.
		LegcDB.getInstance().findFriendsRequestAsync(map,
				new ResultListener<PUserSimpleProfile>() {

					@Override
					public void onResultsSucceded(PUserSimpleProfile result) {
                       if (result!=null) {
                    	   pUserProfile = result;
   						userId = result.getUserId();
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

		// Each code matches a startActivityForResult in onClick: 405 (avatar) refetches
		// unconditionally, REQUEST_CODE_MYFRIENDS needs the same value as result code, 406
		// (following topics) needs result 407 and IS_CHANGED true, 410 (groups) needs result 411
		// and IS_CHANGED true.
		switch (requestCode) {
		case 405:{
			getPUserSimpleProfile();
			break;
		}
			
        case REQUEST_CODE_MYFRIENDS:{
        	if (resultCode==REQUEST_CODE_MYFRIENDS) {
    			getPUserSimpleProfile();
			}
			  break;
        }
        case 406: 
        	if (resultCode==407){
        		Boolean isChanged = data.getBooleanExtra("IS_CHANGED", false);
        		//关注话题有变化就刷新话题总数
        		if (isChanged) {
					getPUserSimpleProfile();
				}
			}
        	 break;
		case 410: {
			if (resultCode == 411 && data.getBooleanExtra("IS_CHANGED", false)) {
				getPUserSimpleProfile();
			}
			  break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Avatar, groups, following topics and friends are started for a result so
		// onActivityResult can refresh the counts; topics, drafts and settings go through UIHelper
		// with no result.
		switch (v.getId()) {
		case R.id.avatar:
			intent = new Intent(getActivity(), PersonalDetailActivity.class);
			intent.putExtra("userId", userId);
			startActivityForResult(intent ,405);
			break;
		case R.id.my_groups_layout:
			intent = new Intent(getActivity(), MyGroupsActivity.class);
			intent.putExtra("userId", userId);
			startActivityForResult(intent ,410);
			break;
		case R.id.my_following_topic_layout:
			intent = new Intent(getActivity(), MyFollowingTopicsActivity.class);
			// Sends 0 when no profile has arrived yet.
			long followTopicCount=0;
			if ( pUserProfile != null){
				followTopicCount=pUserProfile.getFollowTopicCount();
			} 
			intent.putExtra("FOLLOWING_TOPICS_COUNT", followTopicCount);
			startActivityForResult(intent, 406);
			break;
		case R.id.my_followings_layout:
			intent = new Intent(getActivity(), MyFriendsActivity.class);
			intent.putExtra("userId", userId);
			startActivityForResult(intent ,REQUEST_CODE_MYFRIENDS);
			break;
		case R.id.my_topics_layout:
			UIHelper.startMyTopicsActivity(getActivity(), userId);
			break;
		case R.id.my_drafts_layout:
			UIHelper.startMyDraftsActivity(getActivity());
			break;
		case R.id.settings_layout:
			UIHelper.startSettingActivity(getActivity());
			break;
		}

	}

	@Override
	public void onReceiver(PushModel pushModel) {
		// Any push carrying a non-null simple object triggers a full refetch, whatever its
		// content.
		if (pushModel != null && pushModel.simplePushObject != null) {
			// 关注或者取消关注好友更新个人数据
			getPUserSimpleProfile();
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hiding and showing, since hidden is not checked.
		SharedPreferences sharePrefer=getActivity().getApplication().getSharedPreferences(ConstantUtils.FOLLOW_TOPIC_OPERATION,0);
		// Defaults to true, so the first change with no stored value refetches; afterwards it
		// refetches only once something else sets the flag back to true.
		boolean hasChanged=sharePrefer.getBoolean(ConstantUtils.FOLLOW_TOPIC_CHANGED, true);
		if (hasChanged) {
			getPUserSimpleProfile();
			// commit writes synchronously, so the cleared flag is stored before this method
			// returns.
			sharePrefer.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_CHANGED, false).commit();
		}
	}
}
