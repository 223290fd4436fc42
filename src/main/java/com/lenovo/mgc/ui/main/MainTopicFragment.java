/*
 * Shows a pull-to-refresh list of topics for one fixed group, with an announcement header above
 * the rows, and handles the like, delete and comment buttons on those rows. onActivityCreated
 * builds the header, maps the PTopic and PLikeTopic item classes to two row layouts, and sends a
 * version check. Page loads, like toggles and deletes all go through one async client, whose
 * replies come back to onSuccess or onFailure and are routed by the URL they were sent to. Row
 * taps arrive in onCallBackItem, which stores the topic id, position and view in fields for the
 * matching reply to read later, so only the latest tap of each kind is tracked. Results from
 * started activities patch items in place through onActivityResult.
 */
package com.lenovo.mgc.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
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
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.resource.PUpdateResult;
import com.lenovo.legc.protocolv3.topic.PLikeTopic;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.topic.TopicInexistence;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.group.PK9GroupTop;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.ui.editor3.EditorActivity;
import com.lenovo.mgc.ui.groups.GroupAnnouncementActivity;
import com.lenovo.mgc.ui.groups.items.GroupTopicViewHolder;
import com.lenovo.mgc.ui.groups.items.LikeTopicViewHolder;
import com.lenovo.mgc.ui.update.UpdateNotifyActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.PackageInfoUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the HTTP response listener and the row callback listener, so every network reply
 * and every row button tap lands in this one object.
 */
