package com.lenovo.mgc.base.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovonc.mgc.R;

import java.util.List;

/**
 * A pull-to-refresh list of items: pulling down refreshes, pulling up loads more, and so does
 * setRefreshing() on the list, which shows the pull-down indicator. Its layout, the default one or
 * a subclass's own, holds the list as R.id.pull_refresh_list.
 */
public abstract class MgcPullToRefreshListFragment extends BaseFragment {

	/** The ids of the last and the first item, which refresh and load more send. */
	protected Number minId;
	protected Number maxId;
	/** The list loads itself on its first resume. */
	protected boolean firstResume = true;
	/** That first load shows the pull-down indicator; otherwise it runs quietly. */
	protected boolean firstRef = true;
	/** Whether the last request was a load more. */
	protected boolean loadMoreStatus;
	protected MgcMultiListAdapter listAdapter;
	protected PullToRefreshListView pullToRefreshListView;

	private boolean firstLoading;

	protected abstract void onRefresh();

	protected abstract void onLoadMore();

	protected abstract void onFirstLoad();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mgc_fragment_pull_to_refresh_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreStatus = true;
				updateMinIdAndMaxId();
				onLoadMore();
			}
		});
		pullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
					pullDown();
				}
			}
		});
	}

	private void pullDown() {
		loadMoreStatus = false;
		updateMinIdAndMaxId();
		if (firstLoading) {
			firstLoading = false;
			onFirstLoad();
		} else {
			onRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			if (firstRef) {
				firstLoading = true;
				pullToRefreshListView.setRefreshing();
			} else {
				onFirstLoad();
			}
		}
	}

	/**
	 * Sets maxId and minId from the sort ids of the first and the last item.
	 */
	protected void updateMinIdAndMaxId() {
		List<IData> items = getItems();
		if (!items.isEmpty()) {
			maxId = items.get(0).getSortId();
			minId = items.get(items.size() - 1).getSortId();
		}
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return pullToRefreshListView;
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		pullToRefreshListView.setMode(mode);
	}

	public void setListAdapter(MgcMultiListAdapter adapter) {
		listAdapter = adapter;
		getListView().setAdapter(adapter);
	}

	public MgcMultiListAdapter getListAdapter() {
		return listAdapter;
	}

	public ListView getListView() {
		return pullToRefreshListView.getRefreshableView();
	}

	public List<IData> getItems() {
		return listAdapter.getItems();
	}

	/**
	 * Shows a server answer: a load more puts its items last, a load before has put its own in
	 * already, and any other answer replaces the list. A null list adds nothing.
	 */
	public void updateItems(int statusCode, List<IData> items, DefaultMgcAsyncHttpClient.RequestMode mode) {
		List<IData> shown = getItems();
		if (mode != DefaultMgcAsyncHttpClient.RequestMode.LOADMORE
				&& mode != DefaultMgcAsyncHttpClient.RequestMode.LOADBEFORE) {
			shown.clear();
		}
		if (items != null && mode != DefaultMgcAsyncHttpClient.RequestMode.LOADBEFORE) {
			shown.addAll(items);
		}
		notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		updateMinIdAndMaxId();
	}

	public void notifyDataSetChanged() {
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends the pull and tells of a failed request; -1 tells nothing.
	 */
	public void onFailure(int errorResId) {
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();
		}
		if (errorResId != -1 && getActivity() != null) {
			Toast.makeText(getActivity(), errorResId, Toast.LENGTH_SHORT).show();
		}
	}
}
