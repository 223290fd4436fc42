/*
 * Shows one group's topics in a pull-to-refresh list, with a header pager of announcements and an
 * optional version-publish page above it. Refresh and load-more requests go to the topic endpoint.
 * On refresh, a leading PGroupTop record is taken off the response. Its header pages are built on
 * a worker thread and handed to the handler, and the local home-message cache is updated from the
 * remaining topics. Row actions (comment, follow toggle, delete) save the row's position or view
 * in fields, and the HTTP response or activity result later reads them back. All responses arrive
 * in onSuccess and onFailure, which tell them apart by URL.
 */
package com.lenovo.mgc.ui.groups;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv3.group.PGroupTop;
import com.lenovo.legc.protocolv3.group.PPackageInfo;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.topic.TopicInexistence;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.followtopic.PFollowTopic;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.mgc.base.adapter.ListFragmentPagerAdapter;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.listener.EditorBtnOnScrollListener;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.groups.dialog.FollowTopicDialog;
import com.lenovo.mgc.ui.groups.grouptop.GroupTopicAnnouncementFragment;
import com.lenovo.mgc.ui.groups.grouptop.GroupTopicVersionPublishFragment;
import com.lenovo.mgc.ui.groups.items.GroupTopicViewHolder;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.GroupVersionFilterUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.SignatureUtil;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment is both the HTTP response listener and the item callback listener. Every request
 * result and every row action comes back into this class, and results are matched to requests only
 * by the URL string.
 */
