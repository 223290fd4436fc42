/*
 * Loads the groups of one category from the server once, when the hosting activity is created, and
 * shows them in a list with pull-to-refresh turned off. The category id and the filter flag are
 * read only inside onActivityCreated, so setClazzId and setFilter must be called before that
 * point. A successful reply for the group URL is handed to the base class's updateItems. A failed
 * reply shows a toast, but only while the fragment is still attached.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.ui.groups.items.GroupByCategoryViewHolder;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsByCategoryFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener {

	private final static long billboardCategoryClazzId = 2l;

	private MgcMultiListAdapter adapter;

	private String protocol;

	private DefaultMgcAsyncHttpClient asyncHttpClient;

	/**
	 * Query parameters for the single group request; it is filled once in onActivityCreated.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private long clazzId;

	private boolean filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mgc_fragment_all_recommend_groups, null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(PullToRefreshBase.Mode.DISABLED);

		protocol = "/legc3/group/getGroups";

		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);

		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		// Every PGroup in the reply is drawn with view type 0 and the category item layout.
		ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_groups_by_category, GroupByCategoryViewHolder.class);
		viewTypeMappings.put(PGroup.class.getName(), vMapping);

		adapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, null);
		setListAdapter(adapter);

		// If setClazzId was never called, clazzId is still 0 and the request asks for category
		// "0".
		map.put("clazz", String.valueOf(clazzId));
		// The flag is sent as the string "1" or "0".
		if (filter) {
			map.put("filter", "1");
		} else {
			map.put("filter", "0");
		}
		asyncHttpClient.get(protocol, map, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onFirstLoad() {

	}

	@Override
	protected void onRefresh() {

	}

	@Override
	protected void onLoadMore() {

	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// This literal is the same path stored in protocol above, so only replies to this
		// fragment's own request reach updateItems.
		if ("/legc3/group/getGroups".equals(url)) {
			List<IData> idatas = responseData.getData();
			updateItems(statusCode, idatas, requestMode);
		}
	}

	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		// isAdded guards getActivity, which returns null once the fragment is detached, so a late
		// failure does not try to build a toast.
		if (protocol.equals(url) && isAdded()) {
			exception.makeToast(getActivity());
		}
	}

	/**
	 * Takes effect only if called before onActivityCreated builds the request parameters.
	 */
	public void setClazzId(long clazzId) {
		this.clazzId = clazzId;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}

}
