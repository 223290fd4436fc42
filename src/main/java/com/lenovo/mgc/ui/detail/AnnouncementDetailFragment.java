/*
 * Shows one announcement or system notification: a header WebView loads the rendered page for
 * refId, and a pull-to-refresh list beneath it holds a like-summary row, an optional marker for
 * loading earlier comments, and the comments. onActivityCreated reads refId, refType, notifyKey
 * and commentId from the host intent, builds the header, and picks the request protocol and item
 * view types from refType. The first load calls onRefresh, and replies arrive in onSuccess or
 * onFailure, which branch on the request URL. Refresh replies are rearranged so index 0 is the
 * like-summary row and index 1 the load-before marker when present; onLoadBefore, the LOADBEFORE
 * reply and updateMinIdAndMaxId all depend on those positions. The like button sends a toggle
 * request guarded by isSupporting, and its reply updates the shared announcement, the row at index
 * 0 and the bottom bar.
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient.RequestMode;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient.ResponseListener;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.ui.announcement.items.CommentCountFlag;
import com.lenovo.mgc.ui.detail.items.CommentCountViewHolder;
import com.lenovo.mgc.ui.detail.items.CommentViewHolder;
import com.lenovo.mgc.ui.detail.items.LoadBeforeFlag;
import com.lenovo.mgc.ui.detail.items.LoadBeforeViewHolder;
import com.lenovo.mgc.ui.detail.items.SystemNotificationContentViewHolder;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class AnnouncementDetailFragment.The Fragment of announcement detail.
 */
