/*
 * Lists the groups of one user, either the logged-in user or another user whose id comes from the
 * host intent, and opens a group when a row is tapped. onActivityCreated builds the adapter,
 * resolves the user id and picks the endpoint. onResume then fills the list from the application's
 * cached groups or from the server, depending on a shared-preferences flag. onSuccess rebuilds the
 * list, and for the user's own groups it also stores the whole response as JSON. In at-page mode a
 * tap instead picks a group for AtMsgActivity and passes that screen's result on to the host
 * activity.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.ProductMenuManager;
import com.lenovo.mgc.db.table.TEditorProductMenu;
import com.lenovo.mgc.ui.atmsg.AtMsgActivity;
import com.lenovo.mgc.ui.groups.items.SearchGroupViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGroupsFragment extends BaseFragment implements
		DefaultMgcAsyncHttpClient.ResponseListener{

	private MgcMultiListAdapter adapter;
	private ListView listView;
	private DefaultMgcAsyncHttpClient asyncHttpClient;
	/**
	 * Query parameters for the list request. They stay empty for the user's own groups and hold
	 * "userId" only when another user's groups are shown.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private LinearLayout emptyTip;
	private ImageView tipPic;
	private TextView tipText;
	private LinearLayout loading;
	/**
	 * Stays 0 until onActivityCreated reads the host intent. It also stays 0 when the extra is
	 * missing.
	 */
	private long userId;
	private long currUserId;
	private List<PGroup> groups;
	private String protocol;
	private boolean isFromAtPage = false;
	/**
	 * Mirrors the preference flag read on the latest onResume for the user's own groups. It stays
	 * false when another user's groups are shown.
	 */
	private boolean isChanged = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mgc_fragment_my_groups, null);
		listView = (ListView) findViewById(v, R.id.listView);
		emptyTip = (LinearLayout) findViewById(v, R.id.empty_tip);
		tipPic = (ImageView) findViewById(v, R.id.tip_pic);
		tipText = (TextView) findViewById(v, R.id.tip_text);
		loading = (LinearLayout) findViewById(v, R.id.loading);

		listView.setDivider(null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		// Rows whose class name is PGroup use view type 0 with the search-group item layout and
		// holder. The null listener below means rows send no callbacks.
		ViewTypeMapping vMapping = new ViewTypeMapping(0,
				R.layout.mgc_item_search_group_item,
				SearchGroupViewHolder.class);
		viewTypeMappings.put(PGroup.class.getName(), vMapping);

		adapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, null);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are cast to PGroup, the only type mapped above.
				PGroup group = (PGroup) adapter.getItem(position);
				if(isFromAtPage){
					Intent intent = new Intent(getActivity(),AtMsgActivity.class);
					intent.putExtra(ConstantUtils.GROUP_ID_KEY, group.getId());
					// Request 409 is handled in onActivityResult, which forwards a chosen nickname
					// to the host activity.
					startActivityForResult(intent,409);
				}else{
				// A group with status 2 opens the group screen, and any other status opens its
				// detail screen.
				if (group.getStatus() == 2) {
					UIHelper.startGroupActivity(getActivity(), group);
				} else {
					UIHelper.startGroupDetailActivity(getActivity(), group);
				}
				}

			}
		});

		// The intent is read only if no id was set earlier, since the field starts at 0.
		if (userId == 0) {
			userId = getActivity().getIntent().getLongExtra("userId", 0);

		}

		currUserId = MgcContextProxy.getLegcContext(getActivity())
				.getLoginUserId();

		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);

		// The endpoint is chosen once here. For example, a login id of 5 and an extra of 7 select
		// getUserGroups with userId=7, while equal ids select getMyGroups with no parameters.
		if (currUserId != userId) {
			protocol = "/hunter/group/getUserGroups";
		} else {
			protocol = "/legc3/group/getMyGroups";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currUserId == userId) {
			SharedPreferences preferences = getActivity()
					.getApplication().getSharedPreferences(
							ConstantUtils.FOLLOW_GROUP_OPERATION,
							Context.MODE_PRIVATE);
			// The default of true means that, with no stored flag, the groups are fetched from the
			// server.
			boolean isFollowGroupChanged = preferences.getBoolean(ConstantUtils.FOLLOW_GROUP_CHANGED, true);
			isChanged = isFollowGroupChanged;
			if (isFollowGroupChanged) {
				loading.setVisibility(View.VISIBLE);
				asyncHttpClient.get(protocol, map, false);
				// The flag is cleared as soon as the request is sent. Later resumes then use the
				// cached list until something stores true again.
				preferences.edit().putBoolean(ConstantUtils.FOLLOW_GROUP_CHANGED, false).commit();
			} else {
				loading.setVisibility(View.GONE);
				// A null or empty cache also falls back to a server request.
				groups =MgcApplication.getInstance().getMyPgroups(getActivity());
				if ((groups == null || groups.size() == 0)) {
					loading.setVisibility(View.VISIBLE);
					asyncHttpClient.get(protocol, map, false);
					
				} else {
					// The cached PGroup list is copied into an IData list because the adapter
					// takes IData items.
					List<IData> iDatas = new ArrayList<IData>();
					for (PGroup group : groups) {
						iDatas.add(group);
					}
					adapter.getItems().clear();
					if (iDatas.size() == 0) {
						emptyTip.setVisibility(View.VISIBLE);
						tipPic.setImageResource(R.drawable.icon_bg_own_group);
						tipText.setText("您尚未关注任何群组");
					} else {
						emptyTip.setVisibility(View.GONE);
					}
					adapter.addAll(iDatas);
					adapter.notifyDataSetChanged();
				}

			}

		} else {
			loading.setVisibility(View.VISIBLE);
			// Another user's groups are always fetched from the server, with that user's id as the
			// query parameter.
			map.put("userId", userId + "");
			asyncHttpClient.get(protocol, map, false);
		}

	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData, String url,
			DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// Replies are told apart by URL. Each branch hides the loading view and replaces all rows,
		// so a reply never appends to stale items.
		if ("/legc3/group/getMyGroups".equals(url)) {
			loading.setVisibility(View.GONE);
			adapter.getItems().clear();
			List<IData> iDatas = responseData.getData();
			if (iDatas.size() == 0) {
				emptyTip.setVisibility(View.VISIBLE);
				tipPic.setImageResource(R.drawable.icon_bg_own_group);
				tipText.setText("您尚未关注任何群组");
			} else {
				emptyTip.setVisibility(View.GONE);
				// For a non-empty list of the user's own groups, the whole response is serialized
				// with Gson and saved through ProductMenuManager.
				Gson gson = new Gson();			
				gson.toJson(responseData);
				TEditorProductMenu productMenu = new TEditorProductMenu();
				productMenu.setJson(gson.toJson(responseData));
				ProductMenuManager.getInstance(getActivity()).setProductMenu(productMenu);
				
			}
			
			adapter.addAll(iDatas);
			adapter.notifyDataSetChanged();
		} else if ("/hunter/group/getUserGroups".equals(url)) {
			loading.setVisibility(View.GONE);
			adapter.getItems().clear();
			List<IData> iDatas = responseData.getData();
			if (iDatas.size() == 0) {
				emptyTip.setVisibility(View.VISIBLE);
				tipPic.setImageResource(R.drawable.icon_bg_own_group);
				tipText.setText("该用户尚未关注任何群组");
			} else {
				emptyTip.setVisibility(View.GONE);
			}
			adapter.addAll(iDatas);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		// Only failures of the current list endpoint are handled. The isAdded check skips the
		// toast when the fragment is no longer attached to an activity.
		if (protocol.equals(url)) {
			loading.setVisibility(View.GONE);
			if (isAdded()) {
				exception.makeToast(getActivity());
			}
		}
	}
	
	/**
	 * Must be called before rows can be tapped; the host activity calls it before adding the
	 * fragment.
	 */
	public void setFromAtPage(boolean flag){
		isFromAtPage = flag;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 409:
			// Only result 201 for request 409 is handled. The nickname is copied into a new
			// intent, set as result 201 on the host activity, and that activity then finishes.
			if(resultCode == 201){
				Intent intent = new Intent();
				String nickName = data.getStringExtra("nickName");
				intent.putExtra("nickName", nickName);
				getActivity().setResult(201,intent);
				getActivity().finish();
			}			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Read by the host activity when it builds its back result.
	 */
	public boolean isChanged() {
		return isChanged;
	}


}
