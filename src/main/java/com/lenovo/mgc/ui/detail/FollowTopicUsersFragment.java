/*
 * Displays a topic's followers in a ListView through MgcMultiListAdapter. PUser items map to the
 * follow-user row layout and FollowTopicUserViewHolder, and tapping a row opens that user's
 * personal detail page. setFollowUsers has to be called before onActivityCreated, because the list
 * is copied into the adapter only there.
 */
package com.lenovo.mgc.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.ui.detail.items.FollowTopicUserViewHolder;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowTopicUsersFragment extends BaseFragment {
	
	private ListView listView;
	private MgcMultiListAdapter adapter;
	private List<IData> users;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the my-groups layout, which has to contain a ListView with id listView.
		View v  = inflater.inflate(R.layout.mgc_fragment_my_groups, null);
		listView = (ListView) findViewById(v, R.id.listView);
		listView.setDivider(null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>(); 

		// PUser is the only mapped type, under view type 0 and keyed by its class name. Items of
		// any other class have no row mapping.
		ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_follow_topic_user,FollowTopicUserViewHolder.class);
		viewTypeMappings.put(PUser.class.getName(),vMapping);
		
		adapter = new MgcMultiListAdapter(getActivity(),
				viewTypeMappings, null);
		listView.setAdapter(adapter);
		// With null users the adapter stays empty, but it is still notified so the list draws.
		if(users != null){
			adapter.addAll(users);
		}
		adapter.notifyDataSetChanged();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast relies on every item being a PUser, the only type mapped above.
				PUser user = (PUser) adapter.getItem(position);
				UIHelper.startPersonalDetailActivity(getActivity(), user.getUserId());
			}
		});
		
	}
	
	public void setFollowUsers(List<IData> users){
		this.users = users;
	}

}
