/*
 * Lists the topics from URL in a pull-to-refresh list that pulls at both ends. The first load and
 * a pull from the top refresh the list, and a pull from the bottom loads more. Both go through one
 * DefaultMgcAsyncHttpClient that reports back to this fragment. The parameters are built once in
 * onActivityCreated, so every request sends the same userId. onSuccess replaces the items on a
 * refresh and appends them otherwise.
 */
package com.lenovo.mgc.ui.personal;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.topic.PHandleTopic;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.ui.personal.items.MyTopicsViewHolder;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The topics of the user of the long extra "userId", newest first, each with how it was handled.
 */
public class MyTopicsFragment extends MgcPullToRefreshListFragment implements DefaultMgcAsyncHttpClient.ResponseListener {

	private static final String URL = "/hunter/index/getMyTopics";

	private DefaultMgcAsyncHttpClient asyncHttpClient;
	private final Map<String, String> params = new HashMap<String, String>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(PullToRefreshBase.Mode.BOTH);
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
		// With no extra the id is 0, which is sent as "0".
		params.put("userId", String.valueOf(getActivity().getIntent().getLongExtra("userId", 0)));
		Map<String, ViewTypeMapping> mappings = new HashMap<String, ViewTypeMapping>();
		// Every PHandleTopic item shows as view type 0 with the my-topic layout and
		// MyTopicsViewHolder; the adapter is given no other mapping.
		mappings.put(PHandleTopic.class.getName(), new ViewTypeMapping(0, R.layout.mgc_item_my_topic, MyTopicsViewHolder.class));
		setListAdapter(new MgcMultiListAdapter(getActivity(), mappings, null));
	}

	@Override
	protected void onRefresh() {
		// minId and maxId are fields of the base class, passed as they stand.
		asyncHttpClient.refresh(URL, minId, maxId, params, false);
	}

	@Override
	protected void onLoadMore() {
		asyncHttpClient.loadMore(URL, minId, maxId, params);
	}

	@Override
	protected void onFirstLoad() {
		onRefresh();
	}

	@Override
	public void onSuccess(int code, PDataResponse response, String url, DefaultMgcAsyncHttpClient.RequestMode mode) {
		if (mode == DefaultMgcAsyncHttpClient.RequestMode.REFRESH) {
			// Clearing first makes a refresh replace the list, while a load-more keeps it and adds
			// to it.
			getItems().clear();
		}
		updateItems(code, response.getData(), mode);
	}

	@Override
	public void onFailure(int code, MgcException exception, String url) {
		// Hands the exception's error string resource to the base fragment's onFailure(int).
		onFailure(exception.getErrorResId());
	}
}
