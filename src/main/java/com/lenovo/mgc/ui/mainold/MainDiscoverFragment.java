/*
 * Shows the discover screen: a list of group categories under a header holding two user avatars
 * and two tappable titles. DiscoverController is handed the fragment's EventManager, on which this
 * fragment is registered, and onRefreshEvent and onRequestFailEvent receive PDiscoverEvent and
 * RequestFailEvent through Otto's @Subscribe. A refresh is requested when the activity is created,
 * whenever the fragment is shown again and through refresh(). The categories from the last event
 * are kept so the recommend title can pass them as JSON to MainGroupCategoryActivity, while the
 * other title opens FollowedGroupsTopicActivity.
 */
package com.lenovo.mgc.ui.mainold;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.discover.PDiscover;
import com.lenovo.legc.protocolv3.group.PGroupClazz;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.ui.mainold.controller.DiscoverController;
import com.lenovo.mgc.ui.mainold.event.PDiscoverEvent;
import com.lenovo.mgc.ui.mainold.items.GroupCategoryViewHolder;
import com.lenovo.mgc.ui.mainold.items.RecommendEmptyViewHolder;
import com.lenovo.mgc.ui.mainold.items.RecommendGroupEmpty;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainDiscoverFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Discover endpoint; failure events are filtered by comparing their protocol with this value.
	 */
	private String protocol = "/legc3/group/discover";
	/**
	 * Parameter map sent with each discover request; nothing here adds to it.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private EventManager eventManager;
	private DiscoverController discoverController;
	private ListView list;
	private RelativeLayout allTopicsTitle;
	private View headView;
	private MgcMultiListAdapter adapter;
	private ImageView userAvatar1;
	private ImageView userAvatar2;
	/**
	 * Categories from the latest discover event; before the first reply it holds none.
	 */
	private List<PGroupClazz> pGroupClazzes = new ArrayList<PGroupClazz>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mgc_fragment_discover, null);
		list = (ListView) findViewById(v,R.id.recommend_group_list);
		list.setDivider(null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header is added before list.setAdapter below, as older Android versions require for
		// ListView headers.
		initHeader();
		
		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		// PGroupClazz items use view type 0 with the recommend category layout, and
		// RecommendGroupEmpty items use view type 1 with the empty layout.
		ViewTypeMapping vMapping1 = new ViewTypeMapping(
				0, R.layout.mgc_item_group_category_recommend,
				GroupCategoryViewHolder.class);
		viewTypeMappings.put(PGroupClazz.class.getName(), vMapping1);
		
        ViewTypeMapping vMapping2 = new ViewTypeMapping(
                1, R.layout.mgc_item_recommend_group_empty,
                RecommendEmptyViewHolder.class);
        viewTypeMappings.put(RecommendGroupEmpty.class.getName(), vMapping2);
		
		// No callback listener is given, so row taps are handled only by the list's item click
		// listener.
		adapter = new MgcMultiListAdapter(
				getActivity(), viewTypeMappings, null);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes list position 0, so adapter indexes are one less; e.g. tapping
				// position 3 reads adapter item 2.
				if (position < 1) {//HeadView为第一项
					return;
				}
				IData idata = (IData)adapter.getItem(position-1);
				if(idata != null && idata instanceof PGroupClazz){
					PGroupClazz pg = (PGroupClazz) idata;
					UIHelper.startGroupsByCategoryActivity(getActivity(),
							pg.getId(), pg.getName(), false);
				}
			}
		});
		// The event manager must exist before it is handed to the controller, since
		// setEventManager receives the field's current value.
		initEventManager();
		discoverController = new DiscoverController(getActivity());
		discoverController.setEventManager(eventManager);
		discoverController.refresh(protocol,map);
	}
	
	private void initHeader(){
		// Both titles are wired to this fragment's onClick; the avatar views are filled later by
		// onRefreshEvent.
		headView = getViewByLayoutInflater(R.layout.mgc_item_group_category, null);
        allTopicsTitle = (RelativeLayout) findViewById(headView, R.id.all_topics_title);
		userAvatar1 = (ImageView) findViewById(headView,R.id.user_1);
		userAvatar2 = (ImageView) findViewById(headView,R.id.user_2);
        allTopicsTitle.setOnClickListener(this);
        findViewById(headView, R.id.recommend_title).setOnClickListener(this);
		addHeaderView();
	}
	
	public void addHeaderView(){
		list.addHeaderView(headView);
	}
	
	private void initEventManager(){
		// Registers at most once per view; onDestroyView clears the field, so a recreated view
		// registers again.
		if(eventManager == null){
			eventManager = new EventManager(getActivity());
			eventManager.register(this);
		}
	}

	@Override
	public void onDestroyView() {
		if(eventManager != null){
			// Unregistering stops events from reaching this fragment after its views are gone.
			eventManager.unregister(this);
			eventManager = null;
		}
		super.onDestroyView();
	}
	


	@Subscribe  
	public void onRefreshEvent(PDiscoverEvent refreshEvent) {
		if(refreshEvent != null){
			PDiscover discover = refreshEvent.getPDiscoverData();		
			// The field is replaced so the recommend title later sends these same categories.
			pGroupClazzes = discover.getGroupClazzes();
			List<IData> iDatas = new ArrayList<IData>();
			for (int i = 0; i < pGroupClazzes.size(); i++) {
				iDatas.add(pGroupClazzes.get(i));
			}

			// The items are cleared before adding, so each event replaces the list instead of
			// appending to it.
			adapter.getItems().clear();
			adapter.addAll(iDatas);
			adapter.notifyDataSetChanged();
			List<PImage> userAvatars = discover.getUserAvatars();
			// Only the first two avatars are used: one avatar fills user_1, two or more also fill
			// user_2, and user_2 keeps its old image when only one arrives.
			if (userAvatars != null && userAvatars.size() > 0) {
				String userAvatarUrl1 = MgcContextProxy.getLegcContext(getActivity()).
						getImageUrl(userAvatars.get(0).getFileName(), true);
				ImageUtils.displayImage(userAvatarUrl1, userAvatar1);
				if(userAvatars.size() >= 2) {
					String userAvatarUrl2 = MgcContextProxy.getLegcContext(getActivity()).
							getImageUrl(userAvatars.get(1).getFileName(), true);
					ImageUtils.displayImage(userAvatarUrl2, userAvatar2);
				}
			}
			
		}
	}

	@Subscribe  
	public void onRequestFailEvent(RequestFailEvent event) {
		// Failures of other protocols on the same event manager are ignored here.
		if(event.getProtocol().equals(protocol)){
			LogHelper.d("requestfail type="+event.getType()+" "+event.getMessage());
			// The toast needs an attached activity; the failure is still logged when detached.
			if(getActivity() != null){
				Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_topics_title:
			Intent intent = new Intent(getActivity(), FollowedGroupsTopicActivity.class);
            getActivity().startActivity(intent);
			break;
		case R.id.recommend_title:
			Intent intent2 = new Intent(getActivity(), MainGroupCategoryActivity.class);
			// The categories go to MainGroupCategoryActivity as a JSON string extra named
			// pclazzes.
			String pclazzes = DataHelper.toJson(pGroupClazzes);
			intent2.putExtra("pclazzes", pclazzes);
			getActivity().startActivity(intent2);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogHelper.d("MainDiscoverFragment:--------onHiddenChanged()方法");
		// Each time the fragment becomes visible again the discover data is requested anew.
		if(!hidden){
			discoverController.refresh(protocol,map);
		}
	}

	public void refresh() {
		// Creates the controller first when needed, handing it the current event manager, then
		// refreshes.
		if(discoverController != null){
			discoverController.refresh(protocol,map);
		}else{
			discoverController = new DiscoverController(getActivity());
			discoverController.setEventManager(eventManager);
			discoverController.refresh(protocol,map);
		}
	}
	

	
	
}
