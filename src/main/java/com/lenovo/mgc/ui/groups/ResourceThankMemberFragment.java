/*
 * Shows a list of users that the hosting activity received as a JSON string in its intent extra,
 * with no network request. The adapter maps PUser items to the member row layout, and
 * pull-to-refresh is disabled. onFirstLoad deserializes the list and passes it to updateItems with
 * status 200 and RequestMode.OTHER, the same entry point a server reply would use.
 */
package com.lenovo.mgc.ui.groups;

import android.content.Intent;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.ui.groups.items.ResourceThankMemberViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceThankMemberFragment extends MgcPullToRefreshListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(PullToRefreshBase.Mode.DISABLED);

		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_group_member, ResourceThankMemberViewHolder.class);
		viewTypeMappings.put(PUser.class.getName(), vMapping);

		MgcMultiListAdapter multiListAdapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, null);
		setListAdapter(multiListAdapter);

	}

	@Override
	protected void onRefresh() {

	}

	@Override
	protected void onLoadMore() {

	}

	@Override
	protected void onFirstLoad() {
		// The data comes from the activity's intent, not from this fragment's arguments, so any
		// activity hosting this fragment must carry the extra.
		Intent intent = getActivity().getIntent();
		String jsonStr = intent.getStringExtra(ConstantUtils.CALLITEMPARAMKEY_1);
		List<IData> lists = new ArrayList<IData>();
		// If deserialization throws, lists keeps its empty ArrayList, so the screen shows an empty
		// list instead of failing.
		try {
			lists = DataHelper.fromDataList(jsonStr);
		} catch (DataDeserializeException e) {
		}
		// A fixed status of 200 makes the base class treat the local data as a successful load.
		updateItems(200, lists, DefaultMgcAsyncHttpClient.RequestMode.OTHER);

	}

}