public class MainTopicFragment extends MgcPullToRefreshListFragment
        implements DefaultMgcAsyncHttpClient.ResponseListener, CallbackItemListener {
    /**
     * Created in onActivityCreated with this fragment as its listener, and detached in
     * onDestroyView.
     */
    private DefaultMgcAsyncHttpClient asyncHttpClient;
    private int followPositon;
    private int supportPosition;
    /**
     * Id of the topic in the latest like request; onFailure matches on it, since the failure
     * callback carries no reply data.
     */
    private long supportRefId;
    /**
     * The row view whose like button was tapped. The like response redraws this view, and then
     * every shown row from its item, since the view may show another item by then.
     */
    private View followTopicView;
    /**
     * Row view passed with the latest like tap; the like reply looks up the topic_one, topic_two
     * and topic_three sub-views inside it.
     */
    private View supportTopicView;
    /**
     * Index into getItems of the row opened in the editor with request code 302, read back in
     * onActivityResult.
     */
    private int commentPosition;
    /**
     * Index removed from the items once the delete reply succeeds; each new delete tap overwrites
     * it.
     */
    private int delPosition;
    private LinearLayout headerRoot;
    private TextView announcementTitle;
    private TextView announcementDate;
    private View headView;
    /**
     * Compared with the URL echoed in each callback to route replies, so it must equal the string
     * passed to refresh and loadMore.
     */
    private String topicUrl = "/k9/group/getTopicWithScore";
    private String checkUpdateVersionUrl = "/legc3/checkupdate";
    /**
     * Shared by onRefresh and onLoadMore; each clears it before filling, so it carries only the
     * groupId entry.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private Animation toastShowAnimation;
    private Animation toastHideAnimation;

    /**
     * The header is added before setListAdapter because on older platform versions ListView
     * rejects header views added after an adapter is set. The client must also exist before
     * checkVersion sends its request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeader();
        setMode(PullToRefreshBase.Mode.BOTH);
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
        Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
        // The first argument is the view type id, 0 or 1, and the map key is the item's fully
        // qualified class name, so each item class gets its own layout and view holder.
        ViewTypeMapping topicMapping = new ViewTypeMapping(0, R.layout.mgc_item_topic, GroupTopicViewHolder.class);
        viewTypeMappings.put(PTopic.class.getName(), topicMapping);
        ViewTypeMapping likeTopicMapping = new ViewTypeMapping(1, R.layout.mgc_item_like_topic, LikeTopicViewHolder.class);
        viewTypeMappings.put(PLikeTopic.class.getName(), likeTopicMapping);
        MgcMultiListAdapter multiListAdapter = new MgcMultiListAdapter(
                getActivity(), viewTypeMappings, this);
        setListAdapter(multiListAdapter);
        initAnimation();
        checkVersion();
    }

    /**
     * Sends the installed version code, session id and group id to the update endpoint; onSuccess
     * opens UpdateNotifyActivity when the reply reports an update.
     */
    private void checkVersion() {

        Map<String, String> params = new HashMap<String, String>();
        // Stays "0" if the package lookup throws NameNotFoundException, so the request is still
        // sent.
        String versionCode = "0";
        try {
            versionCode = PackageInfoUtils.getAppInfo(getActivity(), getActivity().getPackageName()).getVersionCode() + "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put("mSessionId", MgcContextProxy.getLegcContext(getActivity()).getSessionId());
        params.put("legcVersionCode", versionCode);
        params.put(ConstantUtils.GROUP_ID_KEY, String.valueOf(ConstantUtils.GROUPID));
        asyncHttpClient.get(checkUpdateVersionUrl, params, false);
    }

    /**
     * Inflates the announcement header once; its title and date are filled later by updateItems
     * when a reply starts with a PK9GroupTop item. A tap anywhere on it opens the announcement
     * screen for the fixed group id.
     */
    private void initHeader() {
        headView = getViewByLayoutInflater(R.layout.mgc_item_group_top, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent groupAnnIntent = new Intent(getActivity(),
                        GroupAnnouncementActivity.class);
                groupAnnIntent.putExtra(ConstantUtils.GROUP_ID_KEY, ConstantUtils.GROUPID);
                getActivity().startActivity(groupAnnIntent);
            }
        });
        headerRoot = (LinearLayout) findViewById(headView, R.id.header_root);
        announcementTitle = (TextView) findViewById(headView, R.id.announcement_title);
        announcementDate = (TextView) findViewById(headView, R.id.timeTv);
        addHeaderView();
    }

    public void addHeaderView() {
        getListView().addHeaderView(headView);
    }

    /**
     * When the refresh flag is set, triggers one pull-to-refresh and clears the flag so later
     * resumes do not reload again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh()) {
            // The list view is a base-class field and is checked for null before use.
            if (pullToRefreshListView != null) {
                pullToRefreshListView.setRefreshing();
            }
            setRefresh(false);
        }
    }

    /**
     * Loads two fade animations and sets both to 1000 ms, overriding whatever duration the
     * resources give.
     */
    private void initAnimation() {
        toastShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_01);
        toastHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_10);
        toastShowAnimation.setDuration(1000);
        toastHideAnimation.setDuration(1000);

    }

    /**
     * Read in onResume through isRefresh and written through setRefresh.
     */
    protected boolean refreshStatus = false;

    /**
     * Passes the current minId and maxId bounds, which updateMinIdAndMaxId takes from the first
     * and last loaded items.
     */
    @Override
    public void onRefresh() {
        params.clear();
        params.put("groupId", ConstantUtils.GROUPID + "");
        asyncHttpClient.refresh(topicUrl, minId, maxId, params, false);
    }

    @Override
    protected void onLoadMore() {
        params.clear();
        params.put("groupId", ConstantUtils.GROUPID + "");
        asyncHttpClient.loadMore(topicUrl, minId, maxId, params);
    }

    /**
     * The first load sends the same request as a pull-down refresh.
     */
    @Override
    protected void onFirstLoad() {
        onRefresh();
    }

    /**
     * Detaches this fragment from the client before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        asyncHttpClient.setHttpResponseListener(null);
        super.onDestroyView();
    }

    /**
     * Handles four URLs: topic pages, the update check, like toggles and topic deletes. Any other
     * URL is ignored.
     */
    @Override
    public void onSuccess(int statusCode, PDataResponse responseData, String url,
            DefaultMgcAsyncHttpClient.RequestMode requestMode) {
        if (topicUrl.equals(url)) {//拉数据成功，请求为拉数据
            if (requestMode.equals(DefaultMgcAsyncHttpClient.RequestMode.REFRESH)) {
                // updateItems moves a leading PK9GroupTop into the header and returns null for an
                // empty reply, so idatas may be null or one shorter than the raw data.
                List<IData> idatas = updateItems(responseData.getData());
                if (idatas != null && idatas.size() > 0) {
                    // On a refresh with data, the old items are cleared first, so the list is
                    // replaced rather than merged. An empty reply clears nothing here.
                    getItems().clear();
                    listAdapter.notifyDataSetChanged();
                    // Only index 2 is checked for a PLikeTopic block, and an empty block is
                    // dropped. Example: [topic, topic, empty block, topic] becomes [topic, topic,
                    // topic].
                    if (idatas.size() >= 3 && idatas.get(2) != null
                            && idatas.get(2) instanceof PLikeTopic) {
                        PLikeTopic pLikeTopic = (PLikeTopic) idatas.get(2);
                        if (pLikeTopic.getpTopics().size() == 0) {
                            idatas.remove(2);
                        }
                    }
                }
                updateItems(statusCode, idatas, requestMode);
            } else {
                // Load-more pages skip both the header stripping and the empty-block check.
                updateItems(statusCode, responseData.getData(), requestMode);
            }

        } else if (checkUpdateVersionUrl.equals(url)) {
            // Skips the update screen when the fragment is detached, because a fragment must be
            // attached to call startActivity.
            if (isAdded()) {
                List<IData> iDatas = responseData.getData();
                if (iDatas != null && iDatas.size() > 0) {
                    // Only the first item is read, and it is cast to PUpdateResult, so the reply
                    // must start with one.
                    PUpdateResult pUpdateResult = (PUpdateResult) iDatas.get(0);
                    if (pUpdateResult.isHaveUpdate()) {//需要升级
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), UpdateNotifyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("checkUpdateResult", pUpdateResult);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        } else if ("/hunter/likeTopic/changeLike".equals(url)) {//点击赞按钮返回数据
            List<IData> datas = responseData.getData();
            if (!datas.isEmpty()) {
                IData data = datas.get(0);
                if (data instanceof PLike) {
                    PLike pLike = (PLike) data;
                    // The same topic can appear both as a plain row and inside the like-topic
                    // block, so both places are searched for refId.
                    Long refId = pLike.getRefId();
                    int position = -1;
                    List<IData> items = getItems();
                    // The block is looked for only at item index 2, matching where the refresh
                    // branch leaves it.
                    if (items.size() > 2 && items.get(2) instanceof PLikeTopic) {//使数据更新在赞话题列表
                        PLikeTopic likeTopic = (PLikeTopic) items.get(2);
                        if (likeTopic != null) {
                            List<PTopic> topicsInLikeList = likeTopic.getpTopics();
                            if (topicsInLikeList != null && topicsInLikeList.size() > 0) {
                                for (int j = 0; j < topicsInLikeList.size(); j++) {
                                    if (topicsInLikeList.get(j).getId() == refId.longValue()) {
                                        topicsInLikeList.get(j).setLiking(false);
                                        topicsInLikeList.get(j).setLike(pLike.isLike());
                                        position = j;
                                        break;
                                    }
                                }
                                // The match index picks the sub-view: 0, 1 and 2 map to topic_one,
                                // topic_two and topic_three. A match at 3 or more finds no view,
                                // so only the data changes. If the tap came from a plain topic
                                // row, these ids are not found inside it.
                                if (position >= 0) {//更新状态
                                    View topicViewInLikeList = null;
                                    if (position == 0) {
                                        topicViewInLikeList = supportTopicView.findViewById(R.id.topic_one);
                                    } else if (position == 1) {
                                        topicViewInLikeList = supportTopicView.findViewById(R.id.topic_two);
                                    } else if (position == 2) {
                                        topicViewInLikeList = supportTopicView.findViewById(R.id.topic_three);
                                    }
                                    if (topicViewInLikeList != null && topicsInLikeList.get(position) != null) {
                                        updateLikeTopicSupportButton(topicsInLikeList.get(position), topicViewInLikeList, position);
                                    }

                                }
                            }

                        }
                    }
                    // Only a PTopic whose id matches is passed on. If no id matches, no ordinary
                    // row is updated.
                    PTopic likedTopic = null;
                    // Scans the plain PTopic rows and stops at the first one whose id matches.
                    for (int i = 0; i < items.size(); i++) {
                        IData iData = items.get(i);
                        if (iData instanceof PTopic) {
                            PTopic topic = (PTopic) iData;
                            if (topic.getId() == refId.longValue()) {
                                topic.setLiking(false);
                                topic.setLike(pLike.isLike());
                                likedTopic = topic;
                                break;
                            }
                        }
                    }
                    if (likedTopic != null) {
                        // updateSupportButton moves likeCount by one according to the new like
                        // state, so it must run once per reply.
                        updateSupportButton(likedTopic, supportTopicView);
                    }
                    notifyDataSetChanged();
                } else if (data instanceof TopicInexistence) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.topic_already_del_nolike, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } else if ("/legc3/index/delTopicByTopicId".equals(url)) {//成功删除话题
            Toast.makeText(getActivity(), R.string.del_topic_success, Toast.LENGTH_SHORT)
                    .show();
            // Removes by the index stored in onCallBackItem, so the items must not shift between
            // the request and this reply.
            getItems().remove(delPosition);
            notifyDataSetChanged();
        }
    }

    /**
     * Nothing is handled while the fragment is detached.
     */
    @Override
    public void onFailure(int errorCode, MgcException exception, String url) {
        if (isAdded()) {
            if (topicUrl.equals(url)) {
                // Topic page failures go to the base-class handler with the exception's message
                // resource.
                onFailure(exception.getErrorResId());
            } else if ("/hunter/followTopic/changeFollow".equals(url)) {
                UIHelper.toastMessage(getActivity(), "关注/取消关注 失败");
            } else if ("/legc3/index/delTopicByTopicId".equals(url)) {
                UIHelper.toastMessage(getActivity(), "删除话题失败");
            } else if ("/hunter/likeTopic/changeLike".equals(url)) {
                // The tapped topic takes likes again, in its row and in the like-topic block.
                List<IData> topics = new ArrayList<IData>(getItems());
                for (IData iData : getItems()) {
                    if (iData instanceof PLikeTopic && ((PLikeTopic) iData).getpTopics() != null) {
                        topics.addAll(((PLikeTopic) iData).getpTopics());
                    }
                }
                for (IData iData : topics) {
                    // supportRefId holds only the id from the latest like tap.
                    if (iData instanceof PTopic && ((PTopic) iData).getId() == supportRefId) {
                        ((PTopic) iData).setLiking(false);
                    }
                }
            }
        }
    }

    /**
     * 列表项按钮点击回调：删除、赞、评论
     */
    @Override
    public void onCallBackItem(int position, View view, Map<String, Object> params) {
        String mSessionId = MgcContextProxy.getLegcContext(getActivity()).getSessionId();
        PTopic pTopic = (PTopic) params.get(ConstantUtils.CALLITEMPARAMKEY_1);
        // Converting through toString and parseInt accepts the action code as either an Integer or
        // a String.
        int type = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());
        switch (type) {
            // Code 2 sends the delete and stores the position for the success reply.
            case 2: {//删除话题
                long topicId = pTopic.getId();
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("mSessionId", mSessionId);
                paramsMap.put("topicId", topicId + "");
                asyncHttpClient.get("/legc3/index/delTopicByTopicId", paramsMap, false);
                delPosition = position;
                break;
            }
            // isLiked must be present as a Boolean, since unboxing a missing value throws. The id,
            // position and view are stored before the request so that both reply handlers can find
            // the topic and its row.
            case 9: {
                boolean isLiked = (Boolean) params.get("isLiked");
                Map<String, String> likeTopicMap = new HashMap<String, String>();
                supportRefId = pTopic.getId();
                supportPosition = position;
                supportTopicView = view;
                likeTopicMap.put("refId", pTopic.getId() + "");
                // Sends the flag as the text "true" or "false".
                likeTopicMap.put("isLike", new StringBuilder(String.valueOf(isLiked)).toString());
                asyncHttpClient.get("/hunter/likeTopic/changeLike", likeTopicMap, false);
                break;
            }
            // Opens the editor with request code 302 for this topic's id; onActivityResult then
            // raises the comment count of the item at commentPosition.
            case 8: {
                commentPosition = position;
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                intent.putExtra("protocol", "/legc3/comment/submitComment");
                intent.putExtra("protocol", "/legc3/comment/submitComment");
                intent.putExtra("type", "/legc3/index/getTopicDetail");
                intent.putExtra("refId", pTopic.getId() + "");
                startActivityForResult(intent, 302);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only request code 302 is started in this class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301:
                if (data != null) {
                    // A 301 result asks for a reload through the mainref extra; any exception
                    // thrown by setRefreshing is swallowed.
                    boolean refresh = data.getBooleanExtra("mainref", false);
                    if (refresh) {
                        try {
                            if (pullToRefreshListView != null)
                                pullToRefreshListView.setRefreshing();
                        } catch (Exception e) {
                        }
                    }

                }
                break;
            case 302:
                // Any result other than 401 or a plain cancel counts as one new comment on the row
                // at commentPosition.
                if (401 != resultCode && Activity.RESULT_CANCELED != resultCode) {
                    IData idata = getItems().get(commentPosition);
                    if (idata instanceof PTopic) {
                        PTopic topic = (PTopic) idata;
                        long count = topic.getCommentsCount();
                        // Example: a count of 4 becomes 5. No notify is sent here, so the row
                        // shows the new count when it is next bound.
                        topic.setCommentsCount(++count);
                    }
                }
                break;
            case 416:
                // Only result 417 carries a status change, and the intent is read without a null
                // check, so that result must come with data.
                if (417 == resultCode) {
                    int topicPosition = data.getIntExtra(ConstantUtils.POSITION, -1);
                    int topicStatus = data.getIntExtra(ConstantUtils.TOPIC_STATUS, -1);
                    // A missing position extra gives -1, which is ignored.
                    if (topicPosition >= 0) {
                        IData idata = (IData) listAdapter.getItem(topicPosition);
                        if (idata != null && (idata instanceof PTopic)) {
                            ((PTopic) idata).setStatus(topicStatus);
                            notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the follow icon and count from topic.isFollowed. Following adds one to followCount
     * and appends the current user, built from the login info, to followUsers. Unfollowing
     * subtracts one, but only while the count is above zero. The count and the user list change
     * only when the count view is found.
     */
    public void updateFollowButton(PTopic topic, View view) {
        ImageView followIcon = (ImageView) view.findViewById(R.id.follow_icon);
        TextView followCount = (TextView) view.findViewById(R.id.follow_count);
        TLoginInfo loginInfo = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo();
        if (topic.isFollowed()) {
            if (followIcon != null) {
                followIcon.setImageResource(R.drawable.icon_following);
                Animation followAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.on_like);
                followIcon.startAnimation(followAnim);
            }
            if (followCount != null) {
                // Example: a follow count of 7 shows 8 and stores 8.
                followCount.setText(topic.getFollowCount() + 1 + "");
                followCount.setTextColor(getActivity().getResources()
                        .getColor(R.color.support_clicked_color));
                topic.setFollowCount(topic.getFollowCount() + 1);
                PUser user = new PUser();
                user.setNickname(loginInfo.getNickname());
                user.setUserId(loginInfo.getUserId());
                PImage image = new PImage();
                image.setFileName(loginInfo.getAvatarFilename());
                user.setAvatar(image);
                user.setLevel(loginInfo.getLevel());
                topic.getFollowUsers().add(user);
            }
        } else {
            if (followIcon != null) {
                followIcon.setImageResource(R.drawable.icon_follow);
            }
            if (followCount != null && topic.getFollowCount() > 0) {
                followCount.setText(topic.getFollowCount() - 1 + "");
                followCount.setTextColor(getActivity().getResources().getColor(
                        R.color.text_color_light_gray));
                topic.setFollowCount(topic.getFollowCount() - 1);
            }
        }
    }

    /**
     * maxId comes from the first item and minId from the last, each only when that item is a
     * PTopic. A null id becomes 0, and a non-topic item at either end leaves that bound unchanged.
     * Example: items [topic 90, block, topic 40] give maxId 90 and minId 40.
     */
    @Override
    protected void updateMinIdAndMaxId() {
        List<IData> items = getItems();
        int size = items.size();
        if (items != null && items.size() > 0) {
            IData iData = items.get(0);
            if (iData instanceof PTopic) {
                PTopic topic = (PTopic) iData;
                Long tempMaxId = topic.getId();
                if (tempMaxId == null) {
                    tempMaxId = 0L;
                }
                maxId = tempMaxId;
            }
            IData iData1 = items.get(size - 1);
            if (iData1 instanceof PTopic) {
                PTopic topic = (PTopic) iData1;
                Long tempMinId = topic.getId();
                if (tempMinId == null) {
                    tempMinId = 0L;
                }
                minId = tempMinId;
            }
        }
    }

    public void setRefresh(boolean refreshStatus) {
        this.refreshStatus = refreshStatus;
    }

    public boolean isRefresh() {
        return refreshStatus;
    }

    /**
     * 赞话题列表支持按钮的更新状态
     */
    public void updateLikeTopicSupportButton(PTopic topic, View view, int position) {
        ImageView supportIcon = null;
        TextView supportCount = null;
        if (position == 0) {
            supportIcon = (ImageView) view.findViewById(R.id.support_icon);
            supportCount = (TextView) view.findViewById(R.id.support_count);
        } else if (position == 1) {
            supportIcon = (ImageView) view.findViewById(R.id.support_icon_two);
            supportCount = (TextView) view.findViewById(R.id.support_count_two);
        } else if (position == 2) {
            supportIcon = (ImageView) view.findViewById(R.id.support_icon_three);
            supportCount = (TextView) view.findViewById(R.id.support_count_three);
        }
        TLoginInfo loginInfo = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo();

        if (topic.isLike()) {
            if (supportIcon != null) {
                supportIcon.setImageResource(R.drawable.icon_support_selected);
                Animation supportAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.on_like);
                supportIcon.startAnimation(supportAnim);
            }
            if (supportCount != null) {
                supportCount.setText(topic.getLikeCount() + 1 + "");
                supportCount.setTextColor(getActivity().getResources()
                        .getColor(R.color.support_clicked_color));
                topic.setLikeCount(topic.getLikeCount() + 1);
                PUser user = new PUser();
                user.setNickname(loginInfo.getNickname());
                user.setUserId(loginInfo.getUserId());
                PImage image = new PImage();
                image.setFileName(loginInfo.getAvatarFilename());
                user.setAvatar(image);
                user.setLevel(loginInfo.getLevel());
                topic.getFollowUsers().add(user);
            }
        } else {
            if (supportIcon != null) {
                supportIcon.setImageResource(R.drawable.icon_support);
            }
            if (supportCount != null && topic.getLikeCount() > 0) {
                // When the count would drop to zero, the support label replaces the number.
                // Example: 1 shows the label; 5 shows 4.
                if (topic.getLikeCount() - 1 == 0) {
                    supportCount.setText(getString(R.string.support));
                } else {
                    supportCount.setText(topic.getLikeCount() - 1 + "");
                }
                supportCount.setTextColor(getActivity().getResources().getColor(
                        R.color.text_color_light_gray));
                topic.setLikeCount(topic.getLikeCount() - 1);
            }
        }
    }

    /**
     * Returns null for a null or empty reply. When the first item is a PK9GroupTop, it is removed
     * from the list in place and the header is filled from its announcement. Any other list comes
     * back untouched.
     */
    private List<IData> updateItems(List<IData> iDatas) {
        if (iDatas == null || iDatas.size() == 0) {
            LogHelper.w("GroupFragment->idatas is null");
            iDatas = null;
        } else {
            IData iData = iDatas.get(0);
            if (iData instanceof PK9GroupTop) {
                PK9GroupTop groupTop = (PK9GroupTop) iData;
                iDatas.remove(0);
                PAnnouncement pAnnouncement = groupTop.getAnnouncement();
                if (pAnnouncement != null) {
                    headerRoot.setVisibility(View.VISIBLE);
                    // The title is trimmed, so it must not be null.
                    announcementTitle.setText(pAnnouncement.getTitle().trim());
                    // DateUtil.friendlyTime2 turns the announcement's creation time into the shown
                    // date text.
                    String lastTime = DateUtil.friendlyTime2(pAnnouncement.getCreateTime());
                    announcementDate.setText(lastTime);
                } else {
                    // With no announcement the header content is hidden.
                    headerRoot.setVisibility(View.GONE);
                }
            }
        }
        return iDatas;
    }

    /**
     * Uses the row's support_icon and support_count. When liked, it plays the on_like animation,
     * shows and stores likeCount plus one, and appends a PUser built from the login info to
     * followUsers. When unliked, it shows the plain icon and lowers the count by one if it is
     * above zero. The count changes only when the count view is found.
     */
    public void updateSupportButton(PTopic topic, View view) {
        ImageView supportIcon = (ImageView) view.findViewById(R.id.support_icon);
        TextView supportCount = (TextView) view.findViewById(R.id.support_count);
        TLoginInfo loginInfo = MgcContextProxy.getLegcContext(getActivity()).getLoginInfo();

        if (topic.isLike()) {
            if (supportIcon != null) {
                supportIcon.setImageResource(R.drawable.icon_support_selected);
                Animation supportAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.on_like);
                supportIcon.startAnimation(supportAnim);
            }
            if (supportCount != null) {
                supportCount.setText(topic.getLikeCount() + 1 + "");
                supportCount.setTextColor(getActivity().getResources()
                        .getColor(R.color.support_clicked_color));
                topic.setLikeCount(topic.getLikeCount() + 1);
                PUser user = new PUser();
                user.setNickname(loginInfo.getNickname());
                user.setUserId(loginInfo.getUserId());
                PImage image = new PImage();
                image.setFileName(loginInfo.getAvatarFilename());
                user.setAvatar(image);
                user.setLevel(loginInfo.getLevel());
                topic.getFollowUsers().add(user);
            }
        } else {
            if (supportIcon != null) {
                supportIcon.setImageResource(R.drawable.icon_support);
            }
            if (supportCount != null && topic.getLikeCount() > 0) {
                if (topic.getLikeCount() - 1 == 0) {
                    supportCount.setText(getString(R.string.support));
                } else {
                    supportCount.setText(topic.getLikeCount() - 1 + "");
                }
                supportCount.setTextColor(getActivity().getResources().getColor(
                        R.color.text_color_light_gray));
                topic.setLikeCount(topic.getLikeCount() - 1);
            }
        }
    }


}
