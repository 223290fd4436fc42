/*
 * Pull-to-refresh list of a group's announcements. Once the host activity exists, it builds
 * request parameters from the group id, creates the HTTP client, and maps announcement objects to
 * a row layout through the adapter. Tapping a row opens a detail screen. The first load and a pull
 * down both call refresh, and a pull up calls loadMore; both use one endpoint with the minId and
 * maxId paging bounds from the base class. Successful responses for that endpoint go to
 * updateItems, and failures go to the base class's onFailure.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.ui.groups.items.GroupAnnouncementViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class GroupAnnouncementFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener {

	private DefaultMgcAsyncHttpClient asyncHttpClient; // 网络请求接口
	private String protocolUrl = "/hunter/group/getAnnoucement";
	private Map<String, String> requestParams = new HashMap<String, String>();
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		GroupAnnouncementActivity mGroupAnnouncementActivity = (GroupAnnouncementActivity)getActivity();
		// The host must be a GroupAnnouncementActivity or this cast throws. The id is sent as a
		// decimal string, so a missing id goes out as "0".
		requestParams.put(ConstantUtils.GROUP_ID_KEY, ""+mGroupAnnouncementActivity.getGroupId());
		
		
		firstResume = true;
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);// 网络请求


		Map<String, ViewTypeMapping> typeparams = new HashMap<String, ViewTypeMapping>();
		ViewTypeMapping groupsViewType = new ViewTypeMapping(0, R.layout.mgc_item_group_announcement,
				GroupAnnouncementViewHolder.class);

		// The adapter matches rows by the class name of each item, so this layout is registered
		// only for PAnnouncement items.
		typeparams.put(PAnnouncement.class.getName(), groupsViewType);

		MgcMultiListAdapter mgcMultiListAdapter = new MgcMultiListAdapter(getActivity(),
				typeparams, null);
		setListAdapter(mgcMultiListAdapter);

		// 开启上拉和下拉模式
		setMode(PullToRefreshBase.Mode.BOTH);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView ls = (ListView)parent;
				Object obj = ls.getItemAtPosition(position);
				PAnnouncement pAnnouncement = (PAnnouncement)obj;
				String pActionUrl = "/legc3/product/getAnnoucementDetail";
				// The detail screen gets the announcement id, its own detail endpoint, an empty
				// string and -1.
				UIHelper.startDetailActivity(GroupAnnouncementFragment.this.getActivity(), pAnnouncement.getId(), pActionUrl, "",-1l);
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
		onRefresh();
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// Responses for any other URL that reach this listener are ignored.
		if(protocolUrl.equals(url)){
			updateItems(statusCode, responseData.getData(), requestMode);
		}
	}

	@Override
	public void onFailure(int statusCode, MgcException mgcException, String url) {
		// Only the exception's error resource id is passed on to the base class's onFailure(int).
		onFailure(mgcException.getErrorResId());
	}

	
	
}