public class GroupTopicFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener,
        CallbackItemListener {
    private ImageView editorButton;

    private EditorBtnOnScrollListener btnOnScrollListener;
    private TextView unreadMsg;

    private View headView;
    private LinearLayout headerRoot;
    private CirclePageIndicator circlePageIndicator;
    private PGroup pGroup = new PGroup();
    private String topicUrl = "/hunter/group/getTopic";
    private DefaultMgcAsyncHttpClient asyncHttpClient;
    private String groupJson;
    private PResource pResource = null;
    private Map<String, String> params = new HashMap<String, String>();
    private ListFragmentPagerAdapter fragmentPagerAdapter = null;
    private MainFactoryManager mainFactoryManager;
    private DownloadInfo downloadInfo = null;
    private String userId;

    private Animation toastShowAnimation;
    private Animation toastHideAnimation;

    /**
     * Row positions and views are saved here when an action starts and read when its response or
     * result arrives. A second action of the same kind started before the first completes
     * overwrites them.
     */
    private int delPosition;
    private int commentPosition;
    private View commentView;

    /**
     * Sent as the filter parameter on every topic request. It starts as "all", and setFilter
     * changes it for the next refresh or load-more.
     */
    private String filter = "all";
    private long followRefId;
    private View followTopicView;
    private int followPositon;
    private boolean isFirstFollowTopic = false;

    public void addHeaderView() {
        this.getListView().addHeaderView(headView);
    }

    /**
     * Switches GONE to VISIBLE and any other state, INVISIBLE included, to GONE, then returns the
     * new visibility.
     */
    public int hidderOrShowHeaderView() {
        int visibility = headerRoot.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        headerRoot.setVisibility(visibility);
        return visibility;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mgc_fragment_group, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The login id is stored as a string because it is used as the key when changeLocalDb
        // persists the home message.
        userId = MgcContextProxy.getLegcContext(getActivity()).getLoginUserId() + "";
        mainFactoryManager = MainFactoryManager.getInstance(getActivity().getApplicationContext());
        // The host must be a GroupTopicActivity; with any other activity this cast throws. The
        // group JSON and PGroup come from the host and are not loaded here.
        GroupTopicActivity groupTopicActivity = (GroupTopicActivity) getActivity();
        groupJson = groupTopicActivity.getGroupJson();
        pGroup = groupTopicActivity.getpGroup();

        editorButton = (ImageView) findViewById(getView(), R.id.editor_button);
        unreadMsg = (TextView) findViewById(getView(), R.id.unread_msg);
        unreadMsg.setVisibility(View.GONE);
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("group", groupJson);
                // Request code 404 is handled in onActivityResult, where a true "mainref" extra
                // triggers onRefresh.
                UIHelper.startEditorActivity(GroupTopicFragment.this, params, 404);
            }
        });

        // The header is added here, before setListAdapter below, because on older platform
        // versions ListView does not accept headers added after an adapter is set.
        initHeader();

        // BOTH enables pull-down, which calls onRefresh, and pull-up, which calls onLoadMore.
        this.setMode(PullToRefreshBase.Mode.BOTH);
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);

        // 注册Adapter处理Item
        Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
        // PTopic items are drawn from mgc_item_topic by GroupTopicViewHolder as view type 0. The
        // adapter gets this fragment as its callback, so holder actions reach onCallBackItem.
        ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_topic,
                GroupTopicViewHolder.class);
        viewTypeMappings.put(PTopic.class.getName(), vMapping);

        MgcMultiListAdapter multiListAdapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, this);
        this.setListAdapter(multiListAdapter);
        btnOnScrollListener = new EditorBtnOnScrollListener(getActivity());
        getPullToRefreshListView().setOnScrollListener(btnOnScrollListener);
        initAnimation();
    }

    private void initAnimation() {
        toastShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_01);
        toastHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_10);
        // Both fades are forced to 1000 ms, whatever duration the animation resources declare.
        toastShowAnimation.setDuration(1000);
        toastHideAnimation.setDuration(1000);
    }

    /**
     * Returns null when there is no group or its package name is blank, and onRefresh then leaves
     * packageInfo out. Otherwise it returns JSON with the device model, SDK level, the package's
     * signature, installed version code and a ROM version derived from Build.VERSION.INCREMENTAL.
     */
    private String getPackageInfoToStr() {
        String strPackageInfo = null;
        if (null == pGroup || StringUtils.isBlank(pGroup.getPackageName())) {
            return strPackageInfo;
        }

        PPackageInfo info = new PPackageInfo();
        info.setModel(android.os.Build.MODEL);
        info.setPackageName(pGroup.getPackageName());
        info.setSdkInt(Build.VERSION.SDK_INT);

        String signature = SignatureUtil.getSignatureSN(getActivity(), pGroup.getPackageName());
        info.setSignature(signature);

        int vCode = GroupVersionFilterUtils.getVersionCode(getActivity(), pGroup.getPackageName());
        // A version code of 0 is read as not installed. For example, 0 gives install=false with
        // versionCode 0, and 35 gives install=true with versionCode 35.
        if (0 == vCode) {
            info.setInstall(false);
        } else {
            info.setInstall(true);
        }
        info.setVersionCode(vCode);
        int vibeRomVersion = GroupVersionFilterUtils.getVibeRomVersionByIncremental(Build.VERSION.INCREMENTAL);
        info.setVibeRomVersion(vibeRomVersion);

        strPackageInfo = DataHelper.toJson(info);

        return strPackageInfo;
    }

    private void initHeader() {
        // Builds the header once: a ViewPager whose adapter starts with no pages, plus a circle
        // indicator bound to that pager so its dots follow the page count. The handler fills the
        // pages later.
        headView = getViewByLayoutInflater(R.layout.mgc_item_group_top, null);
        headerRoot = (LinearLayout) findViewById(headView, R.id.header_root);
        ViewPager headerPager = (ViewPager) findViewById(headView, R.id.header_pager);
        headerPager.setVisibility(View.VISIBLE);
        fragmentPagerAdapter = new ListFragmentPagerAdapter(getFragmentManager());
        headerPager.setAdapter(fragmentPagerAdapter);
        circlePageIndicator = (CirclePageIndicator) findViewById(headView, R.id.header_indicator);
        circlePageIndicator.setViewPager(headerPager);
        addHeaderView();
    }

    @Override
    public void onRefresh() {
        // params is a shared field and is cleared so keys from the previous request are not
        // resent. Refresh sends filter and packageInfo; load-more sends groupId and filter.
        params.clear();
        params.put("groupId", pGroup.getId() + "");
        params.put("filter", filter);

        // Only refresh sends device and package details, so the server can tailor the group-top
        // record that heads a refresh response.
        String strPackageInfo = getPackageInfoToStr();
        if (null != strPackageInfo) {
            params.put("packageInfo", strPackageInfo);
        }

        // minId and maxId are inherited paging bounds, and the client's refresh and loadMore calls
        // use them.
        asyncHttpClient.refresh(topicUrl, minId, maxId, params, false);
    }

    @Override
    protected void onLoadMore() {
        params.clear();
        params.put("groupId", pGroup.getId() + "");
        params.put("filter", filter);
        // Load-more sends no packageInfo; its response is appended by updateItems without any
        // header processing.
        asyncHttpClient.loadMore(topicUrl, minId, maxId, params);
    }

    @Override
    protected void onFirstLoad() {
        // The first load is a plain refresh, so the header and local cache are built the same way
        // as on a pull-down.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared before the view is torn down, so later responses have no
        // listener to reach this fragment's views.
        asyncHttpClient.setHttpResponseListener(null);
        super.onDestroyView();
    }

    @Override
    public void onSuccess(int statusCode, PDataResponse responseData, String url,
            DefaultMgcAsyncHttpClient.RequestMode requestMode) {
        if (topicUrl.equals(url)) {
            if (requestMode.equals(DefaultMgcAsyncHttpClient.RequestMode.REFRESH)) {
                // On refresh, updateItems removes a leading PGroupTop and starts the header build.
                // If nothing is left, the list is cleared here. For example, a response holding
                // only a PGroupTop leaves an empty list, so the old topics are removed before the
                // base update runs.
                List<IData> idatas = updateItems(responseData.getData());
                if (idatas == null || idatas.size() == 0) {
                    getItems().clear();
                    listAdapter.notifyDataSetChanged();
                }
                updateItems(statusCode, idatas, requestMode);
            } else {
                // Load-more pages go to the base list unchanged; the header is not rebuilt.
                updateItems(statusCode, responseData.getData(), requestMode);
            }
        } else if ("/hunter/followTopic/changeFollow".equals(url)) {
            List<IData> pdatas = responseData.getData();
            // The follow response carries a PFollowTopic on success or a TopicInexistence when the
            // topic no longer exists; only the first element is read.
            if (!pdatas.isEmpty()) {
                IData data = pdatas.get(0);
                if (data instanceof PFollowTopic) {
                    PFollowTopic pFollowTopic = (PFollowTopic) data;
                    Long id = pFollowTopic.getRefId();
                    List<IData> iDatas = getItems();
                    // Finds the topic with the returned refId, clears its following flag and takes
                    // the follow state from the server. The loop stops at the first match.
                    for (IData iData : iDatas) {
                        if (iData instanceof PTopic) {
                            PTopic pTopic = (PTopic) iData;
                            if (pTopic.getId() == id) {
                                pTopic.setFollowing(false);
                                pTopic.setFollowed(pFollowTopic.isFollow());
                                break;
                            }
                        }
                    }
                    // Redraws the row saved in onCallBackItem at followPositon and
                    // followTopicView, not necessarily the topic matched above. updateFollowButton
                    // also adjusts the stored follow count.
                    updateFollowButton((PTopic) getItems().get(followPositon), followTopicView);

                    SharedPreferences followGuidePres = getActivity().getApplication().getSharedPreferences(
                            ConstantUtils.FOLLOW_TOPIC_OPERATION, Context.MODE_PRIVATE);
                    // FOLLOW_TOPIC_KEY defaults to true, so the guide dialog appears after the
                    // first successful follow response only, and the key is then written as false.
                    // FOLLOW_TOPIC_CHANGED is set to true on every successful response.
                    isFirstFollowTopic = followGuidePres.getBoolean(ConstantUtils.FOLLOW_TOPIC_KEY, true);
                    followGuidePres.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_CHANGED, true).commit();
                    if (isFirstFollowTopic) {
                        FollowTopicDialog followTopicDialog = new FollowTopicDialog(getActivity());
                        followTopicDialog.show();
                        followGuidePres.edit().putBoolean(ConstantUtils.FOLLOW_TOPIC_KEY, false).commit();
                    }
                } else if (data instanceof TopicInexistence) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.topic_already_del_nolike, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if ("/legc3/index/delTopicByTopicId".equals(url)) {
            Toast.makeText(getActivity(), "删帖成功", Toast.LENGTH_SHORT).show();
            // delPosition was set when the delete request was sent, and the item at that index is
            // removed from the list.
            getItems().remove(delPosition);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for null or empty input. If the first element is a PGroupTop, it is removed
     * from the same list the caller passed, and the header build starts on a worker thread. The
     * caller gets that list back, now without the group-top record.
     */
    private List<IData> updateItems(List<IData> iDatas) {
        if (iDatas == null || iDatas.size() == 0) {
            LogHelper.w("GroupFragment->idatas is null");
            return null;
        }
        IData data = iDatas.get(0);
        if (data instanceof PGroupTop) {
            PGroupTop pGroupTop = (PGroupTop) data;
            iDatas.remove(0);
            final List<PAnnouncement> pAnnouncements = pGroupTop.getAnnouncements();
            pResource = pGroupTop.getResource();
            // downloadInfo is reset on every refresh, so a response without a resource drops an
            // earlier version-publish page.
            downloadInfo = null;
            if (pResource != null) {
                downloadInfo = GroupVersionFilterUtils.getDownloadInfo(getMgcApplication(), pResource);
            }

            final List<IData> list = iDatas;
            // The worker only creates fragment objects and touches the database. The pages reach
            // the header views through the handler, which runs on the fragment's own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Fragment> fragments = new ArrayList<Fragment>();
                    GroupTopicVersionPublishFragment groupVersionPublishFragment = new GroupTopicVersionPublishFragment();
                    boolean vPublish = false;
                    int size = pAnnouncements.size();
                    // The header never has more than three pages. Without downloadInfo, up to
                    // three announcements are shown; with it, up to two plus the version page. For
                    // example, 5 announcements and a download give 2 announcement pages and 1
                    // version page.
                    if (downloadInfo == null) {
                        size = size > 3 ? 3 : size;
                    } else
                        size = size > 2 ? 2 : size;
                    for (int i = 0; i < size; i++) {

                        PAnnouncement pAnnouncement = pAnnouncements.get(i);

                        GroupTopicAnnouncementFragment groupAnnouncementFragment = new GroupTopicAnnouncementFragment();
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("pAnnouncements", pAnnouncement);
                        groupAnnouncementFragment.setArguments(arguments);
                        fragments.add(groupAnnouncementFragment);
                    }

                    if (!vPublish && downloadInfo != null) {
                        Bundle pbundle = new Bundle();
                        pbundle.putSerializable("downloadInfo", downloadInfo);
                        groupVersionPublishFragment.setArguments(pbundle);
                        fragments.add(groupVersionPublishFragment);
                    }

                    // Message what 0 carries the page list; handleMessage applies it.
                    handler.sendMessage(handler.obtainMessage(0, fragments));

                    try {
                        // Gets the topics left after the PGroupTop was removed, so its first
                        // element is the list's first topic. Exceptions from the database update
                        // are caught here and go no further.
                        changeLocalDb(list);
                    } catch (Exception e) {
                    }

                }

            }).start();

        }
        return iDatas;
    }

    /**
     * This Handler has no looper argument, so it is bound to the looper of the thread that creates
     * the fragment. Worker-thread results are therefore applied on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Skips the update if the fragment is detached. No pages hides the header, one page
            // hides the indicator, and two or more show it. Whenever pages exist, the action bar
            // fragment in mgc_actionbar_frame is asked to show its announcement control.
            if (msg.what == 0) {
                List<Fragment> fragments = (List<Fragment>) msg.obj;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (fragments.size() == 0) {
                        headerRoot.setVisibility(View.GONE);
                    } else {
                        headerRoot.setVisibility(View.VISIBLE);
                        if (fragments.size() == 1) {
                            circlePageIndicator.setVisibility(View.GONE);
                        } else {
                            circlePageIndicator.setVisibility(View.VISIBLE);
                        }
                        fragmentPagerAdapter.setFragments(fragments);
                        ((GroupTopicActionBar) getFragmentManager().findFragmentById(R.id.mgc_actionbar_frame))
                                .hiddenOrShowAnnouncement(View.VISIBLE);

                    }
                }
            } else if (msg.what == 1) {
                Object obj = msg.obj;
            }
        }
    };

    // 更新本地数据信息
    public void changeLocalDb(List<IData> idatas) {
        // Rewrites this group's cached home message: counters set to zero, last time and avatar
        // taken from the first topic, client and server max ids aligned, and the result persisted
        // under userId. It returns early when there is no group, no topics, a first item that is
        // not a PTopic, or no cached entry for the group.
        if (pGroup == null) {
            return;
        }
        long groupId = pGroup.getId();
        if (idatas == null || idatas.size() <= 0) {
            return;
        }
        IData data = idatas.get(0);
        if (data instanceof PTopic) {
            PTopic topic = (PTopic) data;
            long newAutoId = topic.getGroupAutoIncrId();
            Map<String, PHomeMessage> mainPhomeMessaes = getMgcApplication().getMainPhomeMessaes();
            PHomeMessage homeMessage = mainPhomeMessaes.get(groupId + "");
            if (homeMessage == null) {
                return;
            }
            long serverMaxId = homeMessage.getServerMaxId();
            homeMessage.setAnnouncementNum(0l);
            homeMessage.setMsgNum(0l);
            homeMessage.setLastTime(topic.getCreateTime());
            PUser pUser = topic.getOwner();
            if (pUser != null) {
                PImage avatar = pUser.getAvatar();
                if (avatar != null) {
                    homeMessage.setLastTopicUserPic(avatar.getFileName());
                }
            }
            // A topic auto-increment id of 0 falls back to the cached server max. For example, 0
            // with server max 57 stores 57 in both ids, while 60 stores 60 in both.
            newAutoId = newAutoId == 0 ? serverMaxId : newAutoId;
            homeMessage.setClientMaxId(newAutoId);
            homeMessage.setServerMaxId(newAutoId);
            mainFactoryManager.update(userId, homeMessage);
        }
    }

    @Override
    public void onFailure(int errorCode, MgcException exception, String url) {
        // Failures are ignored once the fragment is detached. Topic-list failures go to the base
        // handler with the exception's message resource; follow and delete failures show a toast.
        if (isAdded()) {
            if (topicUrl.equals(url)) {
                onFailure(exception.getErrorResId());
            } else if ("/hunter/followTopic/changeFollow".equals(url)) {
                UIHelper.toastMessage(getActivity(), "关注/取消关注 失败");
            } else if ("/legc3/index/delTopicByTopicId".equals(url)) {
                UIHelper.toastMessage(getActivity(), "删除话题失败");
            }
        }
    }

    public PResource getpResource() {
        return pResource;
    }

    @Override
    public void onCallBackItem(int position, View view, Map<String, Object> params) {
        // The session id is read for every action but sent only by the delete request.
        String msesionId = MgcContextProxy.getLegcContext(getActivity()).getSessionId();
        PTopic pTopic = (PTopic) params.get(ConstantUtils.CALLITEMPARAMKEY_1);
        // The action type comes from CALLITEMPARAMKEY_2 and the topic from CALLITEMPARAMKEY_1.
        // Type 8 opens the comment editor, 15 toggles follow and 2 deletes; other values do
        // nothing.
        int type = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());
        Map<String, String> pmap = null;
        switch (type) {
            case 8:
                // Request code 302 brings control back to onActivityResult, which raises the
                // comment count of the topic at commentPosition.
                commentPosition = position;
                commentView = view;
                Intent intent = new Intent(getActivity(), com.lenovo.mgc.ui.editor3.EditorActivity.class);
                intent.putExtra("protocol", "/legc3/comment/submitComment");
                intent.putExtra("protocol", "/legc3/comment/submitComment");
                intent.putExtra("type", "/legc3/index/getTopicDetail");
                intent.putExtra("refId", pTopic.getId() + "");
                startActivityForResult(intent, 302);
                break;
            case 15:
                // The current isFollowed flag from the row is sent as isFollow, and the server's
                // reply in onSuccess decides the final state.
                boolean isFollowed = (Boolean) params.get("isFollowed");
                pmap = new HashMap<String, String>();
                followRefId = pTopic.getId();
                followPositon = position;
                followTopicView = view;
                pmap.put("refId", pTopic.getId() + "");
                pmap.put("isFollow", isFollowed + "");

                ((DefaultMgcAsyncHttpClient) asyncHttpClient).get("/hunter/followTopic/changeFollow", pmap, false);
                break;
            case 2:
                long topicId = pTopic.getId();
                pmap = new HashMap<String, String>();
                pmap.put("mSessionId", msesionId);
                pmap.put("topicId", topicId + "");
                ((DefaultMgcAsyncHttpClient) asyncHttpClient).get("/legc3/index/delTopicByTopicId", pmap, false);
                // delPosition is written just after the request is issued; onSuccess removes that
                // index from the list.
                delPosition = position;
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 302:
                if (401 == resultCode) {
                    break;
                }
                IData iData = getItems().get(commentPosition);
                if (iData instanceof PTopic) {
                    PTopic pTopic = (PTopic) iData;
                    long commentCount = pTopic.getCommentsCount();
                    pTopic.setCommentsCount(commentCount + 1);
                }
                break;
            case 404:
                // A 404 result without an intent is ignored; with one, the list refreshes only
                // when "mainref" is true.
                if (null == data) {
                    return;
                }
                boolean getList = data.getBooleanExtra("mainref", false);
                if (getList) {
                    onRefresh();
                }
                break;

            default:
                break;
        }
    }

    /**
     * When followed, the method shows the following icon with an animation and, if the count view
     * exists, raises the shown and stored count by one. It also appends a PUser built from the
     * login info to the follow users. When unfollowed, the count drops by one only if it is above
     * zero: 1 becomes 0, and 0 stays 0.
     */
    public void updateFollowButton(PTopic mTopic, View mView) {
        ImageView followIcon = (ImageView) mView.findViewById(R.id.follow_icon);
        TextView followCount = (TextView) mView.findViewById(R.id.follow_count);
        TLoginInfo pLoginInfo = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo();
        if (mTopic.isFollowed()) {
            if (followIcon != null) {
                followIcon.setImageResource(R.drawable.icon_following);
                Animation followAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.on_like);
                followIcon.startAnimation(followAnim);
            }
            if (followCount != null) {
                followCount.setText((mTopic.getFollowCount() + 1) + "");
                followCount.setTextColor(getActivity().getResources().getColor(R.color.support_clicked_color));
                mTopic.setFollowCount(mTopic.getFollowCount() + 1);
                PUser puser = new PUser();
                puser.setNickname(pLoginInfo.getNickname());
                puser.setUserId(pLoginInfo.getUserId());
                PImage avatar = new PImage();
                avatar.setFileName(pLoginInfo.getAvatarFilename());
                puser.setAvatar(avatar);
                puser.setLevel(pLoginInfo.getLevel());
                mTopic.getFollowUsers().add(puser);
            }
        } else {
            if (followIcon != null) {
                followIcon.setImageResource(R.drawable.icon_follow);
            }
            if (followCount != null && mTopic.getFollowCount() > 0) {
                followCount.setText((mTopic.getFollowCount() - 1) + "");
                followCount.setTextColor(getActivity().getResources().getColor(R.color.text_color_light_gray));
                mTopic.setFollowCount(mTopic.getFollowCount() - 1);
            }
        }
    }

    /**
     * Only stores the value; it takes effect on the next onRefresh or onLoadMore.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
}
