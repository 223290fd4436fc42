/*
 * Shows the topics a user follows as a pull-to-refresh list of topic rows. Pages are loaded from
 * the profile follow-topic protocol, and a tip replaces the list when a refresh returns nothing.
 * Each row callback carries a topic and an action code. Code 8 opens the editor to comment and, on
 * return, adds one to that row's comment count in memory. Code 15 sends a follow toggle; its reply
 * is matched back to the list by topic id and the row is redrawn in place. Both paths set a flag
 * that the hosting screen can read through isChanged().
 */
package com.lenovo.mgc.ui.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.topic.TopicInexistence;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.followtopic.PFollowTopic;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.groups.items.GroupTopicViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注的话题Fragment
 * 
 * @ClassName: MyFollowingTopicsFragment
 */
public class MyFollowingTopicsFragment extends MgcPullToRefreshListFragment
		implements DefaultMgcAsyncHttpClient.ResponseListener,
		CallbackItemListener {

	/**
	 * Request parameters shared by refresh and load-more. Only refresh puts userId into it, so
	 * load-more sends whatever the last refresh set.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private DefaultMgcAsyncHttpClient asyncHttpClient;
	/**
	 * Zero means not yet resolved. onRefresh then reads it from the host activity's "userId"
	 * intent extra, which defaults to 0.
	 */
	private long userId;
	private LinearLayout emptyTip;
	private TextView emptyTipContent;
	/**
	 * Path of the list request, set in onActivityCreated. onSuccess and onFailure compare against
	 * it to tell list replies from follow-toggle replies.
	 */
	private String protocol;
	/**
	 * Position and row view saved when a comment is started (action 8), read back in
	 * onActivityResult for request 302.
	 */
	private int commentPosition;
	private View commentView;
	/**
	 * Set when a comment is submitted or a follow toggle is sent. Nothing here resets it.
	 */
	private boolean isChanged = false;
	/**
	 * Row view and position saved when a follow toggle is sent (action 15), used when the
	 * changeFollow reply arrives.
	 */
	private View followTopicView;
	private int followPositon;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mgc_fragment_topics, null);
		emptyTip = (LinearLayout) findViewById(view, R.id.topics_empty_tip);
		emptyTipContent = (TextView) findViewById(view, R.id.empty_tip);
		emptyTipContent.setText("您还没有关注的问题");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment is its own response listener, so every reply of this client, list pages and
		// follow toggles alike, arrives in onSuccess or onFailure.
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
		firstResume = true;
		// Enables pulling from both ends of the list.
		setMode(PullToRefreshBase.Mode.BOTH);

		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		ViewTypeMapping vMapping = new ViewTypeMapping(0,
				R.layout.mgc_item_topic, GroupTopicViewHolder.class);
		firstRef = false;
		// Only PTopic has a view type, keyed by class name. Topic items are drawn with the topic
		// row layout and GroupTopicViewHolder, and the adapter calls back into this fragment.
		viewTypeMappings.put(PTopic.class.getName(), vMapping);
		setListAdapter(new MgcMultiListAdapter(getActivity(), viewTypeMappings,
				this));

		protocol = "/hunter/profile/getUserFollowTopic";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse response,
			String protocol, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		if (this.protocol.equals(protocol)) {
			List<IData> idatas = response.getData();
			// An empty page counts as "nothing followed" only on a refresh, which clears the list
			// and shows the tip. An empty load-more page keeps the existing rows and hides the
			// tip.
			if (idatas.size() == 0
					&& DefaultMgcAsyncHttpClient.RequestMode.REFRESH == requestMode) {
				emptyTip.setVisibility(View.VISIBLE);
				getItems().clear();
				listAdapter.notifyDataSetChanged();
			} else {
				emptyTip.setVisibility(View.GONE);
			}
			// Runs for every list reply, empty or not, after the tip state has been set.
			updateItems(statusCode, idatas, requestMode);
		}else if ("/hunter/followTopic/changeFollow".equals(protocol)){
			List<IData> datas = response.getData();
			// The reply's first item picks the branch: PFollowTopic updates the matching row,
			// TopicInexistence shows a toast, and an empty reply does nothing.
			if (!datas.isEmpty()){
				IData data = datas.get(0);
				if (data instanceof PFollowTopic){
					PFollowTopic followTopic = (PFollowTopic) response.getData().get(0);
					Long refId = followTopic.getRefId();
					List<IData> items = getItems();
					PTopic followedTopic = null;
					// Stops at the first PTopic whose id equals the reply's refId. It clears that
					// topic's following flag and stores the followed state from the reply.
					for (IData iData : items) {
						if (!(iData instanceof PTopic)) {
							continue;
						}
						PTopic topic = (PTopic) iData;
						if (topic.getId() == refId) {
							topic.setFollowing(false);
							topic.setFollowed(followTopic.isFollow());
							followedTopic = topic;
							break;
						}
					}
					// Redraws the row saved in onCallBackItem (action 15) when the item at
					// followPositon is still the topic from the reply.
					if (followedTopic != null && followPositon < items.size()
							&& items.get(followPositon) == followedTopic) {
						updateFollowButton(followedTopic, followTopicView);
					}
				}else if (data instanceof TopicInexistence){
					// The reply can arrive after the fragment has lost its activity, and then no
					// toast can be built.
					if (getActivity() == null) {
						return;
					}
					Toast.makeText(getActivity(),
							R.string.topic_already_del_nolike,
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}

	@Override
	public void onFailure(int statusCode, MgcException error, String protocol) {
		// Only failures of the list request are shown, and only while the fragment is added. A
		// failed follow toggle is ignored here.
		if (this.protocol.equals(protocol)) {
			if (isAdded()) {
				onFailure(error.getErrorResId());
			}
		}
	}

	@Override
	protected void onRefresh() {
		// For example, an extra of 42 is read once and then sent as "42" on every later refresh.
		if (userId == 0) {
			userId = getActivity().getIntent().getLongExtra("userId", 0);
		}
		map.put("userId", userId + "");
		asyncHttpClient.refresh(protocol, minId, maxId, map, false);
	}

	@Override
	protected void onLoadMore() {
		asyncHttpClient.loadMore(protocol, minId, maxId, map);
	}

	@Override
	protected void onFirstLoad() {
		// The first load is a plain refresh, so userId is put into the shared map before any
		// load-more reuses it.
		onRefresh();
	}

	@Override
	public void onCallBackItem(int position, View view, Map<String, Object> map) {
		// The topic comes under CALLITEMPARAMKEY_1 and the action code, as text, under
		// CALLITEMPARAMKEY_2. Codes other than 8 and 15 do nothing.
		PTopic pTopic = (PTopic) map.get(ConstantUtils.CALLITEMPARAMKEY_1);
		int i = Integer.parseInt(map.get(ConstantUtils.CALLITEMPARAMKEY_2)
				.toString());
		Map<String, String> followTopicMap;
		switch (i) {
		case 8:// 评论
			commentPosition = position;
			commentView = view;
			Intent intent = new Intent(getActivity(), EditorActivity.class);
			intent.putExtra("protocol", "/legc3/comment/submitComment");// 提交评论
			intent.putExtra("protocol", "/legc3/comment/submitComment");
			intent.putExtra("type", "/legc3/index/getTopicDetail");
			intent.putExtra("refId", pTopic.getId() + "");
			// Request code 302 is matched in onActivityResult to update the comment count.
			startActivityForResult(intent,
					302);
			break;
		case 15:
			// The row's isFollowed value is sent as the isFollow parameter, as the string "true"
			// or "false".
			boolean isFollowed = (Boolean) map.get("isFollowed");

			followTopicMap = new HashMap<String, String>();
			followPositon = position;
			followTopicView = view;
			followTopicMap.put("refId", pTopic.getId() + "");
			followTopicMap.put("isFollow", isFollowed + "");

			asyncHttpClient.get("/hunter/followTopic/changeFollow",
					followTopicMap, false);
			isChanged = true;
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 302:
			// Any result other than 401 counts as a submitted comment. The topic at the saved
			// position then gains one comment, for example 7 becomes 8, without reloading the
			// list.
			if (401 != resultCode) {
				IData idata = (IData) getItems().get(commentPosition);
				if (idata instanceof PTopic) {
					PTopic topic = (PTopic) idata;
					long count = topic.getCommentsCount();
					topic.setCommentsCount(count + 1);
					listAdapter.notifyDataSetChanged();
				}
				isChanged = true;
			}
			break;
		}
	}
	
	/**
	 * Redraws one topic row after a follow toggle and keeps the topic's follow count and
	 * followUsers list in step with the screen. Following adds one to the count, colours it, sets
	 * the followers text and appends the current user to followUsers. Unfollowing subtracts one
	 * unless the count is already 0, and hides the followers line once the count is 0. Otherwise
	 * it removes the user from followUsers and rebuilds the text from the names that remain.
	 * Missing icon or count views are skipped.
	 */
	public void updateFollowButton(PTopic topic, View view) {
		ImageView followIcon = (ImageView) view.findViewById(R.id.follow_icon);
		TextView followCount = (TextView) view.findViewById(R.id.follow_count);
		LinearLayout followers = (LinearLayout) view.findViewById(R.id.followersLayout);
		TextView followerContent = (TextView) view.findViewById(R.id.followers);
        String followersContent = null;
        // Login info supplies the current user's nickname and id for the followers text and the
        // appended PUser.
        TLoginInfo loginInfo = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo();
		if (topic.isFollowed()) {
            if (followIcon != null) {
                followIcon.setImageResource(R.drawable.icon_following);
                Animation followAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.on_like);
                followIcon.startAnimation(followAnim);
            }
            if (followCount != null) {
				// For example, a count of 4 is shown as 5 and then stored as 5, so the followers
				// text below uses the new count.
				followCount.setText((topic.getFollowCount() + 1)+ "");
                followCount.setTextColor(getActivity().getResources().getColor(R.color.support_clicked_color));
				topic.setFollowCount( topic.getFollowCount() + 1);
			
	            // When the followers line is hidden, the text names only the current user.
	            // Otherwise it joins the last listed follower's nickname, the user's nickname and
	            // the new count.
	            if (followers.getVisibility() == View.GONE) {
	            	followers.setVisibility(View.VISIBLE);
	            	followersContent = loginInfo.getNickname()+" 关注了此问题";
	            	followerContent.setText(followersContent);
	            }else{
	            	int size = topic.getFollowUsers().size();
	            	followersContent = topic.getFollowUsers().get(size - 1).getNickname() + loginInfo.getNickname() + "等" + topic.getFollowCount() + "位用户关注了此问题";
	            	followerContent.setText(followersContent);
	            }
	            
	            PUser user = new PUser();
	            user.setNickname(loginInfo.getNickname());
	            user.setUserId(loginInfo.getUserId());
	            topic.getFollowUsers().add(user);
	            
            }
		} else {
            if (followIcon != null) {
                followIcon.setImageResource(R.drawable.icon_follow);
            }
            if (followCount != null) {
				// The count is lowered only while positive, so a row at 0 stays at 0.
				if (topic.getFollowCount() > 0) {
					followCount.setText((topic.getFollowCount() - 1)+ "");
	                followCount.setTextColor(getActivity().getResources().getColor(R.color.text_color_light_gray));
					topic.setFollowCount(topic.getFollowCount() - 1);
				}
				if (topic.getFollowCount() == 0) {
					followers.setVisibility(View.GONE);
				}else if (topic.getFollowCount() >= 1) {
					List<PUser> followUsers = topic.getFollowUsers();
					// With two listed followers, the first entry is dropped if its nickname
					// matches the user's, otherwise the second is dropped. The one left is then
					// named alone.
					if (followUsers.size() == 2) {
						PUser pUser = followUsers.get(0);
						if (pUser.getNickname().equals(loginInfo.getNickname())) {
							followUsers.remove(0);
						}else {
							followUsers.remove(1);
						}
						followersContent = followUsers.get(0).getNickname()+" 关注了此问题";
						
					}else if (followUsers.size() > 2) {
						// With more than two, the last entry whose nickname matches the user is
						// removed, or index 0 if none matches. The text then names the last two
						// remaining users and the count.
						int j = 0;
						for (int i = 0; i < followUsers.size(); i++) {
							PUser pUser = followUsers.get(i);
							if (pUser.getNickname().equals(loginInfo.getNickname())) {
								j = i;
							}
						}
						followUsers.remove(j);
						int size = followUsers.size();
						followersContent = followUsers.get(size - 1).getNickname() + followUsers.get(size - 2).getNickname() + "等" + topic.getFollowCount() + "位用户关注了此问题";
					}
					
					// When one or no followers are listed, no text is built, so followersContent
					// is still null here.
					followerContent.setText(followersContent);
				}
			}
		}
	}

	/**
	 * Tells the host whether a comment or a follow toggle happened while this fragment existed.
	 */
	public boolean isChanged() {
		return isChanged;
	}

}