public class AnnouncementDetailFragment extends MgcPullToRefreshListFragment implements ResponseListener,
                CallbackItemListener, OnClickListener {

        /**
         * Intent extra key under which MyWebViewClient passes a tapped link's URL to
         * Announcement3GPage.
         */
        public static final String ANNOUNCEMENT_3G_URL="announcement_3g_url";

        /** The idata. */
        protected IData idata;

        /** The protocol. */
        protected String protocol;

        /** The map. */
        private Map<String, String> map = new HashMap<String, String>();

        /** The async http client. */
        protected DefaultMgcAsyncHttpClient asyncHttpClient;

        /** The ref id. */
        protected long refId;

        /** The refType. */
        protected String refType;

        /** The notifyKey. */
        protected String notifyKey;

        /** The commentId. */
        protected long commentId;

        private LinearLayout comment;
        private TextView commentCount;

        private LinearLayout support;
        private ImageView supportIcon;
        private TextView supportCount;

        private PAnnouncement announcement;

        /**
         * Sort id last sent as the bound of a load-before request. Starting at -1 makes the first
         * tap on the marker always send a request.
         */
        private Number loadBeroreMaxId = -1;

        /**
         * Like state requested by the toggle that is in flight: onSuccess applies it to the
         * announcement and onFailure applies its inverse.
         */
        private boolean isSupported;

        private View headView;

        private WebView contentWV;
        
        /**
         * The one link in the header page that is handed to an external viewer instead of
         * Announcement3GPage; it is taken from the announcement on each refresh that carries one.
         */
        private String romUrl;

        /**
         * Comment returned by the editor; onActivityResult appends it to the end of the list.
         */
        private PComment returnComment;
        /**
         * True while a like toggle awaits its reply, so further taps on the support button are
         * ignored until onSuccess or onFailure clears it.
         */
        private boolean isSupporting = false;
        /**
         * Loading indicator above the page; hidden by MyWebViewClient once the header page
         * finishes loading.
         */
        private LinearLayout loadingTop;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflated with a null parent, so the layout's root layout params are not applied
                // against the container.
                View view = inflater.inflate(R.layout.mgc_fragment_announcement_detail, null);

                comment = (LinearLayout) findViewById(view, R.id.comment);
                commentCount = (TextView) findViewById(view, R.id.comment_count);

                support = (LinearLayout) findViewById(view, R.id.support);
                supportIcon = (ImageView) findViewById(view, R.id.support_icon);
                supportCount = (TextView) findViewById(view, R.id.support_count);
                // The support row and the comment row both go to this fragment's onClick, which
                // tells them apart by view id.
                support.setOnClickListener(this);
                
                loadingTop = (LinearLayout) findViewById(view, R.id.loading_top);
                comment.setVisibility(View.VISIBLE);
                comment.setOnClickListener(this);
                return view;
        }
        
        /**
         * Must run after refId is read from the intent, because the page URL embeds it. With refId
         * 42 the WebView loads
         * "<base>/hunter/group/getAnnouncementPage?refId=42&mSessionId=<session>", where both
         * placeholders come from the shared context.
         */
        private void initHeader(){
            headView = getViewByLayoutInflater(R.layout.mgc_item_group_announcement_header_new, null);
            contentWV = (WebView) findViewById(headView, R.id.contentWV);
            contentWV.getSettings().setLoadsImagesAutomatically(true);
            // JavaScript, wide viewport and overview mode let the page scale to the screen width;
            // the client set next decides what happens to links tapped inside the page.
            contentWV.getSettings().setJavaScriptEnabled(true);
            contentWV.getSettings().setUseWideViewPort(true);
            contentWV.getSettings().setAppCacheEnabled(true);
            contentWV.getSettings().setLoadWithOverviewMode(true);
            
            contentWV.setWebViewClient(new MyWebViewClient());
            
            String baseUrl = MgcContextProxy.getLegcContext(getActivity()).getBaseUrl();
            String mSessionId = MgcContextProxy.getLegcContext(getActivity()).getSessionId();
            String announcement3Gurl = new StringBuilder(String.valueOf(baseUrl)).append("/hunter/group/getAnnouncementPage")
                    .append("?refId=").append(refId).append("&mSessionId=").append(mSessionId).toString();
            contentWV.loadUrl(announcement3Gurl);
                        
            // Added before setListAdapter is called in onActivityCreated; older platform versions
            // of ListView accept header views only before an adapter is set.
            getListView().addHeaderView(headView);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);

                asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
                firstResume = true;
                firstRef = false;

                // Missing extras fall back to 0 for refId and -1 for commentId; commentId is sent
                // with every refresh.
                refId = getActivity().getIntent().getLongExtra(ConstantUtils.REF_ID_KEY, 0);
                refType = getActivity().getIntent().getStringExtra(ConstantUtils.REF_TYPE_KEY);
                notifyKey = getActivity().getIntent().getStringExtra(ConstantUtils.NOTIFY_KEY);
                commentId = getActivity().getIntent().getLongExtra(ConstantUtils.COMMENT_ID, -1);

                initHeader();
                
                Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
                // System notifications map both the notification and its comments to view type 0
                // and the same holder, and leave the pull mode at the base class default.
                if ("/hunter/notification/getSysNotifyDetail".equals(refType)) {
                        protocol = "/hunter/notification/getSysNotifyDetail";
                        ViewTypeMapping vMapping4 = new ViewTypeMapping(0,
                                        R.layout.mgc_item_group_announcement_detail_header,
                                        SystemNotificationContentViewHolder.class);

                        viewTypeMappings.put(PSystemNotify.class.getName(), vMapping4);
                        viewTypeMappings.put(PComment.class.getName(), vMapping4);

                } else {
                        // Mode.BOTH enables pulling at both ends of the list, so the top triggers
                        // onRefresh and the bottom onLoadMore.
                        setMode(Mode.BOTH);
                        // The announcement refType is answered by a different request path, so
                        // protocol and refType differ for announcements; onClick still checks
                        // refType.
                        if ("/legc3/product/getAnnoucementDetail".equals(refType)) {
                                protocol = "/hunter/group/getAnnoucementDetail";
                        }

                        // View types 0, 1 and 2 are keyed by item class name: the like-summary
                        // row, a comment, and the load-before marker.
                        ViewTypeMapping vMapping5 = new ViewTypeMapping(0, R.layout.mgc_item_comment_count,
                                        CommentCountViewHolder.class);
                        ViewTypeMapping vMapping6 = new ViewTypeMapping(1, R.layout.mgc_item_detail_comment,
                                        CommentViewHolder.class);
                        ViewTypeMapping vMapping7 = new ViewTypeMapping(2, R.layout.mgc_item_load_before,
                                        LoadBeforeViewHolder.class);

                        viewTypeMappings.put(CommentCountFlag.class.getName(), vMapping5);
                        viewTypeMappings.put(PComment.class.getName(), vMapping6);
                        viewTypeMappings.put(LoadBeforeFlag.class.getName(), vMapping7);

                }
                setListAdapter(new MgcMultiListAdapter(getActivity(), viewTypeMappings, this));

        }

        @Override
        public void onResume() {
                super.onResume();
        }

        @SuppressWarnings("unused")
        @Override
        public void onSuccess(int statusCode, PDataResponse response, String url, RequestMode requestMode) {
                // Only list replies for protocol take this branch; like toggles go to the branch
                // below, and other URLs are ignored.
                if (protocol.equals(url)) {

                        List<IData> idatas = response.getData();
                        if (!idatas.isEmpty()) {
                        	// On REFRESH the first item is kept as idata, as long as it is one of
                        	// the three content types.
                        	if(DefaultMgcAsyncHttpClient.RequestMode.REFRESH == requestMode){
	                            IData topContent = idatas.get(0);
	                            if (topContent != null
	                                            && (topContent instanceof PAnnouncement
	                                            		|| topContent instanceof PSystemNotify|| topContent instanceof PResource)) {
	                                    this.idata = topContent;
	                            }
                        	}
                                // LOADBEFORE reply: the marker at index 1 is removed and the older
                                // comments are inserted at index 1, just below the like-summary
                                // row. Status 200 puts a fresh marker above them so still older
                                // comments can be requested; status 203 sets commentId to -1,
                                // which later refreshes then send.
                                if (RequestMode.LOADBEFORE == requestMode) {
                                        IData idata = listAdapter.getItems().get(1);
                                        if (idata instanceof LoadBeforeFlag) {
                                                listAdapter.getItems().remove(1);
                                        }
                                        listAdapter.getItems().addAll(1, idatas);

                                        if (response.getStatusCode() == 200) {
                                                listAdapter.getItems().add(1, new LoadBeforeFlag());
                                        } else if (response.getStatusCode() == 203) {
                                                commentId = -1L;
                                        }
                                        listAdapter.notifyDataSetChanged();
                                } else {
                                        // REFRESH or LOADMORE reply: when the first item is an
                                        // announcement, it becomes the shared announcement and
                                        // supplies the comment count in the bottom bar, romUrl and
                                        // whether a load-before marker is needed.
                                        boolean isCanLoadBefore = false;
                                        if (idatas.get(0) instanceof PAnnouncement) {
                                                announcement = (PAnnouncement) idatas.get(0);
                                                commentCount.setText(announcement.getCommentsCount() + "");

                                                if(announcement!=null&&!TextUtils.isEmpty(announcement.getRomUrl())){
                                                	romUrl=announcement.getRomUrl();
                                                }
                                                isCanLoadBefore = ((PAnnouncement) idatas.get(0)).isCanLoadBefore();
                                        }

                                        // The marker goes at index 1, directly below the
                                        // announcement; after the announcement is swapped for the
                                        // like-summary row below, the marker is still at index 1.
                                        if (isCanLoadBefore && RequestMode.REFRESH == requestMode) {
                                                LoadBeforeFlag flag = new LoadBeforeFlag();
                                                idatas.add(1, flag);
                                        }
                                }
                        }

                        // On REFRESH the announcement at index 0 is replaced with a
                        // CommentCountFlag whose count field is set to the like count. Its label
                        // takes the last two likers, newest first: likers [A, B, C] give "C" +
                        // separator + "B"; a single liker gives just that name; an empty or null
                        // list leaves no label.
                        if (RequestMode.REFRESH == requestMode && announcement != null) {
                                idatas.remove(0);
                                CommentCountFlag iData = new CommentCountFlag();
                                iData.setCommentCount((int) announcement.getLikeCount());

                                List<PUser> usersSupport = announcement.getLikeUsers();
                                String usersName = null;

                                if (usersSupport != null) {
                                        if (usersSupport.size() == 1) {
                                                usersName = usersSupport.get(0).getNickname();
                                                iData.setUsersName(usersName);
                                        } else if (usersSupport.size() >= 2) {
                                                usersName = new StringBuilder(String.valueOf(usersSupport.get(usersSupport.size() - 1).getNickname()))
                                                                .append("、")
                                                                .append(usersSupport.get(usersSupport.size() - 2).getNickname())
                                                                .toString();
                                                iData.setUsersName(usersName);
                                        }
                                }

                                idatas.add(0, iData);
                        }

                        // The rearranged list goes to the base class, and the bottom-bar like icon
                        // is then synced with the announcement.
                        updateItems(statusCode, idatas, requestMode);
                        updateSupportIcon();
                } else if ("/legc3/like/changeLike".equals(url)) {
                        // Like-toggle reply: the requested state is applied and the like count
                        // moves by one, never below zero; the count on the like-summary row is
                        // updated only when index 0 actually holds that row.
                        isSupporting = false;
                        announcement.setLike(isSupported);
                        IData commentCountFlag = listAdapter.getItems().get(0);
                        if (isSupported) {
                                announcement.setLikeCount(announcement.getLikeCount() + 1);
                                if (commentCountFlag instanceof CommentCountFlag) {
                                        ((CommentCountFlag) commentCountFlag).setCommentCount((int) announcement.getLikeCount());
                                }
                        } else {
                                if (announcement.getLikeCount() > 0) {
                                        announcement.setLikeCount(announcement.getLikeCount() - 1);

                                        if (commentCountFlag instanceof CommentCountFlag) {
                                                ((CommentCountFlag) commentCountFlag).setCommentCount((int) announcement.getLikeCount());
                                        }
                                }
                        }
                        // Rebuilds the bottom bar and the likers label from the updated
                        // announcement.
                        updateSupportButton(announcement);
                        listAdapter.notifyDataSetChanged();
                }
        }

        @Override
        public void onFailure(int errorCode, MgcException exception, String url) {
                // Replies that arrive after the fragment is detached are dropped, since the toasts
                // and the base handler need an attached activity.
                if (isAdded()) {

                        if (protocol.equals(url)) {
                                int errorResId = exception.getErrorResId();

                                // List-load failures go to the base class overload with the
                                // exception's message resource.
                                onFailure(errorResId);
                        } else if ("/legc3/like/changeLike".equals(url)) {
                                isSupporting = false;
                                // Restores the announcement's like flag to the state before the
                                // tap, because the tap may already have cleared it locally.
                                announcement.setLike(!isSupported);
                                UIHelper.toastMessage(getActivity(), "支持/取消支持 失败");
                        } else if ("/legc3/comment/thanksForReply".equals(url)) {
                                UIHelper.toastMessage(getActivity(), "回复评论失败");
                        }
                }
        }

        @Override
        protected void onRefresh() {
                // Sends refId, notifyKey and commentId with the base class's current minId and
                // maxId; the values stay in the shared map afterwards.
                map.put("refId", refId + "");
                map.put(ConstantUtils.NOTIFY_KEY, notifyKey);
                map.put(ConstantUtils.COMMENT_ID, commentId+"");
                asyncHttpClient.refresh(protocol, minId, maxId, map, false);
        }

        @Override
        protected void onLoadMore() {
                map.put("refId", refId + "");
                // Load-more passes maxId before minId, the reverse order of refresh.
                asyncHttpClient.loadMore(protocol, maxId, minId, map);
        }

        /**
         * Load before.
         */
        private void onLoadBefore() {
                map.put("refId", refId + "");
                // Expects the marker at index 1 and the newest of the currently loaded comments at
                // index 2; the request goes out only when both are in place.
                IData idata = listAdapter.getItems().get(2);
                IData loadBeforeFlag = listAdapter.getItems().get(1);
                if (idata != null && idata instanceof PComment && loadBeforeFlag instanceof LoadBeforeFlag) {
                        // The sort id of the comment just below the marker becomes the bound for
                        // fetching comments older than it, and is kept in loadBeroreMaxId.
                        Number maxId = ((PComment) idata).getSortId();
                        if (loadBeroreMaxId != maxId) {
                                loadBeroreMaxId = ((PComment) idata).getSortId();
                                asyncHttpClient.loadBefore(protocol, loadBeroreMaxId, minId, map);
                        }
                }
        }

        @Override
        protected void updateMinIdAndMaxId() {
                // Index 0 holds the like-summary row, so the range starts at index 1 and ends at
                // the last item; a null sort id counts as 0. With items [row, 90, 80, 70] by sort
                // id, maxId becomes 90 and minId 70. Lists of fewer than two items leave both ids
                // unchanged.
                List<IData> items = getItems();
                if (items != null && items.size() > 0 && items.size() > 1) {
                        Number tempMaxId = items.get(1).getSortId();
                        if (tempMaxId == null) {
                                tempMaxId = (long) 0;
                        }
                        maxId = tempMaxId;

                        Number tempMinId = items.get(items.size() - 1).getSortId();
                        if (tempMinId == null) {
                                tempMinId = (long) 0;
                        }
                        minId = tempMinId;
                }
        }

        @Override
        protected void onFirstLoad() {
                // The first load is an ordinary refresh using the parameters read in
                // onActivityCreated.
                onRefresh();
        }

        @Override
        public void onCallBackItem(int position, View view, Map<String, Object> params) {
                params.get(ConstantUtils.CALLITEMPARAMKEY_1);
                // The item's action code is read from the string form of CALLITEMPARAMKEY_2; a
                // value that is not an integer throws NumberFormatException here.
                int type = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());

                switch (type) {
                case 13: // load earlier comments
                        onLoadBefore();
                        break;
                case 16: // show users who liked the announcement
                        // Opens the likers screen with the announcement's current likers list.
                        UIHelper.startFollowTopicUserActivity(getActivity(), announcement.getLikeUsers());
                        break;
                default:

                        break;
                }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // 301 is the request code used when the comment editor is opened in onClick; any
                // result code other than 401 is read as a returned comment.
                if (requestCode == 301 && 401 != resultCode) {
                        returnComment = (PComment) data.getSerializableExtra("comment");
                        // The new comment is appended only when no load-more is running, so the
                        // base class's paging insert and this append cannot overlap.
                        if (returnComment != null && !loadMoreStatus) {
                                listAdapter.getItems().add(returnComment);
                                listAdapter.notifyDataSetChanged();
                        }
                }
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.comment:
                        // Opens the editor to submit a comment on this item; refType and refId
                        // identify the target, with refId sent as a string.
                        Intent intent = new Intent(getActivity(), EditorActivity.class);
                        intent.putExtra("protocol", "/legc3/comment/submitComment");
                        intent.putExtra("type", refType);
                        intent.putExtra("refId", refId + "");
                        getActivity().startActivityForResult(intent, 301);
                        break;
                case R.id.support:
                        if (NetWorkUtils.isNetworkConnected(getActivity())){
	                        // A like toggle is sent only for announcements, only after the
	                        // announcement has loaded, and only when no earlier toggle is awaiting
	                        // its reply. isSupporting is cleared in onSuccess and onFailure.
	                        if("/legc3/product/getAnnoucementDetail".equals(refType) && null != announcement && !isSupporting){
	                        	// isSupported becomes the target state. Unliking clears the local
	                        	// like flag at once, while liking sets it only when the reply
	                        	// arrives in onSuccess.
	                        	isSupporting = true;
	                            isSupported = false;
	
	                            if (announcement.isLike()) {
	                                    isSupported = false;
	                                    announcement.setLike(false);
	                            } else {
	                                    isSupported = true;
	                            }
	
	                            Map<String, String> supportAnnouncementMap = new HashMap<String, String>();
	
	                            // The request carries the announcement's own id, a fixed type
	                            // value and the target state as "true" or "false".
	                            supportAnnouncementMap.put("refId", announcement.getId() + "");
	                            supportAnnouncementMap.put("type", "2");
	                            supportAnnouncementMap.put("isLike", isSupported + "");
	                            asyncHttpClient.get("/legc3/like/changeLike", supportAnnouncementMap, false);
	                    }
	            }
	            break;
                }
        }

        /**
         * Gets the data.
         *
         * @return the data
         */
        public IData getIData() {
                // Null until a REFRESH reply whose first item is one of the content types accepted
                // in onSuccess.
                return idata;
        }

        /**
         * Updates the support button and the list of users who liked the announcement.
         *
         * @param announcement
         *            the announcement
         */
        public void updateSupportButton(PAnnouncement announcement) {

                // The signed-in user's nickname and id stand for this user in the likers list;
                // entries are found again on unlike by nickname only.
                TLoginInfo loginInfo = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo();
                String loginName = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo().getNickname();

                CommentCountFlag flag = null;
                // The like-summary row is expected at index 0; its count is updated only when it
                // is there.
                IData idata = getItems().get(0);
                List<PUser> usersSupport = announcement.getLikeUsers();
                String usersName = null;

                if (idata instanceof CommentCountFlag) {
                        flag = (CommentCountFlag) idata;
                        flag.setCommentCount((int) announcement.getLikeCount());
                }

                // Liked: the icon animates and the signed-in user is appended to the likers list,
                // creating the list if there is none. With likers [A, B], appending "me" gives
                // three entries and the label "me" + separator + "B" followed by the suffix; with
                // two entries there is no suffix, and with one only the user's own name.
                if (announcement.isLike()) {
                        Animation supportAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.on_like);

                        supportIcon.startAnimation(supportAnim);
                        supportIcon.setImageResource(R.drawable.icon_support_selected);
                        supportCount.setText(announcement.getLikeCount() + "");
                        supportCount.setTextColor(getResources().getColor(R.color.support_clicked_color));

                        PUser loginUser = new PUser();
                        loginUser.setNickname(loginName);
                        loginUser.setUserId(loginInfo.getUserId());

                        PImage image = new PImage();
                        image.setFileName(loginInfo.getAvatarFilename());
                        loginUser.setAvatar(image);
                        loginUser.setLevel(loginInfo.getLevel());

                        if (usersSupport != null) {
                                usersSupport.add(loginUser);
                        } else {
                                usersSupport = new ArrayList<PUser>();
                                usersSupport.add(loginUser);
                                announcement.setLikeUsers(usersSupport);

                        }

                        if (usersSupport != null && usersSupport.size() == 1) {
                                usersName = loginName;
                        } else if (usersSupport != null && usersSupport.size() == 2) {
                                usersName = new StringBuilder(String.valueOf(loginName)).append("、")
                                                .append(usersSupport.get(announcement.getLikeUsers().size() - 2).getNickname()).toString();
                        } else if (usersSupport != null && usersSupport.size() > 2) {
                                usersName = new StringBuilder(String.valueOf(loginName)).append("、")
                                                .append(usersSupport.get(announcement.getLikeUsers().size() - 2).getNickname()).append("等")
                                                .toString();
                        }

                        flag.setUsersName(usersName);
                } else {
                        supportIcon.setImageResource(R.drawable.icon_support);
                        if (announcement.getLikeCount() == 0) {
                                supportCount.setText(getResources().getString(R.string.announ_support));
                        } else {
                                supportCount.setText(announcement.getLikeCount() + "");
                                supportCount.setTextColor(getResources().getColor(R.color.text_color_light_gray));
                                if (usersSupport != null) {

                                        // Removes the first entry whose nickname matches the
                                        // signed-in user, then rebuilds the label from the last
                                        // two remaining entries, newest first, adding the suffix
                                        // when more than two remain. Likers [A, me, B] become [A,
                                        // B] and the label "B" + separator + "A".
                                        int position = -1;
                                        for (int i = 0; i < usersSupport.size(); i++) {
                                                if (usersSupport.get(i).getNickname().equals(loginName)) {
                                                        position = i;
                                                        break;
                                                }

                                        }

                                        if (position >= 0) {
                                                usersSupport.remove(position);
                                        }

                                        if (usersSupport.size() == 1) {
                                                usersName = usersSupport.get(0).getNickname();
                                        } else if (announcement.getLikeUsers().size() >= 2) {
                                                usersName = new StringBuilder(String.valueOf(usersSupport.get(usersSupport.size() - 1).getNickname()))
                                                                .append("、")
                                                                .append(usersSupport.get(usersSupport.size() - 2).getNickname())
                                                                .toString();

                                                if (usersSupport.size() > 2) {
                                                        usersName = new StringBuilder(usersName).append("等").toString();
                                                }
                                        }

                                        flag.setUsersName(usersName);
                                }
                        }
                }
                // Redraws the list so the like-summary row shows the new count and label.
                getListAdapter().notifyDataSetChanged();
        }

        /**
         * Update support icon.
         */
        private void updateSupportIcon() {
                // Syncs only the bottom-bar icon, count and color; unlike updateSupportButton it
                // leaves the likers list and the list row as they are and plays no animation.
                if (announcement == null) {
                        return;
                }
                if (announcement.isLike()) {
                        supportIcon.setImageResource(R.drawable.icon_support_selected);
                        supportCount.setText(announcement.getLikeCount() + "");
                        supportCount.setTextColor(getResources().getColor(R.color.support_clicked_color));
                } else {
                        supportIcon.setImageResource(R.drawable.icon_support);
                        // With no likes the count slot shows the default support text instead of
                        // 0.
                        if (announcement.getLikeCount() == 0) {
                                supportCount.setText(getResources().getString(R.string.announ_support));
                        } else {
                                supportCount.setText(announcement.getLikeCount() + "");
                        }
                        supportCount.setTextColor(getResources().getColor(R.color.text_color_light_gray));
                }
        }
        
        /**
         * Decides where links tapped inside the header page open, and hides the loading indicator
         * once the page is done.
         */
        private class MyWebViewClient extends WebViewClient {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                		boolean result=true;
                		// The download link opens in an external viewer. Returning false also lets
                		// the header WebView load that URL itself.
                		if(romUrl!=null&&romUrl.equals(url)){
                			Uri content_url = Uri.parse(url);
                			Intent intent = new Intent(Intent.ACTION_VIEW);
                			intent.setData(content_url);
                			// A new-task flag is set because this intent leaves the app for
                			// whatever activity handles the view action.
                			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                			try {
                				startActivity(intent);
                			} catch (Exception e) {
                				LogHelper.d("Facade: start download fail!", e);
                				Toast.makeText(getActivity(), "无法使用浏览器下载！", Toast.LENGTH_SHORT).show();
                			}
                			
                			result=false;
                		}else{
                			// Every other link opens in Announcement3GPage, and returning true
                			// keeps the header WebView on its current page.
                			Intent intent=new Intent(getActivity(),Announcement3GPage.class);
                			intent.putExtra(ANNOUNCEMENT_3G_URL, url);
                			startActivity(intent);
                		}
                		
                        return result;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The top loading indicator stays visible until the header page, including
                        // any page it navigates to, finishes loading.
                        loadingTop.setVisibility(View.GONE);
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                }

        }
        
}
