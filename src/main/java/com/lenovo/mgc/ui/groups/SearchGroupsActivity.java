/*
 * Searches groups as the user types. The text is first matched against the groups the user has
 * joined, by name or by its pinyin spelling, and the server search endpoint is called only when
 * nothing matches. An empty query shows a history of groups opened from this screen, kept in a
 * local store under the tag "group". Records older than a week are deleted, duplicates by name are
 * dropped and the newest entries are listed first. Tapping a group in either list opens it, writes
 * it to the history with the current time, and closes the activity. Server replies are ignored
 * unless the query text still equals the keyword sent, so an old reply cannot overwrite newer
 * results.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.BaseFragmentActivity;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.db.manager.SearchGroupHistoryManager;
import com.lenovo.mgc.db.table.TSearchGroupHistory;
import com.lenovo.mgc.ui.groups.component.ClearEditText;
import com.lenovo.mgc.ui.groups.items.SearchGroupViewHolder;
import com.lenovo.mgc.utils.PinyinToolkit;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchGroupsActivity extends BaseFragmentActivity implements View.OnClickListener, DefaultMgcAsyncHttpClient.ResponseListener {

	private ClearEditText query;// 输入框
	private ImageView delete;// 删除按钮
	private ListView resultListView; // 显示待选列表
	private MgcMultiListAdapter adapter; // 显示待选列表的适配器
	private MgcMultiListAdapter searchHistoryAdapter;// 显示历史
	private TextView emptyResult;
	private ListView historyListView;
	/**
	 * The pool that filterData searches; it is reset to the joined groups on every text change and
	 * replaced with server results in onSuccess.
	 */
	private List<IData> allGroups = new ArrayList<IData>();
	private RelativeLayout groupsNotJoinedLayout;// do not joined
	private List<PGroup> groupsJoined = new ArrayList<PGroup>();// myGroups
	private DefaultMgcAsyncHttpClient asyncHttpClient;
	private String protocol;
	private LinearLayout loading;
	private RelativeLayout backButton;
	/**
	 * Reused search parameters; its "kw" entry records which query the pending server request
	 * belongs to.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Assigned in onResume; the scroll and touch listeners below call it.
	 */
	private InputMethodManager imm;
	private View searchHistoryTitle;
	/**
	 * Deduplicated by group name, in the order the store returned the records.
	 */
	private List<PGroup> searchHistory = new ArrayList<PGroup>();
	private SearchGroupHistoryManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mgc_activity_search_groups);
		manager = SearchGroupHistoryManager.getInstance(this);

		query = (ClearEditText) findViewById(R.id.input_search);
		delete = (ImageView) findViewById(R.id.search_clear);
		resultListView = (ListView) findViewById(R.id.result_list);
		historyListView = (ListView) findViewById(R.id.history_list);
		emptyResult = (TextView) findViewById(R.id.empty_result);
		backButton = (RelativeLayout) findViewById(R.id.cancel_layout);
		loading = (LinearLayout) findViewById(R.id.loading);
		groupsNotJoinedLayout = (RelativeLayout) findViewById(R.id.groups_not_joined);

		delete.setOnClickListener(this);
		backButton.setOnClickListener(this);

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Restoring allGroups to only the joined groups before filtering keeps server
				// results from an earlier query out of the local match.
				groupsNotJoinedLayout.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				allGroups.clear();
				for (PGroup group : groupsJoined) {
					allGroups.add(group);
				}
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				groupsNotJoinedLayout.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);

			}
		});

		// 初始化数据
		groupsJoined = MgcApplication.getInstance().getMyPgroups(SearchGroupsActivity.this);
		// Falls back to the no-argument lookup when the lookup by context returns null or an empty
		// list.
		if (groupsJoined == null || groupsJoined.size() == 0) {
			groupsJoined = MgcApplication.getInstance().getMyPgroups();
		}

		asyncHttpClient = new DefaultMgcAsyncHttpClient(SearchGroupsActivity.this, this);

		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_search_group_item, SearchGroupViewHolder.class);
		viewTypeMappings.put(PGroup.class.getName(), vMapping);

		adapter = new MgcMultiListAdapter(this, viewTypeMappings, null);
		searchHistoryAdapter = new MgcMultiListAdapter(this, viewTypeMappings, null);
		// Stays invisible until handleSearchHistoryData finds at least one record to show.
		historyListView.setVisibility(View.INVISIBLE);
		historyListView.setDivider(null);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the title header added in handleSearchHistoryData, so adapter
				// indexes are shifted down by one.
				if (position > 0) {
					PGroup group = (PGroup) searchHistoryAdapter.getItem(position - 1);
					// A status of 2 opens the group screen directly; any other status opens the
					// group detail screen.
					if (group.getStatus() == 2) {
						UIHelper.startGroupActivity(SearchGroupsActivity.this, group);
					} else {
						UIHelper.startGroupDetailActivity(SearchGroupsActivity.this, group);
					}
					// The timestamp saved here is what handleSearchHistoryData later compares
					// against the one-week limit.
					TSearchGroupHistory groupHistroy = new TSearchGroupHistory();
					groupHistroy.setJson(DataHelper.toJson(group));
					groupHistroy.setTag("group");
					groupHistroy.setCreateTime(System.currentTimeMillis());
					manager.updateHistoryData(groupHistroy);
					finish();
				}
			}
		});
		handleSearchHistoryData();

		for (PGroup group : groupsJoined) {
			allGroups.add(group);
		}
		resultListView.setVisibility(View.INVISIBLE);
		resultListView.setAdapter(adapter);
		resultListView.setDivider(null);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result list has no header, so the click position is used as the adapter
				// index as-is.
				PGroup group = (PGroup) adapter.getItem(position);
				if (group.getStatus() == 2) {
					UIHelper.startGroupActivity(SearchGroupsActivity.this, group);
				} else {
					UIHelper.startGroupDetailActivity(SearchGroupsActivity.this, group);
				}
				TSearchGroupHistory groupHistroy = new TSearchGroupHistory();
				groupHistroy.setJson(DataHelper.toJson(group));
				groupHistroy.setTag("group");
				groupHistroy.setCreateTime(System.currentTimeMillis());
				manager.updateHistoryData(groupHistroy);
				finish();
			}
		});
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard as soon as the user starts dragging the list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		resultListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// receives item clicks.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		historyListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}

	private void handleSearchHistoryData() {
		// Tracks group names already added, so only the first record per name is kept.
		Set<String> set = new HashSet<String>();
		List<TSearchGroupHistory> datas = manager.getHistoryData("group");
		if (datas != null) {
			for (TSearchGroupHistory data : datas) {
				try {
					IData idata = DataHelper.fromData(data.getJson());
					long createTime = data.getCreateTime();
					// 如果创建时间超过1个星期，不再保存该条记录了
					if (System.currentTimeMillis() - createTime > 7 * 24 * 60 * 60 * 1000) {
						manager.deleteOneHistoryData(data);
					} else {
						// The cast relies on every record under the "group" tag holding a
						// serialized PGroup, as the click handlers write it.
						PGroup group = (PGroup) idata;
						if (set.add(group.getName())) {
							searchHistory.add((PGroup) idata);
						}
					}

				} catch (DataDeserializeException e) {
					e.printStackTrace();
				}
			}

			if (searchHistory.size() > 0) {
				searchHistoryTitle = getViewByLayoutInflater(R.layout.mgc_search_group_history_title, null);
				historyListView.setVisibility(View.VISIBLE);
				if (searchHistoryTitle != null) {
					// The header is added before setAdapter, which older Android versions require
					// for addHeaderView.
					historyListView.addHeaderView(searchHistoryTitle);
				}
				List<IData> dataHistroy = new ArrayList<IData>();
				int histroyDataSize = searchHistory.size();
				// Copies the list in reverse. With 3 entries, i = 1, 2, 3 reads indexes 2, 1, 0,
				// so the last stored record appears first.
				for (int i = 1; i <= histroyDataSize; i++) {
					dataHistroy.add(searchHistory.get(histroyDataSize - i));
				}
				historyListView.setAdapter(searchHistoryAdapter);
				searchHistoryAdapter.setItems(dataHistroy);
				searchHistoryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Builds a fresh match list on every call and then replaces the adapter contents with it.
		List<IData> filterDateList = new ArrayList<IData>();

		// An empty query switches back to the history list and leaves the match list empty.
		if (TextUtils.isEmpty(filterStr)) {
			delete.setVisibility(View.INVISIBLE);
			filterDateList.clear();
			historyListView.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
		} else {
			historyListView.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
			filterDateList.clear();
			for (IData iData : this.allGroups) {
				PGroup group = (PGroup) iData;
				String s = group.getName() == null ? "" : group.getName();
				String nameLower = PinyinToolkit.cn2Spell(s).toLowerCase();
				// 根据群名称或其拼音来匹配
				if (s.indexOf(filterStr.toString()) != -1 || nameLower.contains(filterStr.toLowerCase())) {
					filterDateList.add(group);
				}
			}
		}

		adapter.getItems().clear();
		adapter.addAll(filterDateList);
		adapter.notifyDataSetChanged();
		// Runs for both branches, so the result list is made visible even for an empty query,
		// where it holds the cleared adapter.
		resultListView.setVisibility(View.VISIBLE);

		// 如果已经加入的群列表为空 则去服务端搜索
		if (filterDateList.size() == 0) {
			// The server is searched only when no local group matched and the query is not empty;
			// it always asks for page "1".
			if (!StringUtils.isEmpty(filterStr)) {
				protocol = "/legc3/search/group";
				map.put("kw", filterStr);
				map.put("pageNo", "1");
				asyncHttpClient.get(protocol, map, false);
				loading.setVisibility(View.VISIBLE);
			}
		} else {
			// 显示列表
			groupsNotJoinedLayout.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			emptyResult.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The input manager is fetched here and the soft keyboard is toggled when the screen
		// resumes.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear:
			// Clearing the text fires onTextChanged, which runs filterData with an empty string
			// and brings back the history list.
			query.setText("");
			break;
		case R.id.cancel_layout:
			// 切换键盘状态
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		}
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// The keyword check drops replies for a query the user has since changed.
		if ("/legc3/search/group".equals(url) && query.getText().toString().equals(map.get("kw"))) {
			adapter.getItems().clear();
			// From here until the next text change, the filter pool holds only the server results.
			this.allGroups.clear();

			List<IData> iDatas = responseData.getData();
			if (iDatas.size() > 0) {
				// Shows the layout for groups the user has not joined, to mark these as server
				// results.
				groupsNotJoinedLayout.setVisibility(View.VISIBLE);
				for (IData iData : iDatas) {
					// Only PGroup items go into the filter pool, while addAll below puts every
					// returned item into the adapter.
					if (iData instanceof PGroup) {
						allGroups.add((PGroup) iData);
					}
				}
				adapter.addAll(iDatas);
				adapter.notifyDataSetChanged();

				loading.setVisibility(View.GONE);
				emptyResult.setVisibility(View.GONE);
			} else {
				groupsNotJoinedLayout.setVisibility(View.GONE);
				emptyResult.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A failed search is shown as an empty result.
	 */
	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		// Uses the same URL and keyword check as onSuccess, so a failure for an outdated query
		// changes nothing on screen.
		if ("/legc3/search/group".equals(url) && query.getText().toString().equals(map.get("kw"))) {
			loading.setVisibility(View.GONE);
			emptyResult.setVisibility(View.VISIBLE);
		}
	}
}
