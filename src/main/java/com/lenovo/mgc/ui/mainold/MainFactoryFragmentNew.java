/*
 * Shows a pull-to-refresh list of group home messages, filled first from the per-user database
 * cache and then from the server. A REFRESH response goes through DataAsyncTask, which keeps only
 * group messages and works out unread counts against the application's in-memory message map. It
 * then saves the rows on a separate thread and hands them to updateItems. Item callbacks for
 * delete, set-to-top, cancel-top and open go through the same task type, which posts the change to
 * the server and redraws via loadData. Static lists hold a custom order set in onActivityResult,
 * and the hidden flag makes onResume redraw from memory instead of the network.
 */
package com.lenovo.mgc.ui.mainold;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv3.login.PDeviceInfo;
import com.lenovo.legc.protocolv3.resource.PUpdateResult;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient.RequestMode;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient.ResponseListener;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.db.table.TMainFactoryCache;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.groups.SearchGroupsActivity;
import com.lenovo.mgc.ui.mainold.dialog.CancelTopPromptDialog;
import com.lenovo.mgc.ui.mainold.items.FactoryGroupViewHolderNew;
import com.lenovo.mgc.ui.update.UpdateNotifyActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DeviceInfoCollector;
import com.lenovo.mgc.utils.GroupVersionFilterUtils;
import com.lenovo.mgc.utils.Grouphelper;
import com.lenovo.mgc.utils.PackageInfoUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFactoryFragmentNew extends
		MgcPullToRefreshListFragment implements ResponseListener, CallbackItemListener{
	private DefaultMgcAsyncHttpClient asyncHttpClient;
	private String listUrl = "/hunter/index/getMessageListV4";
	private String setToTopUrl = "/hunter/index/setToTop";
	private String cancelUrl = "/hunter/index/cancelSetToTop";
	private String checkUpdateVersionUrl = "/legc3/checkupdate";
	private MainFactoryManager mainFactoryManager;
	/**
	 * Static, so it outlives one fragment instance: groups moved to the front after returning from
	 * a group screen, most recent first.
	 */
	private static List<IData> msgTemp = new ArrayList<IData>();
	/**
	 * Set by onPause and by every successful response; onResume redraws from memory only while it
	 * is true, then resets it.
	 */
	private static boolean hidden = false;
	private RelativeLayout searchLayout;
	private View headView;
	/**
	 * Maps a group id to the message already placed in msgTemp, so a second return to the same
	 * group moves it rather than duplicating it.
	 */
	private static Map<String, IData> homeMsgMapTemp = new HashMap<String, IData>();
	/**
	 * When non-empty, loadData shows this list as is instead of rebuilding from the application
	 * map.
	 */
	private static List<IData> allMsg = new ArrayList<IData>();
	
	private String userId;
	private String incremental;
	private int vibeRomVersion;
	/**
	 * When true, the next loadData scrolls to the first row and clears the flag.
	 */
	private boolean isListTop = false;
	private String content;
	private MgcApplication mgcApplication;
	private CancelTopPromptDialog cancelTopPromptDialog;
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The static lists may still hold data from an earlier instance, so they are emptied
        // before anything reads them.
        clearTemp();
        initHeader();
        mgcApplication = getMgcApplication();
        mainFactoryManager = MainFactoryManager.getInstance(getActivity().getApplicationContext());
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
        hidden = false;
        isListTop = false;
        userId = MgcContextProxy.getLegcContext(getActivity()).getLoginUserId()+"";
        setMode(Mode.PULL_FROM_START);
        Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
        // Only PHomeMessage has a view mapping (view type 0), so every list item must be a
        // PHomeMessage.
        ViewTypeMapping vMapping = new ViewTypeMapping(0,R.layout.mgc_item_main_factory_group_new, FactoryGroupViewHolderNew.class);
        firstRef = true;
        viewTypeMappings.put(PHomeMessage.class.getName(), vMapping);
        setListAdapter(new MgcMultiListAdapter(getActivity(), viewTypeMappings, this));
        content = getActivity().getString(R.string.phome_msg_content);
        PDeviceInfo deviceInfo = DeviceInfoCollector.getDeviceInfo(getActivity());
        incremental = deviceInfo.getIncremental();
        // The ROM version and incremental string are sent as "code" and "rom" on each refresh
        // request.
        vibeRomVersion = GroupVersionFilterUtils.getVibeRomVersionByIncremental(incremental);
        initDialog();
        checkVersion();
	}

	private void checkVersion(){
	    Map<String,String> params = new HashMap<String,String>();
        String versionCode = "0";
        try {
            // If the package lookup fails, the server is sent versionCode "0".
            versionCode = PackageInfoUtils.getAppInfo(getActivity(),
                    getActivity().getPackageName()).getVersionCode()+"";
        } catch (NameNotFoundException e) {
        }
        params.put("mSessionId",MgcContextProxy.getLegcContext(getActivity()).getSessionId());  
        params.put("legcVersionCode", versionCode);
        // The answer arrives in onSuccess and is told apart from list responses by comparing the
        // URL.
        asyncHttpClient.get(checkUpdateVersionUrl, params, false);
	}
	
	private void initHeader()
	{
		headView = getViewByLayoutInflater(R.layout.mgc_item_search,null);
		searchLayout = (RelativeLayout)headView.findViewById(R.id.search_layout);
		searchLayout.setOnClickListener(new OnClickListener() {  
            @Override
            public void onClick(View v) { 
            	Intent intent = new Intent(getActivity(), SearchGroupsActivity.class);
            	startActivity(intent);
            }  
        }); 
		// Runs in onActivityCreated before setListAdapter, because older ListView versions reject
		// a header added after the adapter.
		addHeaderView();
	}
	
	/**
	 * set search
	 */
	public void addHeaderView()
	{
		getListView().addHeaderView(headView);
	}
	
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on result code 301 with the refresh flag set and a real group id; a missing id
		// extra defaults to 0, which becomes "0" and is skipped.
		if(resultCode == 301 && data !=null){
			Boolean mainref = data.getBooleanExtra(ConstantUtils.MAINREF_KEY, false);
			String groupId = data.getLongExtra(ConstantUtils.GROUP_ID_KEY, 0)+"";
			if(mainref && !"0".equals(groupId)){
				try {
					Map<String, PHomeMessage> msgMapTemp = new HashMap<String, PHomeMessage>();
					Map<String, PHomeMessage> phMap = MgcApplication.getInstance()
							.getMainPhomeMessaes();
					// If the group is not in the map, the resulting exception lands in the catch
					// below, which drops the custom order.
					PHomeMessage pHomeMessage = phMap.get(groupId);
					pHomeMessage
					.setLastTopicUserPic(
							MgcContextProxy.getLegcContext(MgcApplication.getInstance())
							.getLoginInfo()
							.getAvatarFilename());
					pHomeMessage.setLastTime(System.currentTimeMillis());
					// Example: the map holds A, B and C, and the user returns from B and then from
					// C. msgTemp becomes [C, B], and A alone is ordered by Grouphelper and
					// appended, giving allMsg [C, B, A].
					msgMapTemp.putAll(phMap);
					msgMapTemp.remove(groupId);
					allMsg.clear();
					if (null != homeMsgMapTemp && homeMsgMapTemp.size() > 0) {
						for (String key : homeMsgMapTemp.keySet()) {
								msgMapTemp.remove(key);
						}
					}
					// Removes this group's older entry so it moves to the front instead of
					// appearing twice.
					if (null != homeMsgMapTemp.get(groupId)) {
						msgTemp.remove(homeMsgMapTemp.get(groupId));
					}
					msgTemp.add(0, pHomeMessage);
					homeMsgMapTemp.put(groupId, pHomeMessage);
					List<IData> list = new ArrayList<IData>(msgMapTemp.values());
					Grouphelper.order(list);
					allMsg.addAll(msgTemp);
					allMsg.addAll(list);
					isListTop = true;
				} catch (Exception e) {
					isListTop = false;
				    clearTemp();
				}
			}
		}
	}
	
	private void initDialog() {
		cancelTopPromptDialog = new CancelTopPromptDialog(
				getActivity(), new DialogOnClickListener() {
					@Override
					public void onClickAlertDialog(View view, Object keys) {
						// keys is the prompt key; storing "1" under it stops checkCancelTopPrompt
						// from showing that prompt again.
						getMgcApplication().setProperty(keys.toString(), "1");
					}
				});
	}
	
	
	
	@Override
	public void onDestroy() {
		// Empties the shared message map so the next instance rebuilds it from cache or server.
		getMgcApplication().removeAllMainPhomeMessages();
		clearTemp();
		super.onDestroy();
	}


	private void clearTemp() {
		allMsg.clear();
		msgTemp.clear();
		homeMsgMapTemp.clear();
	}
	
	public void onResume() {
		super.onResume();
		if (hidden) {
				loadData();
			hidden = false;
		}
	}
	
	@Override
    public void onPause() {
        super.onPause();
        hidden = true;
    }

	private void loadData() {
		List<IData> list = null;
		// allMsg wins when set; otherwise every message in the application map is ordered afresh.
		if (allMsg.size() > 0) {
			list = allMsg;
		} else {
			Map<String, PHomeMessage> phMap = getMgcApplication()
					.getMainPhomeMessaes();
			list = new ArrayList<IData>(phMap.values());
			Grouphelper.order(list);
		}
		getListAdapter().setItems(list);
		notifyDataSetChanged();
		if (isListTop) {
			// Runs after the adapter has the new items, so position 0 is the group just moved to
			// the front.
			pullToRefreshListView.getRefreshableView().setSelection(0);
			isListTop = false;
		}
	}

	@Override
	protected void onRefresh() {

		Map<String, String> map = new HashMap<String,String>();
		map.put("code",vibeRomVersion+"");
		map.put("rom",incremental);
		// minId and maxId come from the base list fragment and bound the page requested.
		asyncHttpClient.refresh(listUrl, minId, maxId, map,false);
		
	}

	@Override
	protected void onLoadMore() {
		asyncHttpClient.loadMore(listUrl, minId, maxId);
	}

	/**
	 * 首次加载
	 */
	@Override
	protected void onFirstLoad() {
		clearTemp();
		// Cached rows are read for the current user only; a status of 200 is passed so the local
		// load is handled like a successful response.
		List<TMainFactoryCache> mainFactoryCaches = mainFactoryManager.findAllDataByUserIdAndType(userId, 2);
		if(mainFactoryCaches!=null && mainFactoryCaches.size()!=0){
			List<IData> idatas = Grouphelper.loadDataParser2(mainFactoryCaches,getMgcApplication());
			if(idatas!=null && idatas.size()!=0){
				updateItems(200, idatas, RequestMode.LOCALLOAD);
			}else{
				// An empty parse result is treated like an empty cache and falls back to the
				// network.
				onRefresh();
			}
		}else{
			onRefresh();
		}
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData, String url, RequestMode requestMode) {
		// Any successful call, including the update check, marks the list for a memory redraw on
		// the next resume.
		hidden = true;
		if(listUrl.equals(url)){
			if(RequestMode.REFRESH.equals(requestMode)){
				// Refresh data is filtered and merged off the UI thread; other list modes go
				// straight to the adapter.
				DataAsyncTask dataAsyncTask = new DataAsyncTask(DataAsyncTask.TYPE_REFRESH);
				dataAsyncTask.execute(responseData);
			}else{
				List<IData> idatas = responseData.getData();
				updateItems(statusCode, idatas, requestMode);
			}
		}else if(checkUpdateVersionUrl.equals(url)){
		    List<IData> iDatas = responseData.getData();
		    if(iDatas!=null && iDatas.size()>0){
		        PUpdateResult pUpdateResult =  (PUpdateResult)iDatas.get(0);
		        if(pUpdateResult.isHaveUpdate()){
		            Intent intent = new Intent();
		            intent.setClass(getActivity(), UpdateNotifyActivity.class);
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("checkUpdateResult",pUpdateResult);
		            intent.putExtras(bundle);
		            startActivity(intent);   
		        }
		    }
		}
		
	}

	@Override
	public void onFailure(int errorCode, MgcException error, String url) {
		int errorResId = error.getErrorResId();
		if(isAdded()){
			String msg;
			// -1 means the error has no message resource, so a generic text is shown.
			if (errorResId == -1) {
				msg = getString(R.string.unknown_code_error);
			} else {
				msg = getString(errorResId);
			}
			UIHelper.toastMessage(getActivity(), msg);
			if(listUrl.equals(url)){
				// Only list requests stop the pull-to-refresh spinner; top, cancel and update
				// calls leave it alone.
				pullToRefreshListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * 处理数据
	 * @param type
	 * @param obj
	 */
	private synchronized Object updateListViewData(int type, Object obj){
		PHomeMessage mHomeMessage = null;
		if(DataAsyncTask.TYPE_TOP == type){
			//置顶
			mHomeMessage = (PHomeMessage)obj;
			Grouphelper.groupTop(mHomeMessage, getMgcApplication());
		}else if(DataAsyncTask.TYPE_UNTOP == type){
			//取消置顶
			mHomeMessage = (PHomeMessage)obj;
			Grouphelper.groupCancelTop(mHomeMessage, getMgcApplication());
		}
		return mHomeMessage;
	}
	
	@Override
	public void onCallBackItem(int position, View view, Map<String, Object> params) {
		Object typeObj = params.get(ConstantUtils.CALLITEMPARAMKEY_2);
		Object param2 = params.get(ConstantUtils.CALLITEMPARAMKEY_1);
		PHomeMessage mHomeMessage = null;
		if(null!=param2){
			mHomeMessage = (PHomeMessage)param2;
		}
		// The type entry must be present and numeric; otherwise toString or parseInt throws here.
		int type = Integer.parseInt(typeObj.toString());
		if(DataAsyncTask.TYPE_DEL == type){
			//删除当前选中
			listAdapter.remove(position);
			notifyDataSetChanged();
			DataAsyncTask dataAsyncTask = new DataAsyncTask(type);
			dataAsyncTask.execute(param2);
		}else if(DataAsyncTask.TYPE_TOP == type){
			//TOP当前选中
			DataAsyncTask dataAsyncTask = new DataAsyncTask(type);
			// The flags are set before the task starts, so Grouphelper.groupTop sees the message
			// as topped with rank 0.
			mHomeMessage.setSetToTop(true);
			mHomeMessage.setSetToTopRank(0L);
			dataAsyncTask.execute(param2);
		}else if(DataAsyncTask.TYPE_UNTOP == type){
			//UNTOP
			DataAsyncTask dataAsyncTask = new DataAsyncTask(type);
			dataAsyncTask.execute(param2);
		} else if (DataAsyncTask.TYPE_OPEN_ACTIVITY == type) {
			openActivity(mHomeMessage);
		}
	}

	private void openActivity(PHomeMessage mHomeMessage) {
		Grouphelper.changeCurrClickHomeMessage(mHomeMessage,getMgcApplication(),userId);
		PGroup pGroup = new PGroup();
		pGroup.setId(mHomeMessage.getGroupId());
		pGroup.setName(mHomeMessage.getName());
		pGroup.setPackageName(mHomeMessage.getPackageName());
		pGroup.setLogo(mHomeMessage.getAvatar());
		UIHelper.startGroupActivity(getActivity(), pGroup);
	}
	
	private class DataAsyncTask extends AsyncTask<Object, Integer, Object>{
		/**
		 * The constants match the numeric types sent by the item callbacks; TYPE_REFRESH is used
		 * only for server list responses.
		 */
		private int type = TYPE_REFRESH;
		private final static int TYPE_REFRESH = 1;
		private final static int TYPE_TOP = 3;
		private final static int TYPE_UNTOP = 4;
		private final static int TYPE_DEL = 2;
		private final static int TYPE_OPEN_ACTIVITY = 6;
		
		public DataAsyncTask(int type) {
			this.type = type;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Object result;
			if(TYPE_REFRESH == type){
				// Drops any custom order, so after a refresh loadData follows the server data and
				// the application map.
				clearTemp();
				Map<String, PHomeMessage> homeMsgCacheMap = mgcApplication.getMainPhomeMessaes();
				List<IData> list = new ArrayList<IData>();
				PDataResponse response= (PDataResponse)params[0];
				result = response;
				// keep only group messages, merging unread counts from the cached copies
				List<IData> resIDatas = response.getData();
				int resIDatasSize = resIDatas.size();
				for(int i=0; i<resIDatasSize; i++){
					IData iData = resIDatas.get(i);
					if(iData instanceof PHomeMessage){
						PHomeMessage pMessage = (PHomeMessage)iData;
						if (pMessage.isGroup()) {
							PHomeMessage homeMsgCache = homeMsgCacheMap
									.get(pMessage.getSetToTopKey());
							if (null != homeMsgCache) {
								long msgNum = 0;
								// Unread count example: server max 120 and cached client max 100
								// give msgNum 20. A server max of 0 gives msgNum 0 and takes the
								// cached client max as the server max.
								if (pMessage.getServerMaxId() == 0) {
									pMessage.setServerMaxId(homeMsgCache
											.getClientMaxId());
								} else {
									msgNum = pMessage.getServerMaxId()
											- homeMsgCache.getClientMaxId();
								}
								pMessage.setMsgNum(msgNum);
								pMessage.setClientMaxId(homeMsgCache
										.getClientMaxId());
							}
							else
							{
								// A group with no cached copy starts with its client max equal to
								// its server max.
								pMessage.setClientMaxId(pMessage.getServerMaxId());
							}
							// Each kept message replaces its cached copy, so the next refresh
							// compares against these ids.
							mgcApplication.setMainPhomeMessaes(pMessage);
							list.add(pMessage);
						}
					}
				}
				// The response list is replaced in place, so onPostExecute and updateItems see
				// only group messages.
				resIDatas.clear();
				resIDatas.addAll(list);
				
			}else{
				result = updateListViewData(type, params[0]);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			PDataResponse response;
			switch (this.type) {
				case TYPE_REFRESH:
					if(null != result){
						response = (PDataResponse)result;
						final PDataResponse response2 = response;
						// The save thread and updateItems read the same list; the cast to
						// PHomeMessage relies on the filtering done in doInBackground.
						new Thread(new Runnable() {
							public void run() {
								List<IData> resIDatas = response2.getData();
								int resIDatasSize = resIDatas.size();
								for(int i=0; i<resIDatasSize; i++){
									IData iData = resIDatas.get(i);
										PHomeMessage pMessage = (PHomeMessage)iData;
										mainFactoryManager.saveOrUpdate(userId, pMessage);
								}
								
							}
						}).start();
						updateItems(response.getStatusCode(), response.getData(), RequestMode.REFRESH);
					}
					break;
				case TYPE_DEL:
					
					break;
				case TYPE_TOP:
					PHomeMessage topPHomeMessage = (PHomeMessage)result;
					Map<String,String> params = new HashMap<String,String>();
					params.put("toTopItem",topPHomeMessage.getSetToTopKey());
					params.put("mSessionId",MgcContextProxy.getLegcContext(getActivity()).getSessionId());  
					// The request is sent and the list is redrawn from memory at once, without
					// waiting for the server's answer.
					asyncHttpClient.get(setToTopUrl, params, false);
					loadData();
					break;
				case TYPE_UNTOP:
					PHomeMessage stopPHomeMessage = (PHomeMessage)result;
					Map<String,String> cparams = new HashMap<String,String>();
					cparams.put("toTopItem",stopPHomeMessage.getSetToTopKey());
					cparams.put("mSessionId",MgcContextProxy.getLegcContext(getActivity()).getSessionId());  
					asyncHttpClient.get(cancelUrl, cparams, false);
					loadData();
					checkCancelTopPrompt(stopPHomeMessage.getName(),stopPHomeMessage.getSetToTopKey());
					break;
			}
		}
		private void checkCancelTopPrompt(String title, String key) {
			// Only these three keys have a cancel-top prompt, and it shows until the user's choice
			// stores "1" for that key.
			if ("mynotification".equals(key)
					|| "resource".equals(key) || "sysnotification".equals(key)) {
				String value = getMgcApplication().getProperty(key);
				if (!"1".equals(value)) {
					cancelTopPromptDialog.show(title, key);
				}
			}
		}
	
	}

}
