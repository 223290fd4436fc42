/*
 * Shows product groups in a grid and returns the one the user taps to the calling activity with
 * result code 202. onActivityCreated builds an EditorController and EventManager, registers this
 * fragment, then calls getLocalGroups and getGroups. Each UpdateGroupsEvent replaces the grid
 * contents, SelectProductEvent finishes the activity, and RequestFailEvent shows a network-error
 * toast.
 */
package com.lenovo.mgc.ui.editor3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.framework.ui.list.LeListItem;
import com.lenovo.mgc.framework.ui.list.McListAdapter;
import com.lenovo.mgc.ui.editor3.controller.EditorController;
import com.lenovo.mgc.ui.editor3.event.SelectProductEvent;
import com.lenovo.mgc.ui.editor3.event.UpdateGroupsEvent;
import com.lenovonc.mgc.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名称：ProductGridContent
 * 类描述：表示当前Fragment中显示的所有产品的列表 
 *
 */
public class ProductGridContent extends BaseFragment {

	private List<LeListItem> items = new ArrayList<LeListItem>();
	private GridView gridView;
	private McListAdapter adapter;
	private EditorController controller;
	private EventManager currEventManager;
	private View vEmpty;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The manager is created only in onActivityCreated, so this relies on that having run.
		currEventManager.unregister(this);
	}

	// 创建fragment的时候创建该fragment的View
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_page, null);
		gridView = (GridView) findViewById(view, R.id.grid);
		vEmpty = findViewById(view, R.id.empty_product);
		
		return view;
	}

	// activity创建时的回调
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//注册事件管理器
		controller = new EditorController();
		controller.setContext(getActivity());
		currEventManager = new EventManager(getActivity());
		controller.setEventManager(currEventManager);
		// Registration comes before the group requests below so their events reach this fragment's
		// handlers.
		currEventManager.register(this);
		if (adapter == null) {
			adapter = new McListAdapter(getActivity(), currEventManager, items);
		}
		gridView.setAdapter(adapter);
		//显示本地所有产品
		controller.getLocalGroups();
		controller.getGroups();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the placeholder when items arrived before the fragment resumed.
		if (items != null && items.size() > 0) {
			vEmpty.setVisibility(View.GONE);
		}
	}
	
	@Subscribe
	public void onUpdateGroupsEvent(UpdateGroupsEvent event) {
		items.clear();
		items.addAll(event.getItems());
		adapter.notifyDataSetChanged();
		// The placeholder is shown only when the update carries no items.
		vEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	@Subscribe
	public void onSelectProductEvent(SelectProductEvent event) {
		Intent intent = new Intent();
		// The chosen group is passed back under PRODUCT_KEY.
		intent.putExtra("PRODUCT_KEY", event.getGroup());
		//设置结果并退出
		getActivity().setResult(202, intent);
		getActivity().finish();
	}
	
	@Subscribe
	public void onFollowFailEvent(RequestFailEvent event) {
		Toast.makeText(getActivity(), R.string.errmsg_network_exception, Toast.LENGTH_SHORT).show();
	}
}
