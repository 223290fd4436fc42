/*
 * Shows a group's historical app versions in a pull-to-refresh list and drives downloads and
 * installs from taps on its rows. onActivityCreated registers a download-broadcast receiver, maps
 * DownloadInfo items to VersionPublishViewHolder rows, and fills the request parameters with
 * device package info, session id and group id. onFirstLoad and onRefresh send those parameters
 * through asyncHttpClient, which only onActivityCreated creates, and onSuccess filters the
 * returned data before handing it to updateItems. Each download broadcast passes through
 * AsynDownloadTask, which updates the matching item and its row. Row callbacks turn an install
 * status code into a start, install, stop, open or resume action.
 */
package com.lenovo.mgc.ui.versionpublish;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv3.group.PPackageInfo;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.base.os.MgcAsyncTask;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.downloadservice.client.DefaultClientDownloadReceiver;
import com.lenovo.mgc.downloadservice.client.DownloadChangeListener;
import com.lenovo.mgc.downloadservice.client.ResponseDownloadBroadcastData;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.versionpublish.items.VersionPublishViewHolder;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.GroupVersionFilterUtils;
import com.lenovo.mgc.utils.SignatureUtil;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovonc.mgc.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史版本列表
 */
public class GroupHisVersionFragment extends MgcPullToRefreshListFragment
						                            implements DefaultMgcAsyncHttpClient.ResponseListener,
								                                 DownloadChangeListener,
								                                 CallbackItemListener{
	/**
	 * onSuccess and onFailure act only on responses whose url equals this string.
	 */
	private String protocolUrl = "/hunter/group/getResource";//历史版本请求连接
	/**
	 * Filled once in onActivityCreated and reused by every refresh.
	 */
	private Map<String, String> paramsMap = new HashMap<String, String>();//历史版本请求参数信息
	private DefaultMgcAsyncHttpClient asyncHttpClient;//协议请求
	private DefaultClientDownloadReceiver defaultClientDownloadReceiver;//下载广播接收
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Registered here and unregistered in onDestroy, where the field is nulled so the receiver
		// is not unregistered twice.
		defaultClientDownloadReceiver = new DefaultClientDownloadReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with this action reach the receiver.
		intentFilter.addAction("com.sqnc.mgc.download.intent.action.clientBroadcast");
		getActivity().registerReceiver(defaultClientDownloadReceiver, intentFilter);
		//协议操作实例化
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
		
		Map<String, ViewTypeMapping> mappings = new HashMap<String, ViewTypeMapping>();
		
		// View type 0 is the only type, keyed by the DownloadInfo class name, so every list item
		// is expected to be a DownloadInfo; the casts in updateData and checkCurrHaveDownload
		// depend on this.
		ViewTypeMapping vMapping = new ViewTypeMapping(0, 
				R.layout.mgc_item_version_publish,
				VersionPublishViewHolder.class);
		
		mappings.put(DownloadInfo.class.getName(), vMapping);
		
		setListAdapter(new MgcMultiListAdapter(getActivity(),  mappings, this));
		
		// The cast requires the host to be a GroupHisVersionActivity; any other host throws
		// ClassCastException.
		GroupHisVersionActivity detailActivity = (GroupHisVersionActivity) getActivity();
		//应用详情信息
		PGroup pGroup = detailActivity.getGroup();		
		//获取手机相关信息
		String packageInfoJson = getPackageInfoToStr(pGroup);
		// The packageInfo parameter is left out when the group is null or its package name is
		// blank.
		if(packageInfoJson != null){
			paramsMap.put("packageInfo", packageInfoJson);
		}
		paramsMap.put("mSessionId", MgcContextProxy.getLegcContext(getActivity()).getSessionId());
		//防空判断
		if(pGroup != null){
			// The id is turned into text by concatenation, e.g. 42 becomes "42".
			paramsMap.put(ConstantUtils.GROUP_ID_KEY, pGroup.getId() + "");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		//适当场合启动后台下载服务
		Intent intent = new Intent(getActivity(), DownloadService.class);
		getActivity().startService(intent);
	}

	/**
	 * 获取手机当前信息
	 * 
	 * @return 包信息的json，包名为空时返回null
	 */
	private String getPackageInfoToStr(PGroup pGroup){
		
		String packageInfoJson = null;
		
		//包名为空时不生成包信息
		if(pGroup != null && !StringUtils.isBlank(pGroup.getPackageName())){
			
			PPackageInfo packageInfo = new PPackageInfo();
			
			//设备型号，用户分析厂商设备标识
			packageInfo.setModel(android.os.Build.MODEL);
			//包名
			packageInfo.setPackageName(pGroup.getPackageName());
			//Android系统版本号
			packageInfo.setSdkInt(android.os.Build.VERSION.SDK_INT);
			//包名签名信息
			String signature = SignatureUtil.getSignatureSN(getActivity(), pGroup.getPackageName());
			packageInfo.setSignature(signature);
			//包对应的版本号
			int versionCode = GroupVersionFilterUtils.getVersionCode(getActivity(), pGroup.getPackageName());
			//明确指出有无安装
			if (versionCode == 0){
				packageInfo.setInstall(false);
			} else {
				packageInfo.setInstall(true);
			}
			packageInfo.setVersionCode(versionCode);
			//Vibe码
			int vibeRomVersion = GroupVersionFilterUtils.getVibeRomVersionByIncremental(Build.VERSION.INCREMENTAL);
			packageInfo.setVibeRomVersion(vibeRomVersion);
			
			packageInfoJson = DataHelper.toJson(packageInfo);
		}
		
		return packageInfoJson;
	}
	

	@Override
	public void onDestroy() {
		if(defaultClientDownloadReceiver != null){
			getActivity().unregisterReceiver(defaultClientDownloadReceiver);
		    defaultClientDownloadReceiver = null;
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onReceive(ResponseDownloadBroadcastData downloadBroadcastData) {
		
		// Broadcasts with resourceId -1 carry no resource and are ignored.
		if(downloadBroadcastData.resourceId != -1){
			
			AsynDownloadTask asynDownloadTask = new AsynDownloadTask();
			asynDownloadTask.execute(downloadBroadcastData);
		}		
	}
	
	/**
	 * Syncs the list data and looks up and redraws the laid-out row on the main thread, since the
	 * list's items and children may only be read and changed there.
	 */
	private final class AsynDownloadTask extends MgcAsyncTask<ResponseDownloadBroadcastData, Integer, ResponseDownloadBroadcastData>{

		@Override
		protected ResponseDownloadBroadcastData doInBackground(
				ResponseDownloadBroadcastData... params) {
			// The same check is repeated so a bad argument yields null and onPostExecute skips the
			// update.
			if(params == null || params[0] == null || params[0].resourceId == -1){
				return null;
			}
			return params[0];
		}
		
		/**
		 * 将下载状态同步到列表数据中，最多尝试三次
		 * 此方法须在主线程调用，避免与列表刷新同时修改数据
		 * 例如从列表首部加载数据时
		 * @param downloadBroadcastData
		 */
		private void updateData(ResponseDownloadBroadcastData downloadBroadcastData){
			   
			// Up to three passes; an exception, a null list or a null item ends the current pass
			// and starts the next.
			for(int index = 0; index < 3; index++){
				try {
					List<IData> dataList = GroupHisVersionFragment.this.getItems();
					if(dataList == null){
						continue;
					}
					int size = dataList.size();
					for(int i = 0; i < size; i++){
						DownloadInfo di = (DownloadInfo) dataList.get(i);
						// break leaves only the inner loop, so a null item leads to another pass.
						if(di == null){
							break;
						}
						long rid = di.getResourceId();   
						if(downloadBroadcastData.resourceId == rid){
							DownloadUtils.setInstallStatus(getActivity(), downloadBroadcastData.status, 
							      di, downloadBroadcastData.downloadSize, downloadBroadcastData.localFilePath);
							return;
						} else if(i+1 >= size){
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		
		@Override
		protected void onPostExecute(ResponseDownloadBroadcastData downloadBroadcastData) {
			if(downloadBroadcastData != null){
				//同步数据
				updateData(downloadBroadcastData);
			}
			// When no row tag is found for the resource, only the list data is updated and no row
			// is redrawn.
			VersionPublishViewHolder result = downloadBroadcastData == null ? null
					: (VersionPublishViewHolder) DownloadUtils.getRowTag(getListView(), downloadBroadcastData.resourceId);
			if(result != null){
				// The status is applied to the holder's DownloadInfo as well, and changeProgress
				// then redraws the row.
				DownloadUtils.setInstallStatus(getActivity(), downloadBroadcastData.status, 
				                  result.downloadInfo, downloadBroadcastData.downloadSize, downloadBroadcastData.localFilePath);
				result.changeProgress();
			}
		}
	}
	
	@Override
	protected void onRefresh() {
		asyncHttpClient.refresh(protocolUrl, minId, maxId, paramsMap, false);
	}

	@Override
	protected void onLoadMore() {
		//历史版本仅刷新就可以
	}

	@Override
	protected void onFirstLoad() {
		// First load is a plain refresh, since onLoadMore does nothing.
		onRefresh();
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData,
			String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		
		if(protocolUrl.equals(url)){
			List<IData> iDownloadInfos = responseData.getData();
			// The raw response list is filtered through GroupVersionFilterUtils before it reaches
			// the list.
			List<IData> downloadInfos = GroupVersionFilterUtils.getDownloadInfoHisVersion(getActivity(), iDownloadInfos);
			updateItems(statusCode, downloadInfos, requestMode);
		}
	}

	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		if(protocolUrl.equals(url)){
			// Passes the exception's string resource id to the base class's failure handling.
			onFailure(exception.getErrorResId());
		}
	}

	@Override
	public void onCallBackItem(int position, View view,
			Map<String, Object> params) {

		DownloadInfo downloadInfo = (DownloadInfo)params.get(ConstantUtils.CALLITEMPARAMKEY_1);
		// The status is parsed from the parameter's string form, so a non-numeric value throws
		// NumberFormatException.
		int installstatus = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2).toString());
		// 9 starts a download, 5 installs, 7 stops or cancels, 10 opens the app and 12 resumes;
		// other codes do nothing.
		switch (installstatus) {

			case 9:
				//已有其他版本正在下载时，不再开启新的下载
				if(!checkCurrHaveDownload(downloadInfo.getResourceId())){
					DownloadUtils.startDownloadService(getActivity(), downloadInfo);
				}
				break;
			case 5:
				install(downloadInfo);
				break;
			case 7:
				DownloadUtils.stopOrCancelDownloadService(getActivity(), downloadInfo, true);
				break;
			case 10:
				DownloadUtils.openApp(getActivity(), downloadInfo.getPackageName());
				break;
			case 12:
				DownloadUtils.startContinueDownloadService(getActivity(), downloadInfo);
				break;
			default:
				break;
		}
	}
	/**
	 * 检测是否含有下载操作
	 * 正在进行中
	 * 进行后台下载操作的rid
	 * @param resourceId
	 * @return
	 */
	private boolean checkCurrHaveDownload(long resourceId){
		
		// b is never changed, so the result is false unless another busy row is found; a swallowed
		// exception also yields false and lets the download start.
		boolean b = false;
		
		try {
			List<IData> lists = getItems();
			for(IData d : lists){
				DownloadInfo di= (DownloadInfo) d;
				int installstatus = di.getInstallStatus();
				//resourceId相同时正常继续
				if(resourceId == di.getResourceId()){
					continue;
				}
				switch (installstatus) {
				// Statuses 4, 6 and 7 on any other row count as a download in progress; the toast
				// is shown before returning.
				case 4:
				case 6:
				case 7:
					Toast.makeText(getActivity(), R.string.history_version_download_msg, Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		} catch (Exception e) {
		}
		
		return b;
	}
	
	/**
	 * 安装已下载的安装包
	 * @param mcDownloadInfo
	 */
	private void install(DownloadInfo mcDownloadInfo){
		File myfile = new File(mcDownloadInfo.getLocalFilePath()); 
		// A missing file or an unreadable archive clears the flag and leads to the failure branch.
		boolean isinstall = true;
		if(!myfile.exists()){ 
			isinstall = false;
		}
        
		PackageManager pm = getActivity().getPackageManager();
		if(pm == null){
			isinstall = false;
		}
		PackageInfo packageInfo = pm.getPackageArchiveInfo(mcDownloadInfo.getLocalFilePath(), PackageManager.GET_ACTIVITIES);
		if(packageInfo == null){
			isinstall = false;
		}
		
		if(isinstall){
			// This app's own package is handed to DownloadService with requeststatus 9 instead of
			// opening the installer directly.
			if("com.lenovonc.mgc".equals(mcDownloadInfo.getPackageName())){
	            //通知更新
				Intent intent = new Intent(getActivity(), DownloadService.class);
				intent.putExtra("com.sqnc.mgc.intent.recordData_rid", mcDownloadInfo.getResourceId());
				intent.putExtra("com.sqnc.mgc.intent.requeststatus", 9);
				intent.putExtra("com.sqnc.mgc.intent.packagename", mcDownloadInfo.getPackageName());
				intent.putExtra("com.sqnc.mgc.intent.myinstallfile", mcDownloadInfo.getLocalFilePath());
				getActivity().startService(intent);
				
			} else {
				// Other packages open the system installer through ACTION_VIEW with the APK MIME
				// type on a file URI.
				Uri uri = Uri.fromFile(myfile);
				Intent intentinstall = new Intent(Intent.ACTION_VIEW);
				intentinstall.setDataAndType(uri,
						"application/vnd.android.package-archive");
				getActivity().startActivity(intentinstall);
			}
		} else{
			

            // On failure the service is told with requeststatus 5, and a broadcast with status 8
            // is built and fed through onReceive so the row updates the same way a real broadcast
            // would update it.
            Toast.makeText(getActivity(), R.string.install_failure, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), DownloadService.class);
			intent.putExtra("com.sqnc.mgc.intent.recordData_rid", mcDownloadInfo.getResourceId());
			intent.putExtra("com.sqnc.mgc.intent.requeststatus", 5);
			intent.putExtra("com.sqnc.mgc.intent.packagename", mcDownloadInfo.getPackageName());
			getActivity().startService(intent);
			
			ResponseDownloadBroadcastData downloadDto = new ResponseDownloadBroadcastData();
			downloadDto.resourceId = mcDownloadInfo.getResourceId();
			downloadDto.status = 8;
			onReceive(downloadDto);
		}	
	}
}
