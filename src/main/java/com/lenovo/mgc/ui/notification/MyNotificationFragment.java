/*
 * Shows the signed-in user's own notifications in a pull-to-refresh list that pages at both ends.
 * onActivityCreated must run before any load, because it builds the HTTP client, the database
 * manager and an adapter that maps PNotification items to MyNotificationViewHolder rows. The first
 * load, refresh and load-more all call one endpoint with the group id and the base fragment's
 * minId and maxId bounds. Replies come back through onSuccess, which also zeroes the cached unread
 * count. Row taps come back through onCallBackItem, which for action code 14 tells the server that
 * a notification was accessed.
 */
package com.lenovo.mgc.ui.notification;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.notification.PNotification;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.ui.notification.items.MyNotificationViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class MyNotificationFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener, CallbackItemListener {
    /**
     * Replies are matched against this path in onSuccess and onFailure, so the accessed-marking
     * request sent from onCallBackItem never reaches the list.
     */
    private String protocolUrl = "/hunter/notification/getMySpecNotification";
    private DefaultMgcAsyncHttpClient defaultMgcAsyncHttpClient;
    private MainFactoryManager mainFactoryManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        defaultMgcAsyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
        mainFactoryManager = MainFactoryManager.getInstance(getActivity().getApplicationContext());
        Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
        // Only PNotification has a mapping, under view type 0; the adapter picks the row layout
        // and holder by the item's class name. Passing this as the callback lets holders report
        // taps to onCallBackItem.
        ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_my_notification, MyNotificationViewHolder.class);
        viewTypeMappings.put(PNotification.class.getName(), vMapping);
        setListAdapter(new MgcMultiListAdapter(getActivity(), viewTypeMappings, this));
        // BOTH enables pull-down refresh and pull-up load-more, which drive onRefresh and
        // onLoadMore.
        setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void onRefresh() {
        Map<String, String> cparams = new HashMap<String, String>();
        // Appending an empty string turns the numeric group constant into the String the parameter
        // map needs.
        cparams.put("groupId", ConstantUtils.GROUPID + "");
        defaultMgcAsyncHttpClient.refresh(protocolUrl, minId, maxId, cparams, false);
    }

    @Override
    protected void onLoadMore() {
        Map<String, String> cparams = new HashMap<String, String>();
        cparams.put("groupId", ConstantUtils.GROUPID + "");
        defaultMgcAsyncHttpClient.loadMore(protocolUrl, minId, maxId, cparams);
    }

    @Override
    protected void onFirstLoad() {
        // The first load is an ordinary refresh, so the empty list is filled by the same request
        // path.
        onRefresh();
    }

    @Override
    public void onSuccess(int statusCode, PDataResponse responseData, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		/*收到数据后将未读消息数清零*/
		PHomeMessage homeMessage = (PHomeMessage) getMgcApplication().getResourceAndMyNotifyCache().get("mynotification");
		// This reset runs for every successful reply, including the accessed-marking one, before
		// the URL is checked. The count is set to 0 both in the application cache and in the
		// database row found by the entry's set-to-top key and the login user id.
		if (homeMessage!=null) {
		homeMessage.setMsgNum(0L);
			getMgcApplication().setResourceAndMyNotifyCache(homeMessage);
			String userId = MgcContextProxy.getLegcContext(getActivity()).getLoginUserId() + "";
			mainFactoryManager.updateMsgNum(0L, homeMessage.getSetToTopKey(), userId);
		}
        // requestMode is passed on so that updateItems can tell refresh results from load-more
        // results.
        if (protocolUrl.equals(url)) {
            updateItems(statusCode, responseData.getData(), requestMode);
        }
    }

    @Override
    public void onFailure(int statusCode, MgcException ex, String url) {
        // Failures of other requests, such as the accessed marking, are not shown.
        if (protocolUrl.equals(url)) {
            onFailure(ex.getErrorResId());
        }
    }

    @Override
    public void onCallBackItem(int childPosition, View v, Map<String, Object> params) {
        // The holder puts the tapped notification under key 1 and an action code under key 2. The
        // code is parsed from its string form, so a missing key 2 throws.
        PNotification item = (PNotification)params.get(ConstantUtils.CALLITEMPARAMKEY_1);
        int key = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());
        switch (key){
            // Code 14 is what MyNotificationViewHolder sends for a row whose data is a user. The
            // request names the notification by its notify key.
            case 14:{
                if(item!=null){
                    String notifyKey = item.getNotifyKey();
                    Map<String, String> accessMap = new HashMap<String, String>();
                    accessMap.put("notifyKey", notifyKey);
                    defaultMgcAsyncHttpClient.get("/hunter/notification/changeNotifyAccessed", accessMap, false);
                }
                break;
            }
        }
    }
}
