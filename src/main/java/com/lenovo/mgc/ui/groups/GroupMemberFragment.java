/*
 * Shows a pull-to-refresh list of PUserFollowInfo records fetched from a URL built from the
 * hosting activity's type and group id. Each record is drawn with GroupMemberViewHolder. Refresh,
 * load-more and the first load all send the logged-in user's id as the "userId" parameter. Every
 * response arrives in onSuccess and goes to updateItems together with its request mode, which lets
 * the base class decide how to merge it. The url is only filled in onActivityCreated, so no
 * request should run before that.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.timeline.PUserFollowInfo;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.groups.items.GroupMemberViewHolder;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class GroupMemberFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener {

	private DefaultMgcAsyncHttpClient asyncHttpClient;
	/**
	 * Empty until onActivityCreated builds it; for example, type 2 and group id 15 give
	 * "/legc3/producttimeline/getProductfollow/2/15".
	 */
	private String url = "";;
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
		// The cast ties this fragment to GroupMemberActivity; any other host activity throws
		// ClassCastException here.
		GroupMemberActivity groupMemberActivity = (GroupMemberActivity) getActivity();
		long groupId = groupMemberActivity.getGroupId();
		int type = groupMemberActivity.getType();
		url = "/legc3/producttimeline/getProductfollow/" + type + "/" + groupId;

		// Mode BOTH allows pulling at either end of the list, so both onRefresh and onLoadMore can
		// be reached.
		setMode(PullToRefreshBase.Mode.BOTH);
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		
		ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_group_member, GroupMemberViewHolder.class);
		// The adapter mapping is keyed by fully qualified class name, so only items of exactly
		// PUserFollowInfo get view type 0 and this layout.
		viewTypeMappings.put(PUserFollowInfo.class.getName(), vMapping);
		
		MgcMultiListAdapter multiListAdapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, null);
		setListAdapter(multiListAdapter);
	}
	
	@Override
	protected void onRefresh() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MgcContextProxy.getLegcContext(getActivity()).getLoginUserId() + "");
		// minId and maxId are inherited from the base fragment and passed through unchanged; the
		// user id is sent as a string built by concatenation.
		asyncHttpClient.refresh(url, minId, maxId, map, false);
	}

	@Override
	protected void onLoadMore() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MgcContextProxy.getLegcContext(getActivity()).getLoginUserId() + "");
		asyncHttpClient.loadMore(url, minId, maxId, map);
	}

	@Override
	protected void onFirstLoad() {
		// The first load is the same request as a pull-down refresh.
		onRefresh();
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData,
			String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		updateItems(statusCode, responseData.getData(), requestMode);
	}

	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		// Only the exception's error resource id reaches the base class; errorCode and url are not
		// used.
		onFailure(exception.getErrorResId());
	}

}
