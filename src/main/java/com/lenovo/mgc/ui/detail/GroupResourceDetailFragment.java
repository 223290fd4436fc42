/*
 * Builds the detail list for one group resource and keeps its download state in step with the
 * download service. onActivityCreated registers a receiver for client download broadcasts, and
 * onDestroy unregisters it. Refresh and load-more send the resource id and notify key. A detail
 * refresh with data has its first element replaced by a GroupResourceInfo that carries download
 * info. Item callbacks pass a status code that picks install, cancel, retry, open or continue.
 * Each broadcast, real or built locally after a failed install, goes through AsynDownloadTask,
 * which updates both the list item and any attached row.
 */
package com.lenovo.mgc.ui.detail;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.base.os.MgcAsyncTask;
import com.lenovo.mgc.downloadservice.client.DefaultClientDownloadReceiver;
import com.lenovo.mgc.downloadservice.client.DownloadChangeListener;
import com.lenovo.mgc.downloadservice.client.ResponseDownloadBroadcastData;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.detail.items.GroupResourceDetailHeaderViewHolder;
import com.lenovo.mgc.ui.detail.model.GroupResourceInfo;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.GroupVersionFilterUtils;
import com.lenovonc.mgc.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupResourceDetailFragment extends DetailFragment implements
		DownloadChangeListener {

	/**
	 * Created in onActivityCreated and set back to null after unregistering, so the null check in
	 * onDestroy skips unregistering when no receiver was registered.
	 */
	private DefaultClientDownloadReceiver defaultClientDownloadReceiver;
	/**
	 * One map is reused for every request; refresh and load-more both overwrite the same two keys
	 * before each call.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerDefaultClientDownloadReceiver();
	}
	/**
	 * Passes this fragment as the DownloadChangeListener. It uses getActivity(), so it must run
	 * while the fragment is attached, which onActivityCreated ensures.
	 */
	private void registerDefaultClientDownloadReceiver() {
		defaultClientDownloadReceiver = new DefaultClientDownloadReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.sqnc.mgc.download.intent.action.clientBroadcast");
		getActivity().registerReceiver(defaultClientDownloadReceiver,
				intentFilter);
	}

	@Override
	public void onDestroy() {
		if (defaultClientDownloadReceiver != null) {
			getActivity().unregisterReceiver(defaultClientDownloadReceiver);
			defaultClientDownloadReceiver = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onRefresh() {
		// Concatenating refId with "" turns the numeric id into the string form the parameter map
		// needs.
		map.put("resourceId", refId + "");
		map.put(ConstantUtils.NOTIFY_KEY, notifyKey);
		asyncHttpClient.refresh(protocol, minId, maxId, map, false);
	}

	@Override
	protected void onLoadMore() {
		map.put("resourceId", refId + "");
		map.put(ConstantUtils.NOTIFY_KEY, notifyKey);
		asyncHttpClient.loadMore(protocol, maxId, minId, map);
	}

	@Override
	protected void onFirstLoad() {
		// Because the first load is a refresh, its response comes back in REFRESH mode and gets
		// the header rewrite in onSuccess.
		onRefresh();
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse serverResponse,
			String protocol, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		List<IData> iDatas = serverResponse.getData();
		// Only a REFRESH of the detail protocol that returns data is rewritten; an empty result
		// and every other protocol or mode fall through to the parent.
		if ("/hunter/resource/getResourceDetail".equals(protocol)
				&& DefaultMgcAsyncHttpClient.RequestMode.REFRESH.equals(requestMode)) {
			if (iDatas != null && iDatas.size() != 0) {
				GroupResourceInfo groupResourceInfo = new GroupResourceInfo();
				// Element 0 is cast to PResource and wrapped with download info computed from it,
				// then put back at index 0, so the header row binds download state while the raw
				// resource is kept in super.idata.
				PResource pResource = (PResource) iDatas.get(0);
				DownloadInfo downloadInfo = GroupVersionFilterUtils
						.getDownloadInfo(getActivity(), pResource);
				groupResourceInfo.setDownloadInfo(downloadInfo);
				groupResourceInfo.setpResourceExtraInfo(pResource
						.getResourceExtraInfo());
				iDatas.set(0, groupResourceInfo);
				updateItems(statusCode, iDatas, requestMode);
				super.idata = pResource;
			} else {
				super.onSuccess(statusCode, serverResponse, protocol,
						requestMode);
			}
		} else {
			super.onSuccess(statusCode, serverResponse, protocol, requestMode);
		}
	}

	@Override
	public void onFailure(int statusCode, MgcException exception,
			String protocol) {
		// Failures of the detail request are reported only by their error resource id; other
		// protocols use the parent handling.
		if ("/hunter/resource/getResourceDetail".equals(protocol)) {
			onFailure(exception.getErrorResId());
		} else {
			super.onFailure(statusCode, exception, protocol);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCallBackItem(int position, View view,
			Map<String, Object> params) {
		// Key 1 carries the DownloadInfo, and key 2 carries the status, parsed through toString so
		// an Integer or a String both work. A non-numeric value throws NumberFormatException, and
		// an unknown code reaches default and does nothing.
		DownloadInfo mcDownloadInfo = (DownloadInfo) params
				.get(ConstantUtils.CALLITEMPARAMKEY_1);
		int installstatus = Integer.parseInt(params.get(
				ConstantUtils.CALLITEMPARAMKEY_2).toString());
		switch (installstatus) {
		case 5:// install
			install(mcDownloadInfo);
			break;
		case 7:// cancel download
			DownloadUtils.stopOrCancelDownloadService(getActivity(),
					mcDownloadInfo, true);
			break;
		case 9:// download fail click to reDownload
			DownloadUtils.startDownloadService(getActivity(), mcDownloadInfo);
			break;
		case 10:// open installed app
			DownloadUtils.openApp(getActivity(), mcDownloadInfo.getPackageName());
			break;
		case 12:// continue download
			DownloadUtils.startContinueDownloadService(getActivity(),
					mcDownloadInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * Installs only when the local file exists and PackageManager can read it as a package
	 * archive; any failed check takes the failure branch instead.
	 */
	private void install(DownloadInfo mcDownloadInfo) {
		File file = new File(mcDownloadInfo.getLocalFilePath());
		boolean isinstall = true;
		if (!file.exists()) {
			isinstall = false;
		}
		PackageManager pm = getActivity().getPackageManager();
		if (pm == null) {
			isinstall = false;
		}
		PackageInfo pi = pm.getPackageArchiveInfo(
				mcDownloadInfo.getLocalFilePath(),
				PackageManager.GET_ACTIVITIES);
		if (pi == null) {
			isinstall = false;
		}
		if (isinstall) {
			// An update to this app's own package is handed to DownloadService with request status
			// 9 and the file path. Any other package opens the system installer through
			// ACTION_VIEW with the APK MIME type on a file URI.
			if ("com.lenovonc.mgc".equals(mcDownloadInfo.getPackageName())) {
				// installing this app itself is delegated to the download service
				Intent i = new Intent(getActivity(), DownloadService.class);
				i.putExtra("com.sqnc.mgc.intent.recordData_rid",
						mcDownloadInfo.getResourceId());
				i.putExtra("com.sqnc.mgc.intent.requeststatus", 9);
				i.putExtra("com.sqnc.mgc.intent.packagename",
						mcDownloadInfo.getPackageName());
				i.putExtra("com.sqnc.mgc.intent.myinstallfile",
						mcDownloadInfo.getLocalFilePath());
				getActivity().startService(i);
			} else {
				Uri uri = Uri.fromFile(file);

				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				getActivity().startActivity(intent);

			}
		} else {
			// On failure, the user sees a toast and the service is sent request status 5 with no
			// file path. A broadcast with status 8 is then built here and fed through onReceive,
			// so the list and row update exactly as they would for a real broadcast.
			Toast.makeText(getActivity(), R.string.install_failure,
					Toast.LENGTH_SHORT).show();
			Intent i = new Intent(getActivity(), DownloadService.class);
			i.putExtra("com.sqnc.mgc.intent.recordData_rid",
					mcDownloadInfo.getResourceId());
			i.putExtra("com.sqnc.mgc.intent.requeststatus", 5);
			i.putExtra("com.sqnc.mgc.intent.packagename",
					mcDownloadInfo.getPackageName());
			getActivity().startService(i);
			ResponseDownloadBroadcastData responseDownloadBroadcastData = new ResponseDownloadBroadcastData();
			responseDownloadBroadcastData.resourceId = mcDownloadInfo
					.getResourceId();
			responseDownloadBroadcastData.status = 8;
			onReceive(responseDownloadBroadcastData);
		}
	}

	@Override
	public void onReceive(ResponseDownloadBroadcastData downloadBroadcastData) {
		// Broadcasts whose resourceId is -1 are dropped before a task is started.
		if (downloadBroadcastData.resourceId != -1) {
			AsynDownloadTask asynDownloadTask = new AsynDownloadTask();
			asynDownloadTask.execute(downloadBroadcastData);
		}
	}

	/**
	 * Updates the matching item in the list on the main thread, where the taps change it too, so the
	 * state survives row recycling; then finds the attached row whose resource_id text matches
	 * the broadcast, updates that row's DownloadInfo and redraws its progress.
	 */
	private final class AsynDownloadTask
			extends
				MgcAsyncTask<ResponseDownloadBroadcastData, Integer, ResponseDownloadBroadcastData> {

		@Override
		protected ResponseDownloadBroadcastData doInBackground(
				ResponseDownloadBroadcastData... params) {
			// The background step only validates its input. A missing entry or a resourceId of -1
			// returns null, so onPostExecute skips both updates.
			if (params == null || params[0] == null || params[0].resourceId == -1) {
				return null;
			}
			return params[0];
		}

		private void updateData(
				ResponseDownloadBroadcastData downloadBroadcastData) {
			// retried up to three times; failed attempts are ignored
			for (int i = 0; i < 3; i++) {
				try {
					// Scans the items for the DownloadInfo whose resource id matches and applies
					// the status, size and path to it. The scan stops at a null item. An exception
					// restarts the scan, for at most three passes.
					List<IData> datas = getItems();
					if (datas != null) {
						int size = datas.size();
						for (int j = 0; j < size; j++) {
							DownloadInfo mcAppInfo = (DownloadInfo) datas
									.get(j);
							if (mcAppInfo == null)
								break;
							long rid = mcAppInfo.getResourceId();
							if (downloadBroadcastData.resourceId == rid) {
								DownloadUtils.setInstallStatus(
										getActivity(),
										downloadBroadcastData.status,
										mcAppInfo,
										downloadBroadcastData.downloadSize,downloadBroadcastData.localFilePath);
								return;
							}
							// Ends the method after the last item, so a pass that finds no match
							// is not repeated by the outer loop.
							if (j + 1 >= size) {
								return;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(ResponseDownloadBroadcastData downloadBroadcastData) {
			if (downloadBroadcastData != null) {
				updateData(downloadBroadcastData);
			}
			// Finds the attached row tagged with this resource id. It is null when the row is
			// off-screen, and then only the list item carries the change until the row is bound
			// again.
			GroupResourceDetailHeaderViewHolder mcAppManageViewHolder = downloadBroadcastData == null ? null
					: (GroupResourceDetailHeaderViewHolder) DownloadUtils.getRowTag(getListView(),
							downloadBroadcastData.resourceId);
			if (mcAppManageViewHolder != null) {
				// The row holder has its own DownloadInfo, so the status is applied to it too
				// before changeProgress redraws the progress.
				DownloadUtils.setInstallStatus(getActivity(), downloadBroadcastData.status,
						mcAppManageViewHolder.downloadInfo, downloadBroadcastData.downloadSize,
						downloadBroadcastData.localFilePath);
				mcAppManageViewHolder.changeProgress();
			}
		}
	}

}
