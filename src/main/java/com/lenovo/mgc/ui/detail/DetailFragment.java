/*
 * Shows one detail screen (a topic, an announcement, a resource or a system notification) as a
 * multi-type list: a content item at the top, followed by comment rows. onActivityCreated reads
 * the intent extras, picks the request path and maps item classes to row layouts. The refresh,
 * load-more and load-before callbacks then send requests through asyncHttpClient, and onSuccess
 * and onFailure route each reply by its URL. Replies use state that earlier calls left behind:
 * topic, idata, commentView and followTopicView are set by a load or a row callback, and the later
 * reply reads them.
 */
package com.lenovo.mgc.ui.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.like.PLike;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.topic.TopicInexistence;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.followtopic.PFollowTopic;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.ui.detail.items.CommentViewHolder;
import com.lenovo.mgc.ui.detail.items.GroupAnnouncementDetailHeaderViewHolder;
import com.lenovo.mgc.ui.detail.items.GroupResourceDetailHeaderViewHolder;
import com.lenovo.mgc.ui.detail.items.LoadBeforeFlag;
import com.lenovo.mgc.ui.detail.items.LoadBeforeViewHolder;
import com.lenovo.mgc.ui.detail.items.SystemNotificationContentViewHolder;
import com.lenovo.mgc.ui.detail.items.TopicContentViewHolder;
import com.lenovo.mgc.ui.detail.items.TopicInexistenceViewHolder;
import com.lenovo.mgc.ui.detail.model.GroupResourceInfo;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.groups.dialog.FollowTopicDialog;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener, CallbackItemListener, View.OnClickListener{
	
	/**
	 * Request path for the list itself. onSuccess and onFailure compare each reply URL with it to
	 * tell list replies from the like, follow, thank and topic-admin replies.
	 */
	protected String protocol;
	/**
	 * Read from the intent with a default of 0. It is sent as "refId" in every list request and
	 * passed to the comment editor.
	 */
	protected long refId ;
	protected String refType;
	protected DefaultMgcAsyncHttpClient asyncHttpClient;
	protected String notifyKey;
	/**
	 * One parameter map shared by refresh, load more and load before. Nothing removes entries, so
	 * the notify key and comment id put by a refresh are still present in later load-more and
	 * load-before requests.
	 */
	private Map<String,String> map = new HashMap<String, String>();
	/**
	 * First item of the latest refresh reply, kept only when it is one of the four content types.
	 * Otherwise the previous value stays. getIData exposes it, and onSuccess uses it to decide
	 * whether to redraw the operations bar.
	 */
	protected IData idata;
	/**
	 * Read from the intent with a default of -1 and sent on every refresh. A load-before reply
	 * with status 203 sets it back to -1, so later refreshes send -1.
	 */
	protected long commentId;
	/**
	 * Sort id of the comment used as the anchor of the last load-before request. It starts at -1,
	 * and onLoadBefore only sends when the new anchor differs from it.
	 */
	private  Number loadBeroreMaxId = -1;
	/**
	 * Set whenever a refresh or load-more reply starts with a topic. The like, follow and
	 * topic-admin replies read and change this object.
	 */
	private PTopic topic;
	private PAnnouncement announcement;
	private LinearLayout comment;
	private LinearLayout topicOperations;
	private LinearLayout supportTopic,commentTopic;
	private RelativeLayout commentLayout;
	private View commentView;
	private PComment returnComment;
	private TextView supportCount,followCount,commentCount;
	private ImageView supportIcon,followIcon;
	private int followPositon;
	/**
	 * Row view stored when a follow toggle is tapped. The changeFollow reply redraws the follow
	 * icon inside it.
	 */
	private View followTopicView;
	private long followRefId;
	/**
	 * Taken from preferences with a default of true, so the follow dialog appears after the first
	 * successful follow and the flag is then stored as false.
	 */
	private boolean isFirstFollowTopic = false;
	/**
	 * Status requested through setHandleTopicStatus. It is written into the topic only when the
	 * handleTopic reply has status 200.
	 */
	private int handleTopicStatus;
	
	/**
	 * Inflates the layout without a parent, which is why the lint warning is suppressed, and
	 * caches the bottom-bar views. Only the comment button gets its click listener here; the
	 * support and comment buttons of the topic bar get theirs in updateOperationsView.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mgc_fragment_detail, null);
		comment = (LinearLayout) findViewById(view, R.id.comment);
		topicOperations = (LinearLayout) findViewById(view, R.id.topic_operations);
		supportTopic = (LinearLayout) findViewById(view, R.id.supportTopic);
		commentTopic = (LinearLayout) findViewById(view, R.id.commentTopic);
		comment.setOnClickListener(this);
		commentLayout = (RelativeLayout) findViewById(view, R.id.detail_operations);
		supportCount = (TextView) findViewById(view, R.id.support_count);
		supportIcon = (ImageView) findViewById(view, R.id.support_icon);
		followCount = (TextView) findViewById(view, R.id.follow_count);
		followIcon = (ImageView) findViewById(view, R.id.follow_icon);
		commentCount = (TextView) findViewById(view, R.id.comment_count);
		return view;
	}

	/**
	 * Must run before any load, because it creates asyncHttpClient and sets protocol; onRefresh
	 * would fail on a null client without it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
		firstResume = true;
		firstRef = false;
		refId=getActivity().getIntent().getLongExtra(ConstantUtils.REF_ID_KEY, 0);
		refType = getActivity().getIntent().getStringExtra(ConstantUtils.REF_TYPE_KEY);
		notifyKey = getActivity().getIntent().getStringExtra(ConstantUtils.NOTIFY_KEY);
		commentId = getActivity().getIntent().getLongExtra(ConstantUtils.COMMENT_ID, -1);
		
		// Keys are fully qualified item class names. The adapter picks each row's layout and
		// holder by the class of the item at that position.
		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		// System notifications use refType itself as the request path. They render the
		// notification with the view type 0 holder and its comments as comment rows, keep the
		// default pull mode and hide the operations bar.
		if("/hunter/notification/getSysNotifyDetail".equals(refType)){
			protocol="/hunter/notification/getSysNotifyDetail";
			ViewTypeMapping vMapping = new ViewTypeMapping(0,R.layout.mgc_item_group_announcement_detail_header,
					SystemNotificationContentViewHolder.class);
			viewTypeMappings.put(PSystemNotify.class.getName(),vMapping);
			viewTypeMappings.put(PComment.class.getName(),new ViewTypeMapping(1,R.layout.mgc_item_detail_comment,
					CommentViewHolder.class));
			commentLayout.setVisibility(View.GONE);
		}else{
			// Every type except system notifications can be pulled from both ends, so both
			// onRefresh and onLoadMore can fire.
			setMode(PullToRefreshBase.Mode.BOTH);
			if("/legc3/index/getTopicDetail".equals(refType)){
				// Topic details use their own operations bar instead of the plain comment button;
				// updateOperationsView shows the button again for the topic owner.
				protocol="/hunter/group/getTopicDetailWithLike";
				ViewTypeMapping vMapping = new ViewTypeMapping(0,R.layout.mgc_item_topic_detail_content,
						TopicContentViewHolder.class);
				viewTypeMappings.put(PTopic.class.getName(),vMapping);
				
				comment.setVisibility(View.GONE);
				
			}else if("/legc3/product/getAnnoucementDetail".equals(refType)){
				protocol="/hunter/group/getAnnoucementDetail";
				ViewTypeMapping vMapping = new ViewTypeMapping(0,R.layout.mgc_item_group_announcement_detail_header,
						GroupAnnouncementDetailHeaderViewHolder.class);
				viewTypeMappings.put(PAnnouncement.class.getName(),vMapping);
				comment.setVisibility(View.VISIBLE);
			}else if("/legc3/notification/getResourceDetail".equals(refType)){
				protocol="/hunter/resource/getResourceDetail";
				ViewTypeMapping vMapping = new ViewTypeMapping(0,R.layout.mgc_item_group_resource_detail_header,
						GroupResourceDetailHeaderViewHolder.class);
				viewTypeMappings.put(GroupResourceInfo.class.getName(),vMapping);
				comment.setVisibility(View.VISIBLE);
			}
			
			// View types 1 to 3 are shared by all non-notification screens: comment rows, the
			// load-before marker row and the placeholder for a missing topic.
			ViewTypeMapping vMapping1 = new ViewTypeMapping(1,R.layout.mgc_item_detail_comment,
					CommentViewHolder.class);
			ViewTypeMapping vMapping2 = new ViewTypeMapping(2, R.layout.mgc_item_load_before,
					LoadBeforeViewHolder.class);
			ViewTypeMapping vMapping3 = new ViewTypeMapping(3, R.layout.topic_inexistence,
					TopicInexistenceViewHolder.class);
			viewTypeMappings.put(PComment.class.getName(),vMapping1);
			viewTypeMappings.put(LoadBeforeFlag.class.getName(), vMapping2);
			viewTypeMappings.put(TopicInexistence.class.getName(), vMapping3);
			
		}
		// Passing this as the item listener routes row events (thank, load before, follow) to
		// onCallBackItem.
		setListAdapter(new MgcMultiListAdapter(getActivity(),viewTypeMappings,this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSuccess(int statusCode, PDataResponse response,
			String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// Replies can arrive after the fragment is detached. Returning early avoids calling
		// getString or touching views when there is no activity.
		if (!isAdded()) {
			return;
		}
		if(protocol.equals(url)){
			List<IData> idatas = response
					.getData();
			if(!idatas.isEmpty()){
				// Only a refresh replaces idata, and only when the head item is one of the four
				// content classes. Load-more replies start with comments and leave it unchanged.
				if(DefaultMgcAsyncHttpClient.RequestMode.REFRESH==requestMode){
					IData topContent = idatas.get(0);
					if(topContent!=null&&(topContent instanceof PAnnouncement||topContent instanceof PSystemNotify||
							topContent instanceof PResource||topContent instanceof PTopic)){
						idata=idatas.get(0);
					}
				}
				// Assumes the adapter holds [content, marker, comments...]. It drops the marker at
				// index 1, inserts the older comments at index 1, and for status 200 puts a new
				// marker back at index 1 above them. Example: [T, Flag, C5, C6] with reply [C3,
				// C4] and status 200 becomes [T, Flag, C3, C4, C5, C6]; with status 203 it becomes
				// [T, C3, C4, C5, C6].
				if(DefaultMgcAsyncHttpClient.RequestMode.LOADBEFORE==requestMode){
					IData idata = listAdapter.getItems().get(1);
					if(idata instanceof LoadBeforeFlag){
						listAdapter.getItems().remove(1);
					}
					listAdapter.getItems().addAll(1, idatas);
					if(response.getStatusCode()==200){
						listAdapter.getItems().add(1, new LoadBeforeFlag());
					}else if(response.getStatusCode()==203){
						commentId=-1;
					}
					listAdapter.notifyDataSetChanged();
				}else{
					// Refresh and load-more replies record the topic or announcement and read
					// whether older comments exist. The marker is inserted at index 1 only on
					// refresh, so it sits between the content and the first comment.
					boolean isCanLoadBefore = false;
					if(idatas.get(0) instanceof PTopic){
						topic = (PTopic)idatas.get(0);
						isCanLoadBefore = topic.isCanLoadBefore();
					}
					if(idatas.get(0) instanceof PAnnouncement){
						announcement = (PAnnouncement) idatas.get(0);
						isCanLoadBefore = ((PAnnouncement)idatas.get(0)).isCanLoadBefore();
					}
					
					if(isCanLoadBefore==true&&DefaultMgcAsyncHttpClient.RequestMode.REFRESH==requestMode){
						LoadBeforeFlag flag = new LoadBeforeFlag();
						idatas.add(1,flag);
					}
				}
				
			}
			// The base class merges the reply. For load before, the adapter has already been
			// changed above, and idatas is passed along as well.
			updateItems(statusCode, idatas, requestMode);
			
			// Runs after every list reply while idata is a topic, including load more, because
			// idata outlives the refresh that set it.
			if(idata instanceof PTopic){
				PTopic topic = (PTopic) idata;
				updateOperationsView(topic);
			}	
			
		}else if("/legc3/topicadmin/handleTopic".equals(url)){
			// The status is written into both idata and the topic field, which normally hold the
			// same topic after a refresh. 402 shows the no-permission message; any other status
			// shows the generic failure message.
			if(response.getStatusCode()==200){
				if(idata instanceof PTopic){
					PTopic topic = (PTopic) idata;
					topic.setStatus(handleTopicStatus);
				}
				topic.setStatus(handleTopicStatus);
				notifyDataSetChanged();

			} else if (response.getStatusCode() == 402) {
				UIHelper.toastMessage(getMgcApplication(),
						getString(R.string.no_permission));
			} else {
				UIHelper.toastMessage(getMgcApplication(), getString(R.string.process_fail));
			}
		} else if ("/legc3/comment/thanksForReply".equals(url)) {
			// commentView is the row stored by the type 7 callback. The thank icon is shown as
			// selected, and the click listener is removed so the same reply cannot be thanked
			// twice.
			RelativeLayout thank_layout = (RelativeLayout) commentView
					.findViewById(R.id.thank_layout);
			ImageView thank = (ImageView) commentView.findViewById(R.id.thank);
			thank_layout.setVisibility(View.VISIBLE);
			thank.setImageResource(R.drawable.icon_thank_selected);
			thank_layout.setOnClickListener(null);
		}else if("/hunter/followTopic/changeFollow".equals(url)){
			
			List<IData> datas =  response
					.getData();
			// An empty reply changes nothing. Otherwise the server's follow state is copied into
			// the topic, the stored row is redrawn and the in-progress flag is cleared.
			// FOLLOW_TOPIC_CHANGED is written on every success; the dialog appears only while
			// FOLLOW_TOPIC_KEY is still true.
			if(!datas.isEmpty()){
				IData data = datas.get(0);
				if(data instanceof PFollowTopic){
					PFollowTopic followTopic = (PFollowTopic) data;
					topic.setFollowed(followTopic.isFollow());	
					
				}
				updateFollowButton(topic, followTopicView);
				topic.setFollowing(false);
				
				SharedPreferences preferences = getActivity().getApplication().getSharedPreferences(ConstantUtils.FOLLOW_TOPIC_OPERATION, Context.MODE_PRIVATE);
				isFirstFollowTopic = preferences.getBoolean(ConstantUtils.FOLLOW_TOPIC_KEY, true);
				preferences.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_CHANGED, true).commit();
				if(isFirstFollowTopic){
					FollowTopicDialog dialog = new FollowTopicDialog(getActivity());
					dialog.show();
					preferences.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_KEY, false).commit();
				}		
			}
			
		}else if("/hunter/likeTopic/changeLike".equals(url)){
			List<IData> datas =  response
					.getData();
			// The like state and the in-progress flag change only when the reply's refId matches
			// the loaded topic, while updateSupportButton runs for any like reply. An empty reply
			// still clears the flag so the next tap can send again.
			if(!datas.isEmpty()){
				IData data = datas.get(0);
				if(data instanceof PLike){
					PLike pLike =(PLike) data;
					Long refId =pLike.getRefId();
					if(topic.getId()==refId){
						topic.setLiking(false);
						topic.setLike(pLike.isLike());
					}
					updateSupportButton(topic);
				}
			}else{
				topic.setLiking(false);
			}
		}
	}

	/**
	 * List failures go to the base class handler with the exception's resource id. The other
	 * requests show a toast, and a failed like clears the in-progress flag so the button works
	 * again.
	 */
	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		if (!isAdded()) {
			return;
		}
		if (protocol.equals(url)) {
			int errorResId = exception.getErrorResId();
			onFailure(errorResId);
		}else if("/hunter/followTopic/changeFollow".equals(url)){
			UIHelper.toastMessage(getActivity(), "关注/取消关注 失败");
		}else if ("/legc3/comment/thanksForReply".equals(url)) {
			UIHelper.toastMessage(getActivity(), "回复评论失败");
		}else if("/hunter/likeTopic/changeLike".equals(url)){
			if (topic != null) {
				topic.setLiking(false);
			}
		}else if("/legc3/topicadmin/handleTopic".equals(url)){
			int resId = exception.getErrorResId();
			// A resource id of -1 means the exception carries no message, so the unknown-error
			// string is used instead.
			if (resId == -1) {
				resId = R.string.unknown_code_error;
			}
			String msg = getString(resId);
			UIHelper.toastMessage(getActivity(), msg);
		}	
	}
	
	/**
	 * Sends the target id, notify key and comment id together with the base class's minId and
	 * maxId bounds.
	 */
	@Override
	protected void onRefresh() {
		map.put("refId", ""+refId);
		map.put(ConstantUtils.NOTIFY_KEY, notifyKey);
		map.put(ConstantUtils.COMMENT_ID, ""+commentId);
		asyncHttpClient.refresh(protocol, minId, maxId, map, false);
	}

	/**
	 * Only refId is refreshed here. The notify key and comment id from the last refresh are still
	 * in the shared map, and maxId is passed before minId.
	 */
	@Override
	protected void onLoadMore() {
		map.put("refId", ""+refId);
		asyncHttpClient.loadMore(protocol, maxId, minId, map);
	}
	/**
	 * Expects at least three items, with the marker at index 1 and a comment at index 2. That
	 * comment's sort id becomes the anchor, and a request is sent only when the anchor differs
	 * from the previous one.
	 */
	private void onLoadBefore() {		
		map.put("refId", ""+refId);
		IData idata = listAdapter.getItems().get(2);
		IData loadBeforeFlag = listAdapter.getItems().get(1);
		if(null!=idata&&idata instanceof PComment&&loadBeforeFlag instanceof LoadBeforeFlag){			
			Number maxId = ((PComment)idata).getSortId();
			if(loadBeroreMaxId!=maxId){
				loadBeroreMaxId = ((PComment)idata).getSortId();
				asyncHttpClient.loadBefore(protocol, loadBeroreMaxId, minId, map);
			}
		}
	}
	
	/**
	 * The first load is a plain refresh, so it sends the same parameters as a pull from the top.
	 */
	@Override
	protected void onFirstLoad() {
		onRefresh();
	}



	/**
	 * Row holders pass the item under key 1 and a numeric event type under key 2, parsed with
	 * parseInt. Type 7 sends thanks for a comment, 13 loads older comments and 15 toggles
	 * following the topic.
	 */
	@Override
	public void onCallBackItem(int position, View view, Map<String, Object> params) {
		Object iData = params.get(ConstantUtils.CALLITEMPARAMKEY_1);
		int type = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());
		switch (type) {
			case 7:
				 commentView = view;
				 PComment pComment = null;
					if(null!=iData&&iData instanceof PComment){
						pComment = (PComment)iData;
					}
					if (7 == type) {
						Map<String, String> thankCommentMap = new HashMap<String, String>();
						// The comment's refId is sent as the discussion id, together with the
						// comment's own id. The row view is kept so the reply can mark it.
						thankCommentMap.put("discussionId",
								String.valueOf(pComment.getRefId()));
						thankCommentMap.put("commentId", String.valueOf(pComment.getId()));
						asyncHttpClient.post("/legc3/comment/thanksForReply",
								thankCommentMap, false);
					}
	
			break;
			case 13:
				onLoadBefore();
				break;
			case 15:
				// The row's current follow flag is sent as "isFollow". The row view is stored so
				// the reply can update its icon.
				boolean isFollowed = (Boolean) params.get("isFollowed");
				if(null!=iData&&iData instanceof PTopic){
					PTopic pTopic = (PTopic) iData;
					Map<String,String> followTopicMap = new HashMap<String, String>();
					followRefId = pTopic.getId();
					followPositon = position;
					followTopicView = view;
					followTopicMap.put("refId", String.valueOf(pTopic.getId()));
					followTopicMap.put("isFollow", String.valueOf(isFollowed));
					asyncHttpClient.get("/hunter/followTopic/changeFollow",
							followTopicMap, false);
				}
				break;
			default:
				break;
		}
		
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 301 is the one used by both editor launches in onClick. A result without
		// data, or with result code 401, is ignored.
		if (requestCode == 301 && data != null && 401 != resultCode) {
			
			returnComment = (PComment) data.getSerializableExtra("comment");		
			if(null!=returnComment){
				List<IData> iDatas = getItems();
				// Every topic or announcement in the list has its comment count raised by one; for
				// a topic the bottom-bar counter is updated as well.
				for (IData iData : iDatas) {
					if(iData instanceof PTopic){
						PTopic topic = (PTopic) iData;
						topic.setCommentsCount(topic.getCommentsCount()+1);
						if(null !=commentCount){
							commentCount.setText(String.valueOf(topic.getCommentsCount()));
						}
					}else if(iData instanceof PAnnouncement){
						PAnnouncement announcement = (PAnnouncement) iData;
						announcement.setCommentsCount(announcement.getCommentsCount()+1);
					}					
				}
				// The returned comment is appended at the end only when the base class is not in
				// load-more state.
				if(!loadMoreStatus){
				listAdapter.getItems().add(returnComment);
				listAdapter.notifyDataSetChanged();
				}
			}
		} 
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.comment:
				// Opens the editor with the submit-comment path, the screen's refType and the
				// target id as a string. It is started through the activity with request code 301,
				// the code checked in onActivityResult.
				Intent intent = new Intent(getActivity(), EditorActivity.class);
				intent.putExtra("protocol", "/legc3/comment/submitComment");
				intent.putExtra("type", refType);
				intent.putExtra("refId", String.valueOf(refId));
				getActivity().startActivityForResult(intent, 301);
				break;
			case R.id.supportTopic:
				// Likes are sent only for topic screens with a loaded topic and a network
				// connection. The liking flag blocks another request until the reply or a failure
				// clears it, and the server receives the opposite of the current like state.
				if(NetWorkUtils.isNetworkConnected(getActivity())&&"/legc3/index/getTopicDetail".equals(refType)&&topic!=null){
					if(!topic.isLiking()){
						topic.setLiking(true);
						final boolean isLike;
						if (topic.isLike()) {
							isLike = false;
						} else {
							isLike = true;
						}
						Map<String,String> likeTopicMap = new HashMap<String, String>();
						likeTopicMap.put("refId", String.valueOf(topic.getId()));
						likeTopicMap.put("isLike", String.valueOf(isLike));
						asyncHttpClient.get("/hunter/likeTopic/changeLike",
								likeTopicMap, false);	
					}
				}
				break;
			case R.id.commentTopic:
				// Same editor launch as the comment button, but only on topic screens and only
				// while connected.
				if(NetWorkUtils.isNetworkConnected(getActivity())&&"/legc3/index/getTopicDetail".equals(refType)){
					Intent intent1 = new Intent(getActivity(), EditorActivity.class);
					intent1.putExtra("protocol", "/legc3/comment/submitComment");
					intent1.putExtra("type", refType);
					intent1.putExtra("refId", String.valueOf(refId));
					getActivity().startActivityForResult(intent1, 301);
					
				}
				break;
		}
		
	}
	public IData getIData(){
		return idata;
	}

	/**
	 * The topic owner sees the comment button without the operations bar; everyone else gets the
	 * bar with click listeners. A count of zero shows the label text instead of 0. The icon is
	 * switched only to the selected look; it is not reset when the topic is not liked.
	 */
	private void updateOperationsView(PTopic toipc) {
		long currUserId = MgcContextProxy.getLegcContext(getActivity())
				.getLoginUserId();
		if (currUserId == topic.getOwner().getUserId()) {
			comment.setVisibility(View.VISIBLE);
			topicOperations.setVisibility(View.GONE);
		}else{
			topicOperations.setVisibility(View.VISIBLE);
			supportTopic.setOnClickListener(this);
			commentTopic.setOnClickListener(this);
			
		}
		if(topic.getCommentsCount()>0){
			commentCount.setText(String.valueOf(topic.getCommentsCount()));
		}else{
			commentCount.setText(getResources().getString(R.string.comment));
		}
		
		if (topic.getLikeCount()>0) {
			supportCount.setText(String.valueOf(topic.getLikeCount()));
		} else {
			supportCount.setText(getResources().getString(R.string.support));
		}
		if (topic.isLike()) {
			supportIcon.setImageResource(R.drawable.icon_support_selected);
			supportCount.setTextColor(getActivity().getResources().getColor(
					R.color.support_clicked_color));
		}
		
	}
	
	/**
	 * The icon is looked up inside the given row and skipped when absent. Only a follow plays the
	 * animation; an unfollow just swaps the image.
	 */
	public void updateFollowButton(PTopic topic,View view){
		ImageView followIcon = (ImageView) view.findViewById(R.id.followIcon);

		if (topic.isFollowed()) {
			if (followIcon != null) {
				followIcon.setImageResource(R.drawable.icon_following);
				Animation followAnim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.on_like);
				followIcon.startAnimation(followAnim);
			}
		} else {
			if (followIcon != null) {
				followIcon.setImageResource(R.drawable.icon_follow);
			}
		} 	
	}
	
	/**
	 * Called after the server confirms a like change, so isLike already holds the new state. The
	 * count is adjusted locally by one rather than read from the server. The supporter summary is
	 * looked up in the list's child view at index 1.
	 */
	public void updateSupportButton(PTopic topic){
		
		TLoginInfo loginInfo = MgcContextProxy.getLegcContext(getActivity())
				.getLoginInfo();
		String supportersContent = null;
		String supportersContentSecond = null;
		RelativeLayout supporters = null;
		TextView supporterTv = null,supporterContent = null;
		View topicContentView = getListView().getChildAt(1);
		if (topicContentView != null) {
			supporters = (RelativeLayout) topicContentView
					.findViewById(R.id.comment_title_layout);
			supporterContent = (TextView) topicContentView
					.findViewById(R.id.comment_count);
			supporterTv = (TextView) topicContentView
					.findViewById(R.id.commentTv);

		}
	 	// Example: a like count of 0 becomes 1, the bar shows 1, and the summary shows only the
	 	// user's own nickname. With 2 or more, the summary is the user's nickname, "、", and the
	 	// last name in the like list, and more than 2 uses the plus-form count string. The user is
	 	// then added to the like list so a later unlike can find them.
	 	if(topic.isLike()){
			if (supportIcon != null && supportCount != null) {
				supportIcon
						.setImageResource(R.drawable.icon_support_selected);
				Animation LikeAnim = AnimationUtils.loadAnimation(
						getActivity(), R.anim.on_like);
				supportIcon.startAnimation(LikeAnim);
				supportCount.setText(String.valueOf(topic.getLikeCount() + 1));
				supportCount.setTextColor(getActivity().getResources()
						.getColor(R.color.support_clicked_color));
				topic.setLikeCount(topic.getLikeCount() + 1);
			}
			if (supporters != null && supporterContent != null
					&& supporterTv != null) {
				final int size = topic.getLikeUsers().size();
				if (topic.getLikeCount() == 1) {
					supporters.setVisibility(View.VISIBLE);
					supportersContent = loginInfo.getNickname();
					supportersContentSecond = getResources().getString(
							R.string.supporters_count, topic.getLikeCount());
				} else if (topic.getLikeCount() == 2) {
					supportersContent = loginInfo.getNickname()
							+ "、"
							+ topic.getLikeUsers().get(size - 1)
									.getNickname();
					supportersContentSecond = getResources().getString(
							R.string.supporters_count, topic.getLikeCount());

				} else if (topic.getLikeCount() > 2) {
					supportersContent = loginInfo.getNickname()
							+ "、"
							+ topic.getLikeUsers().get(size - 1)
									.getNickname();
					supportersContentSecond = getResources().getString(
							R.string.supporters_count_plus,
							topic.getLikeCount());
				}
				PUser user = new PUser();
				user.setNickname(loginInfo.getNickname());
				user.setUserId(loginInfo.getUserId());
				PImage image = new PImage();
				image.setFileName(loginInfo.getAvatarFilename());
				user.setAvatar(image);
				user.setLevel(loginInfo.getLevel());
				topic.getLikeUsers().add(user);

				if (!TextUtils.isEmpty(supportersContent)
						&& !TextUtils.isEmpty(supportersContentSecond)) {
					supporterContent.setText(supportersContent);
					supporterTv.setText(supportersContentSecond);
				}
			}
		}else{
			// The count is lowered only when it is above zero; a count of 1 shows the label text
			// instead of 0.
			if (supportIcon != null && supportCount != null) {
				supportIcon.setImageResource(R.drawable.icon_support);
				if (topic.getLikeCount() > 0) {
					if (topic.getLikeCount() == 1) {
						supportCount.setText(getResources().getString(R.string.support));
					} else {
						supportCount
								.setText(String.valueOf(topic.getLikeCount() - 1));
					}
					supportCount.setTextColor(getActivity().getResources()
							.getColor(R.color.text_color_light_gray));
					topic.setLikeCount(topic.getLikeCount() - 1);
				}
			}
			if (supporters != null && supporterContent != null
					&& supporterTv != null) {
				// Removes the first like entry whose nickname equals the user's, then builds the
				// summary from the last two remaining entries. Example: [A, B, me] with count 3
				// becomes [A, B] and "B、A" with count 2. An empty list hides the summary.
				int position = -1;
                List<PUser> likeUsers = topic.getLikeUsers();
                for (int i = 0; i < likeUsers.size(); i++) {
					if (likeUsers.get(i).getNickname()
							.equals(loginInfo.getNickname())) {
						position = i;
						break;
					}
				}
                
                if(position>=0){
                	likeUsers.remove(position);
                }
                
                int size = likeUsers.size();
				if (likeUsers.size() == 0) {
					if (supporters != null) {
						supporters.setVisibility(View.GONE);
					}
				}else if(likeUsers.size()==1){
					supportersContent = likeUsers.get(0).getNickname();
					supportersContentSecond = getResources().getString(
							R.string.supporters_count, topic.getLikeCount());
				}else if (likeUsers.size() == 2) {
					supportersContent =likeUsers.get(size - 1).getNickname()
							+ "、"
							+ likeUsers.get(size - 2)
									.getNickname();
					supportersContentSecond = getResources().getString(
							R.string.supporters_count, topic.getLikeCount());

				} else if (likeUsers.size() > 2) {
					supportersContent = likeUsers.get(size - 1).getNickname()
							+ "、"
							+ likeUsers.get(size - 2)
									.getNickname();
					supportersContentSecond = getResources().getString(
							R.string.supporters_count_plus,
							topic.getLikeCount());
				}

				if (!TextUtils.isEmpty(supportersContent)
						&& !TextUtils.isEmpty(supportersContentSecond)) {
					supporterContent.setText(supportersContent);
					supporterTv.setText(supportersContentSecond);
				}

				return;
			}	
	 	}

	}

	/**
	 * The status is remembered before sending so the reply can apply it. Nothing is sent until a
	 * topic has been loaded.
	 */
	public void setHandleTopicStatus(int status) {
		handleTopicStatus = status;
		Map<String, String> params = new HashMap<String, String>();
		if (topic != null) {
			params.put("refId", String.valueOf(topic.getId()));
			params.put("status", String.valueOf(status));
			asyncHttpClient.get("/legc3/topicadmin/handleTopic", params, false);
		}
	}
	
	

}
