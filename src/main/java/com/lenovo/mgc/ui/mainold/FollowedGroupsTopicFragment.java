/*
 * Shows a pull-to-refresh list of topics and carries out the actions its rows report: comment,
 * like, follow and delete. A row reports a click through onCallBackItem with its topic and an
 * action type, and that method either opens the editor or sends a request on the shared
 * asyncHttpClient. Every reply comes back to onSuccess or onFailure, which tell requests apart by
 * URL, update the matching PTopic in the adapter's items and redraw the list. Fields such as
 * refId, followTopicView and the delTopics queue carry state from a request to its reply, so a
 * reply is matched to the latest like or follow click.
 */
package com.lenovo.mgc.ui.mainold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lenovo.legc.protocolv3.like.PLike;
import com.lenovo.legc.protocolv3.resource.PImage;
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
import com.lenovo.mgc.ui.groups.dialog.FollowTopicDialog;
import com.lenovo.mgc.ui.groups.items.GroupTopicViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowedGroupsTopicFragment extends MgcPullToRefreshListFragment
		implements DefaultMgcAsyncHttpClient.ResponseListener, CallbackItemListener{
	/**
	 * Topic-list endpoint; onSuccess compares reply URLs with it to send list replies to
	 * updateItems.
	 */
	private String protocol = "/legc3/index/getTopic";
	/**
	 * Extra query parameters for list requests; onLoadMore empties it before each load-more call.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private DefaultMgcAsyncHttpClient asyncHttpClient;
	private LinearLayout emptyTip;
	private View commentView;
	private int commentPosition;//评论
	private List<PTopic> delTopics = new ArrayList<PTopic>();// 待删除回复的话题，按请求顺序
	/**
	 * Id of the topic from the latest like click; an empty like reply toggles the topic with this
	 * id, so a second like click before the first reply changes which topic that reply updates.
	 */
	private long refId;
	private long followRefId;// 话题被关注的ID
	/**
	 * Read from shared preferences on each follow reply; true means the first-follow dialog has
	 * not been shown yet.
	 */
	private boolean isFirstFollowTopic = false;
	private View followTopicView;// 关注对应的View 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout holds topics_empty_tip, which onSuccess shows when a refresh returns no
		// topics.
		View view = inflater.inflate(R.layout.mgc_fragment_topics, null);
		emptyTip = (LinearLayout) findViewById(view, R.id.topics_empty_tip);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The client is built here with this fragment as its listener, before any refresh or row
		// click can use it.
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);	
		
		firstResume = true;
		// Enables pulling at both the top and the bottom of the list.
		setMode(PullToRefreshBase.Mode.BOTH);
		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		// Every PTopic item is drawn with the mgc_item_topic layout through GroupTopicViewHolder
		// as view type 0.
		ViewTypeMapping vMapping = new ViewTypeMapping(
				0, R.layout.mgc_item_topic, GroupTopicViewHolder.class);
		firstRef = false;
		viewTypeMappings.put(PTopic.class.getName(), vMapping);	
		// Passing this fragment as the callback listener routes row clicks to onCallBackItem.
		setListAdapter(new MgcMultiListAdapter(getActivity(), viewTypeMappings, this));
		
	}

	@Override
	public void onCallBackItem(int position, View view, Map<String, Object> params) {
		// The row passes the topic under CALLITEMPARAMKEY_1 and the action type under
		// CALLITEMPARAMKEY_2; the type is parsed from its text, so text that is not a number
		// throws NumberFormatException.
		PTopic topic = (PTopic) params.get(ConstantUtils.CALLITEMPARAMKEY_1);
		int type = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());
		switch (type) {
		case 8:
			commentPosition = position;//评论position
			commentView = view;
			// Opens the editor to submit a comment on this topic, passing the topic id as a string
			// extra; the row's position and view are kept in fields.
			Intent intent = new Intent(getActivity(), EditorActivity.class);
			intent.putExtra("protocol", "/legc3/comment/submitComment");
			intent.putExtra("protocol", "/legc3/comment/submitComment");
			intent.putExtra("type", "/legc3/index/getTopicDetail");
			intent.putExtra("refId", topic.getId() + "");
			startActivityForResult(intent, 302);
			break;
		case 9:// 话题点赞
			refId = topic.getId();
			Map<String, String> likeParams = new HashMap<String, String>();
			likeParams.put("refId", String.valueOf(refId));
			likeParams.put("type", "1");
			// The row's current like state goes as text under isLike.
			likeParams.put("isLike", String.valueOf(params.get("isLiked")));
			asyncHttpClient.get("/legc3/like/changeLike", likeParams, false);
			break;
		case 15:// 话题关注
			// The row must supply a Boolean under isFollowed; a missing value fails when it is
			// unboxed.
			boolean isFollowed = (Boolean) params.get("isFollowed");
			Map<String, String> paramsFollow = new HashMap<String, String>();
			// The row view is kept so onSuccess can redraw the follow button; only
			// the latest click is kept, so a second click before the reply replaces them.
			followRefId = topic.getId();
			followTopicView = view;
			paramsFollow.put("refId", String.valueOf(topic.getId()));
			paramsFollow.put("isFollow", String.valueOf(isFollowed));
			asyncHttpClient.get("/hunter/followTopic/changeFollow", paramsFollow, false);
			break;
		case 2:
			// Delete sends the session id with the topic id, and the topic joins delTopics only
			// after the request is issued.
			String sessionId = MgcContextProxy.getLegcContext(getActivity()).getSessionId();
			long refId = topic.getId();
			Map<String,String> deleteParams = new HashMap<String,String>();
			deleteParams.put("mSessionId", sessionId);
			deleteParams.put("topicId", refId+"");
			asyncHttpClient.get("/legc3/index/delTopicByTopicId", deleteParams, false);
			// onSuccess removes the deleted topics in request order, whatever their index.
			delTopics.add(topic);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onFailure(int errorCode, MgcException error, String url) {
		// A failed delete drops the head of delTopics so the next delete reply matches the next
		// queued topic; e.g. deleting A then B where A fails leaves only B queued for B's success.
		// This matching holds while replies come back in request order.
		if ("/legc3/index/delTopicByTopicId".equals(url) && !delTopics.isEmpty()) {
			delTopics.remove(0);
		}
		// getString and the toast need the fragment attached to its activity, so nothing is shown
		// once it is detached.
		if (isAdded()) {
            int errorResId = error.getErrorResId();
            // An error resource id of -1 falls back to unknown_code_error so a message is still
            // shown.
            if (errorResId == -1) {  //服务器未定义的错误，显示通用提示
                errorResId = R.string.unknown_code_error;
            }
		    String toastMsg = getString(errorResId);
			if (isAdded()) {
				UIHelper.toastMessage(getActivity(), toastMsg, Toast.LENGTH_LONG);			
			}
        }
	}
	
	@Override
	protected void onRefresh() {
		// minId and maxId are kept by the list base class and sent with the shared params.
		asyncHttpClient.refresh(protocol, minId, maxId, params, false);
	}

	@Override
	protected void onLoadMore() {
		// Clearing first means no leftover keys go out with the load-more request.
		params.clear();
		asyncHttpClient.loadMore(protocol, minId, maxId, params);
	}

	@Override
	protected void onFirstLoad() {
		// The first load is a plain refresh with the same protocol and params.
		onRefresh();
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse response, String url,
			DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		if(protocol.equals(url)){	
			List<IData> items = response.getData();
			// The empty tip appears only when a refresh brings back no topics; a load-more that
			// returns nothing hides it.
			if(items.size() == 0 && DefaultMgcAsyncHttpClient.RequestMode.REFRESH == requestMode){
				emptyTip.setVisibility(View.VISIBLE);
			}else{
				emptyTip.setVisibility(View.GONE);
			}
			updateItems(statusCode,items, requestMode);
		}else if ("/legc3/like/changeLike".equals(url)) {//话题点赞
			List<IData> iDatas = response.getData();
			// An empty like reply means the change went through: the topic with the stored refId
			// has its liking flag cleared and its count and state flipped; e.g. a liked topic with
			// 5 likes becomes unliked with 4.
			if(iDatas.isEmpty()){
				List<IData> items = getItems();
				for (IData iData : items) {
					if( iData instanceof PTopic ){
						PTopic pTopic = (PTopic) iData;
						if(pTopic.getId()==refId){
							pTopic.setLiking(false);
							if(pTopic.isLike()){  //如果已赞，则点赞数减1
								pTopic.setLikeCount(pTopic.getLikeCount() - 1);
							}else{
								pTopic.setLikeCount(pTopic.getLikeCount() + 1);
							}
							
							pTopic.setLike(!pTopic.isLike());
							break;
						}
					} 
				}
				listAdapter.notifyDataSetChanged();
			}else{
				// A non-empty reply only clears the liking flag on the topic named by the returned
				// PLike, leaving count and state as they were; a TopicInexistence reply shows the
				// topic-deleted toast instead.
				IData adata = iDatas.get(0);
				if( adata instanceof PLike ){
					PLike pLike = (PLike) adata;
					Long refId = pLike.getRefId();
					List<IData> items = getItems();
					for (IData iData : items) {
						if( iData instanceof PTopic ){
							PTopic pTopic = (PTopic) iData;
							if(pTopic.getId()==refId){
								pTopic.setLiking(false);
								break;
							}
						} 
					}
				}else if( adata instanceof TopicInexistence ){
					Toast.makeText(getActivity(),
							R.string.topic_already_del_nolike, Toast.LENGTH_SHORT).show();;
				}
			}
		} else if ("/legc3/index/delTopicByTopicId".equals(url)) {
			Toast.makeText(getActivity(), "删帖成功", Toast.LENGTH_SHORT).show();
			// Success removes the oldest queued topic from the adapter items by object, matching
			// replies to requests in the order they were sent.
			if (!delTopics.isEmpty()) {
				this.getItems().remove(delTopics.remove(0));
			}
			notifyDataSetChanged();
		} else if ("/hunter/followTopic/changeFollow".equals(url)) {// 关注话题
			List<IData> retDataList = response.getData();
			if(!retDataList.isEmpty()){
				IData data = retDataList.get(0);
				if(data instanceof PFollowTopic){
					PFollowTopic pFollowTopic = (PFollowTopic) data;
					Long refId = pFollowTopic.getRefId();
					List<IData> items = getItems();
					PTopic followedTopic = null;
					for(IData iData : items){
						if(!(iData instanceof PTopic)){
							continue;
						}
						PTopic pTopic = (PTopic) iData;
						// Only the first topic with the returned id is updated: its following flag
						// is cleared and its followed state is taken from the reply.
						if(pTopic.getId() == refId){
							pTopic.setFollowing(false);
							pTopic.setFollowed(pFollowTopic.isFollow());
							followedTopic = pTopic;
							break;
						}
					}
					// The reply can arrive after the screen is left.
					if(getActivity() == null){
						return;
					}
					// The topic matched by refId above is updated, and the list is redrawn from
					// the model in case the saved row view now shows another topic.
					if(followedTopic != null){
						updateFollowButton(followedTopic, followTopicView);
						notifyDataSetChanged();
					}
					//记录话题关注已变更，首次关注时显示提示对话框
					SharedPreferences sharedPreferences = getActivity().getApplication().getSharedPreferences(ConstantUtils.FOLLOW_TOPIC_OPERATION, Context.MODE_PRIVATE);
					// FOLLOW_TOPIC_KEY defaults to true, so the dialog shows on the first follow
					// reply and is then switched off by storing false; FOLLOW_TOPIC_CHANGED is set
					// on every follow reply.
					isFirstFollowTopic = sharedPreferences.getBoolean(ConstantUtils.FOLLOW_TOPIC_KEY, true);
					sharedPreferences.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_CHANGED, true).commit();
					if(isFirstFollowTopic){
						new FollowTopicDialog(getActivity()).show();
						sharedPreferences.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_KEY, false).commit();
					}
				}
			}
		}
	}

	/**
	 * Redraws a row's follow icon and count for the topic's new followed state and keeps the
	 * topic's stored count in step with the drawn one; a null icon or count view skips that part,
	 * including the model update for the count.
	 */
	public void updateFollowButton(PTopic pTopic, View view){
		ImageView followIcon = (ImageView) view.findViewById(R.id.follow_icon);
		TextView followCount = (TextView) view.findViewById(R.id.follow_count);
		TLoginInfo loginInfo = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo();
		if(pTopic.isFollowed()){
			if(followIcon != null){
				followIcon.setImageResource(R.drawable.icon_following);
				Animation onFollow = AnimationUtils.loadAnimation(getActivity(), R.anim.on_like);
				followIcon.startAnimation(onFollow);
			}
			if(followCount != null){
				// The shown and stored counts both go up by one, e.g. 3 becomes 4, and the
				// logged-in user is added to followUsers with nickname, id, avatar file name and
				// level.
				followCount.setText((pTopic.getFollowCount() + 1) + "");
				followCount.setTextColor(getActivity().getResources().getColor(R.color.support_clicked_color));
				pTopic.setFollowCount(pTopic.getFollowCount() + 1);
				PUser followUser = new PUser();
				followUser.setNickname(loginInfo.getNickname());
				followUser.setUserId(loginInfo.getUserId());
				PImage image = new PImage();
				image.setFileName(loginInfo.getAvatarFilename());
				followUser.setAvatar(image);
				followUser.setLevel(loginInfo.getLevel());
				pTopic.getFollowUsers().add(followUser);
			}
			
		}else{
			if(followIcon != null){
				followIcon.setImageResource(R.drawable.icon_follow);
			}
			if(followCount != null){
				// Unfollowing lowers the count only while it is above zero, so 0 stays 0 and keeps
				// its old colour.
				if(pTopic.getFollowCount() > 0){
					followCount.setText((pTopic.getFollowCount() - 1) + "");
					followCount.setTextColor(getActivity().getResources().getColor(R.color.text_color_light_gray));
					pTopic.setFollowCount(pTopic.getFollowCount() - 1);
				}
			}
		}
	
	}
}
