/*
 * Lists system notifications in a pull-to-refresh list that pages at both ends. onActivityCreated
 * must run before any load, because it sets up the database manager, the HTTP client and an
 * adapter that maps PNotification items to SysNotificationViewHolder rows. Refresh, first load and
 * load-more call one endpoint with the base fragment's minId and maxId bounds. onSuccess fills the
 * list and resets the system unread counter in memory and in the database.
 */
package com.lenovo.mgc.ui.notification;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.notification.PNotification;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.ui.notification.items.SysNotificationViewHolder;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class SysNotificationFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener {

    private String protocolUrl = "/hunter/notification/getSystemNotification";
    private DefaultMgcAsyncHttpClient asyncHttpClient;
    private MainFactoryManager mainFactoryManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainFactoryManager = MainFactoryManager.getInstance(getActivity().getApplicationContext());
        firstResume = true;
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
        Map<String, ViewTypeMapping> params = new HashMap<String, ViewTypeMapping>();
        ViewTypeMapping typeMapping = new ViewTypeMapping(0, R.layout.mgc_item_sys_notification,
                SysNotificationViewHolder.class);
        params.put(PNotification.class.getName(), typeMapping);
        // No item callback is given, so rows react to taps only through their own click listeners.
        MgcMultiListAdapter mgcMultiListAdapter = new MgcMultiListAdapter(getActivity(), params, null);
        setListAdapter(mgcMultiListAdapter);
        setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void onRefresh() {
        // Unlike the personal list, no group id parameter is sent.
        asyncHttpClient.refresh(protocolUrl, minId, maxId, false);
    }

    @Override
    protected void onLoadMore() {
        asyncHttpClient.loadMore(protocolUrl, minId, maxId);
    }

    @Override
    protected void onFirstLoad() {
        // The first load reuses refresh, so a single request path fills the empty list.
        onRefresh();
    }

    @Override
    public void onSuccess(int statusCode, PDataResponse responseData, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		/*收到数据后将未读消息数清零*/
		PHomeMessage homeMessage = (PHomeMessage) getMgcApplication().getMainPhomeMessaes().get("sysnotification");
        // The cache entry is stored under the sysnotification key. When it exists, its count is
        // zeroed in memory and in the database for the login user on every successful reply,
        // whatever the URL.
        if (homeMessage!=null) {
            homeMessage.setMsgNum(0L);
            getMgcApplication().setMainPhomeMessaes(homeMessage);
            String userId = MgcContextProxy.getLegcContext(getActivity()).getLoginUserId() + "";
            mainFactoryManager.updateMsgNum(0L, homeMessage.getSetToTopKey(), userId);
        }
        // Only replies from the list endpoint update the rows; requestMode tells updateItems
        // whether the result is a refresh or a load-more.
        if (protocolUrl.equals(url)) {
            updateItems(statusCode, responseData.getData(), requestMode);
        }
    }

    @Override
    public void onFailure(int statusCode, MgcException ex, String url) {
        // Every failure is reported through the base fragment with the exception's error resource
        // id, whatever the URL.
        onFailure(ex.getErrorResId());
    }
}
