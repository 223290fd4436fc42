/*
 * Shows a group's announcements in a pull-to-refresh list and handles the comment and like buttons
 * on each row. One async client sends every request, and onSuccess and onFailure tell the replies
 * apart by URL. List replies go to updateItems. A like reply updates the matching announcement's
 * flag and count and redraws its row if it is on screen. A comment tap opens the editor for a
 * result, and on return the remembered row's comment count is raised by one. supportIcon and
 * supportCount hold the row views that updateSupportButton writes to.
 */
package com.lenovo.mgc.ui.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.like.PLike;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.ui.announcement.items.AnnouncementViewHolder;
import com.lenovo.mgc.ui.editor.EditorActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementFragment extends MgcPullToRefreshListFragment implements
        DefaultMgcAsyncHttpClient.ResponseListener, CallbackItemListener {

    /**
     * List position of the last row whose comment button was tapped; only the most recent comment
     * request is tracked.
     */
    private int commentPosition;
    /**
     * The same string serves as request path and as the key that recognises list replies in
     * onSuccess.
     */
    private String protocolUrl = "/hunter/group/getAnnoucement";
    private DefaultMgcAsyncHttpClient asyncHttpClient;
    private Map<String, String> requestParams = new HashMap<String, String>();
    private ImageView supportIcon;
    private TextView supportCount;
    /**
     * Only the last announcement a like was sent for is kept, so a failure restores whichever was
     * tapped last.
     */
    private PAnnouncement likingAnnouncement;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The group id is sent as a string with every refresh and load-more request.
        requestParams.put(ConstantUtils.GROUP_ID_KEY, ConstantUtils.GROUPID + "");

        firstResume = true;
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
        Map<String, ViewTypeMapping> viewTypeparams = new HashMap<String, ViewTypeMapping>();

        // Only one item type is registered: a PAnnouncement gets view type 0, the announcement row
        // layout and AnnouncementViewHolder.
        viewTypeparams.put(PAnnouncement.class.getName(), new ViewTypeMapping(0,
                R.layout.mgc_item_announcement, AnnouncementViewHolder.class));

        MgcMultiListAdapter mgcMultiListAdapter = new MgcMultiListAdapter(getActivity(), viewTypeparams, this);
        setListAdapter(mgcMultiListAdapter);

        // BOTH lets the list be pulled from the top and from the bottom, covering refresh and
        // load-more.
        setMode(PullToRefreshBase.Mode.BOTH);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lView = (ListView) parent;
                // getItemAtPosition on the ListView accounts for any header views, so the click
                // position maps to the right item.
                Object obj = lView.getItemAtPosition(position);
                PAnnouncement announcement = (PAnnouncement) obj;
                UIHelper.startDetailActivity(getActivity(), announcement.getId(), "/legc3/product/getAnnoucementDetail", "",
                        -1);
            }
        });
    }

    @Override
    protected void onRefresh() {
        asyncHttpClient.refresh(protocolUrl, minId, maxId, requestParams, false);
    }

    @Override
    protected void onLoadMore() {
        asyncHttpClient.loadMore(protocolUrl, minId, maxId, requestParams);
    }

    @Override
    protected void onFirstLoad() {
        // The first load sends the same request as a pull-down refresh.
        onRefresh();
    }

    @Override
    public void onSuccess(int statusCode, PDataResponse responseData, String url,
            DefaultMgcAsyncHttpClient.RequestMode requestMode) {
        // One listener serves list, like and clear requests. The clear-unread reply matches
        // neither URL and is ignored.
        if (protocolUrl.equals(url)) {
            updateItems(statusCode, responseData.getData(), requestMode);
        } else if ("/legc3/like/changeLike".equals(url)) {// 点赞的请求数据返回
            List<IData> datas = responseData.getData();
            // Only the first returned item is examined.
            if (!datas.isEmpty()) {
                IData data = datas.get(0);
                if (data instanceof PLike) {
                    PLike like = (PLike) data;
                    Long refId = like.getRefId();
                    List<IData> items = getItems();
                    for (IData iData : items) {
                        if (iData instanceof PAnnouncement) {
                            PAnnouncement announcement = (PAnnouncement) iData;
                            if (announcement.getId() == refId) {
                                announcement.setLiking(false);
                                // The server's isLike becomes the new state, and the count moves
                                // one step the same way: 4 likes with isLike true becomes 5.
                                announcement.setLike(like.isLike());
                                if (like.isLike()) {
                                    announcement.setLikeCount(announcement.getLikeCount() + 1);
                                } else {
                                    announcement.setLikeCount(announcement.getLikeCount() - 1);
                                }
                                // 更新点赞状态
                                ListView lView = getListView();
                                // Only visible rows are searched. getChildAt takes an index
                                // relative to the first visible position, so position 12 with 10
                                // first visible is child 2.
                                int first = lView.getFirstVisiblePosition();
                                for (int i = first; i <= lView.getLastVisiblePosition(); i++) {
                                    if (lView.getItemAtPosition(i) == announcement) {
                                        View row = lView.getChildAt(i - first);
                                        supportIcon = (ImageView) row.findViewById(R.id.support_icon);
                                        supportCount = (TextView) row.findViewById(R.id.support_count);
                                        updateSupportButton(announcement);
                                        break;
                                    }
                                }
                                // Stops at the first announcement whose id matches.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int errorCode, MgcException exception, String url) {
        // A failed like takes back the state flipped at the tap and lets the announcement be tapped
        // again.
        if ("/legc3/like/changeLike".equals(url) && likingAnnouncement != null) {
            likingAnnouncement.setLiking(false);
            likingAnnouncement.setLike(!likingAnnouncement.isLike());
        }
        // Every failure, like or not, is passed on with the exception's error resource.
        onFailure(exception.getErrorResId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 412:
                // any result except 401 counts as a submitted comment
                if (401 != resultCode) {
                    // The count is raised locally, say from 3 to 4, without asking the server
                    // again.
                    IData idata = getItems().get(commentPosition);
                    if (idata instanceof PAnnouncement) {
                        PAnnouncement topic = (PAnnouncement) idata;
                        long count = topic.getCommentsCount();
                        topic.setCommentsCount(++count);
                    }
                }
                break;
        }
    }

    @Override
    public void onCallBackItem(int position, View view, Map<String, Object> params) {
        // The announcement comes under key 1 and an action code under key 2. The code is parsed
        // from its string form, so an Integer or a numeric string both work.
        PAnnouncement pAnnouncement = (PAnnouncement) params.get(ConstantUtils.CALLITEMPARAMKEY_1);
        int type = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());

        switch (type) {
            case 8:// 评论
                commentPosition = position;
                // The editor receives the submit-comment protocol, the announcement detail
                // protocol as type, and the announcement id as a string.
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                intent.putExtra("protocol", "/legc3/comment/submitComment");
                intent.putExtra("protocol", "/legc3/comment/submitComment");
                intent.putExtra("type", "/legc3/product/getAnnoucementDetail");
                intent.putExtra("refId", pAnnouncement.getId() + "");
                // 412 is the request code onActivityResult matches.
                startActivityForResult(intent, 412);
                break;
            case 9:// 点赞
                // The tapped row's views are kept; onSuccess later replaces them with the row it
                // finds on screen when the reply arrives.
                supportIcon = (ImageView) view.findViewById(R.id.support_icon);
                supportCount = (TextView) view.findViewById(R.id.support_count);
                likingAnnouncement = pAnnouncement;
                Map<String, String> supportTopicMap = new HashMap<String, String>();
                supportTopicMap.put("refId", pAnnouncement.getId() + "");
                supportTopicMap.put("type", "2");
                // The current liked state is sent as the string true or false.
                supportTopicMap.put("isLike", pAnnouncement.isLike() + "");
                asyncHttpClient.get("/legc3/like/changeLike", supportTopicMap, false);
                break;
        }
    }

    /**
     * 点赞状态更新数据
     *
     * @param announcement
     */
    @SuppressWarnings("deprecation")
    public void updateSupportButton(PAnnouncement announcement) {
        // supportIcon and supportCount must already point at this announcement's row; both callers
        // set them before calling.
        if (announcement.isLike()) {
            Animation supportAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.on_like);
            supportIcon.startAnimation(supportAnim);
            supportIcon.setImageResource(R.drawable.icon_support_selected);
            supportCount.setText(announcement.getLikeCount() + "");
            supportCount.setTextColor(getResources().getColor(R.color.support_clicked_color));
        } else {
            supportIcon.setImageResource(R.drawable.icon_support);
            // A count of zero shows the announ_support label instead of a 0. Unliking at 1 drops
            // to 0 and the label appears.
            if (announcement.getLikeCount() == 0) {
                supportCount.setText(getResources().getString(R.string.announ_support));
            } else {
                supportCount.setText(announcement.getLikeCount() + "");
            }
            supportCount.setTextColor(getResources().getColor(R.color.text_color_light_gray));
        }
    }

    /**
     * 清除公告未读提示
     */
    public void clearUnreadAnnouncement() {
        // No parameters are sent; the path alone selects the action, and onSuccess ignores the
        // reply.
        Map<String, String> supportTopicMap = new HashMap<String, String>();
        asyncHttpClient.get("/hunter/index/clearUserUnreadAnnouncement", supportTopicMap, false);
    }

}
