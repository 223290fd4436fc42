/*
 * Shows the resource list returned for the current session in a pull-to-refresh list, and keeps
 * each row in step with the download service. A refresh posts the session id to the resource-list
 * path. A successful reply clears downloadInfoCache, lets GroupVersionFilterUtils refill it and
 * pick the rows to show, and resets the home notification count. Row taps reach onCallBackItem as
 * install-status codes and are turned into DownloadUtils or DownloadService calls. Real status
 * broadcasts, and the ones built locally by versionIgnore and install, all pass through onReceive
 * into AsynDownloadTask, which updates the cache and the visible row.
 */
package com.lenovo.mgc.ui.versionpublish;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.MgcPullToRefreshListFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.base.os.MgcAsyncTask;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.downloadservice.client.DefaultClientDownloadReceiver;
import com.lenovo.mgc.downloadservice.client.DownloadChangeListener;
import com.lenovo.mgc.downloadservice.client.ResponseDownloadBroadcastData;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.versionpublish.dialog.VersionIgnoreDialog;
import com.lenovo.mgc.ui.versionpublish.items.VersionPublishViewHolder;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.GroupVersionFilterUtils;
import com.lenovonc.mgc.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as its own HTTP listener, download-broadcast listener and row-callback listener, so each
 * reply, status change and tap is dispatched by the methods below.
 */
public class VersionPublishFragment extends MgcPullToRefreshListFragment implements
        DefaultMgcAsyncHttpClient.ResponseListener, DownloadChangeListener, CallbackItemListener {
    private MainFactoryManager mainFactoryManager;

    /**
     * Created and registered in onActivityCreated and unregistered in onDestroy; it hands each
     * parsed broadcast to onReceive.
     */
    private DefaultClientDownloadReceiver defaultClientDownloadReceiver;
    private String protocolUrl = "/hunter/resource/getMyResourceList";
    /**
     * Request body for every refresh; it holds only the session id, which is put in once in
     * onActivityCreated, so a later session change is not picked up by this fragment.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private DefaultMgcAsyncHttpClient asyncHttpClient;
    private DownloadNumPreferences downloadNumPreferences;

    /**
     * Keyed by resource id and refilled on every successful load. It is updated when
     * AsynDownloadTask finishes.
     */
    private Map<Long, IData> downloadInfoCache = new ConcurrentHashMap<Long, IData>();
    /**
     * Shown for an ignore tap until the user confirms once; its listener then stores the flag that
     * lets later ignore taps skip the dialog.
     */
    private VersionIgnoreDialog versionIgnoreDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册下载状态的广播
        defaultClientDownloadReceiver = new DefaultClientDownloadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // The receiver gets only broadcasts that carry exactly this action string, so the service
        // must send with the same one.
        intentFilter.addAction("com.sqnc.mgc.download.intent.action.clientBroadcast");
        // Registered on the activity rather than the fragment, so onDestroy must unregister it
        // through getActivity() or the receiver would leak.
        getActivity().registerReceiver(defaultClientDownloadReceiver, intentFilter);

        mainFactoryManager = MainFactoryManager.getInstance(getActivity().getApplicationContext());
        downloadNumPreferences = new DownloadNumPreferences(getActivity());
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);

        // Runs only when the user confirms the dialog; it repeats the ignore steps of status 13 in
        // onCallBackItem after setting the flag.
        versionIgnoreDialog = new VersionIgnoreDialog(getActivity(), new DialogOnClickListener() {
            @Override
            public void onClickAlertDialog(View view, Object additional) {
                SharedPreferences sharedPreferences = AppConfig.getSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // With this flag true, onCallBackItem skips the dialog on later ignore taps;
                // commit writes it synchronously before the ignore goes on.
                editor.putBoolean("versionIgnorePrompt", true);
                editor.commit();
                DownloadInfo downloadInfo = (DownloadInfo)additional;
                // 更新数据
                downloadNumPreferences.set(downloadInfo.getPackageName(),
                        DataHelper.toJson(downloadInfo));
                // 删除服务
                boolean status = DownloadUtils.stopOrCancelDownloadService(getActivity(),
                        downloadInfo, false);
                // When the stop call reports false, the row change is pushed locally through
                // versionIgnore instead of waiting for a broadcast.
                if (!status) {
                    versionIgnore(downloadInfo);
                }  
            }
        });

        // Every DownloadInfo item is drawn as view type 0 with the version-publish layout and
        // holder; the adapter routes row taps back to onCallBackItem through this fragment.
        Map<String, ViewTypeMapping> maps = new HashMap<String, ViewTypeMapping>();
        ViewTypeMapping vMapping = new ViewTypeMapping(0, R.layout.mgc_item_version_publish,
                VersionPublishViewHolder.class);
        maps.put(DownloadInfo.class.getName(), vMapping);
        setListAdapter(new MgcMultiListAdapter(getActivity(), maps, this));

        params.put("mSessionId", MgcContextProxy.getLegcContext(getActivity()).getSessionId());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start so the download service is running while the list is visible;
        // starting a running service only delivers the intent again.
        Intent intent = new Intent(getActivity(), DownloadService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onDestroy() {
        // The null check and reset keep a second call from unregistering a receiver that is
        // already gone.
        if (defaultClientDownloadReceiver != null) {
            getActivity().unregisterReceiver(defaultClientDownloadReceiver);
            defaultClientDownloadReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 当下载数据变更的回调
     */
    @Override
    public void onReceive(ResponseDownloadBroadcastData data) {
        // A resourceId of -1 matches no row, so such broadcasts are dropped before a task is
        // started.
        if (data.resourceId != -1) {
            AsynDownloadTask asynDownloadTask = new AsynDownloadTask();
            asynDownloadTask.execute(data);
        }
    }

    /**
     * 下拉刷新数据
     */
    @Override
    protected void onRefresh() {
        // The reply comes back through onSuccess or onFailure, which both check the path against
        // protocolUrl.
        asyncHttpClient.post(protocolUrl, params, false);
    }

    @Override
    public void onSuccess(int originalStatusCode, PDataResponse protocolData, String protocolPath,
            DefaultMgcAsyncHttpClient.RequestMode mode) {
        if (protocolUrl.equals(protocolPath)) {
            List<IData> deals = protocolData.getData();

            // Cleared first because the filter call below refills the same map, so entries from an
            // earlier load cannot outlive it.
            downloadInfoCache.clear();
            Object[] obj = GroupVersionFilterUtils.getDownloadInfo(getActivity(), deals,
                    downloadNumPreferences, downloadInfoCache);
            // obj[0] holds the latest timestamp among the loaded items and is parsed through its
            // string form, so a non-numeric value would throw here.
            updatePhomeMsg(Long.parseLong(obj[0].toString()));
            // obj[1] holds only the rows to show, which may be fewer than the items in the reply.
            List<IData> needShowDowanloads = (List<IData>)obj[1];

            updateItems(originalStatusCode, needShowDowanloads, mode);
        }
    }

    /**
     * Marks the cached "resource" home message as read and moves its timestamp forward; when there
     * is no cached message nothing is changed or stored.
     */
    private void updatePhomeMsg(long maxLastTime){
        PHomeMessage homeMessage = (PHomeMessage) getMgcApplication()
                .getResourceAndMyNotifyCache().get("resource");
        if (homeMessage != null) {
            homeMessage.setMsgNum(0);
            String userId = MgcContextProxy.getLegcContext(
                    this.getActivity()).getLoginUserId()
                    + "";
            // 通知时间戳取最大值
            if(maxLastTime >homeMessage.getLastTime()){
                // The timestamp only moves forward: with a stored 1000 and a new 900 it stays
                // 1000, with a new 1200 it becomes 1200.
                homeMessage.setLastTime(maxLastTime);
            }
            // The same message object is written back to the app cache and then saved for the
            // logged-in user id in string form.
            getMgcApplication().setResourceAndMyNotifyCache(homeMessage);
            mainFactoryManager.update(userId, homeMessage);

        }
    }
    
    @Override
    public void onFailure(int status, MgcException exception, String method) {
        // Failures of other requests made by this client are ignored; only the list request passes
        // its error text resource to the base class.
        if (protocolUrl.equals(method)) {
            onFailure(exception.getErrorResId());
        }
    }

    @Override
    protected void onLoadMore() {
        // 下载不需要分页
    }

    @Override
    protected void onFirstLoad() {
        onRefresh();
    }

    @Override
    public void onCallBackItem(int position, View view, Map<String, Object> param) {
        DownloadInfo downloadInfo = (DownloadInfo)param.get(ConstantUtils.CALLITEMPARAMKEY_1);
        // The status arrives as an Object and is parsed from its string form; codes other than
        // those below do nothing.
        int installstatus = Integer.parseInt(param.get(ConstantUtils.CALLITEMPARAMKEY_2)
                .toString());
        switch (installstatus) {
            case 5 :// 安装
                install(downloadInfo);
                break;
            case 7 :// 暂停
                DownloadUtils.stopOrCancelDownloadService(getActivity(), downloadInfo, true);
                break;
            case 9 :// 下载
                DownloadUtils.startDownloadService(getActivity(), downloadInfo);
                break;
            case 10 :// 打开
                DownloadUtils.openApp(getActivity(), downloadInfo.getPackageName());
                break;
            case 12 :// 继续下载
                DownloadUtils.startContinueDownloadService(getActivity(), downloadInfo);
                break;
            case 13 :// 忽略升级
                // A stored true means the user has already confirmed the ignore dialog once; the
                // default false shows the dialog.
                boolean versionIgnorePrompt = AppConfig.getSharedPreferences(getActivity())
                        .getBoolean("versionIgnorePrompt", false);

                if (versionIgnorePrompt) {
                    // 更新数据
                    downloadNumPreferences.set(downloadInfo.getPackageName(),
                            DataHelper.toJson(downloadInfo));
                    // 删除服务
                    boolean status = DownloadUtils.stopOrCancelDownloadService(getActivity(),
                            downloadInfo, false);
                    if (!status) {
                        versionIgnore(downloadInfo);
                    }

                } else {
                    // The dialog is given the item, which its listener receives back as the
                    // additional argument.
                    versionIgnoreDialog.show(downloadInfo);
                }
                break;
            default :
                break;
        }
    }

    // 忽略版本，更新状态
    private void versionIgnore(DownloadInfo mcDownloadInfo) {

        // A synthetic broadcast with status 11 and zero size, run through onReceive, so the cache
        // and the row change just as for a real service broadcast.
        ResponseDownloadBroadcastData data = new ResponseDownloadBroadcastData();
        data.resourceId = mcDownloadInfo.getResourceId();
        data.downloadSize = 0;
        // 通知页面更新
        data.status = 11;
        onReceive(data);
    }

    private void install(DownloadInfo mcDownloadInfo) {

        // 判断是否存在安装包
        File installFile = new File(mcDownloadInfo.getLocalFilePath());

        // 如果安装包不存在或者安装发生异常,通知状态为异常
        boolean isinstall = true;
        // Each of the three checks only clears the flag, so any failed check ends in the failure
        // branch below.
        if (!installFile.exists()) {
            isinstall = false;
        }
        PackageManager pm = getActivity().getPackageManager();
        if (pm == null) {
            isinstall = false;
        }
        // Parsing the archive proves the file at the path can be read as a package, not just that
        // it exists.
        PackageInfo pi = pm.getPackageArchiveInfo(mcDownloadInfo.getLocalFilePath(),
                PackageManager.GET_ACTIVITIES);
        if (pi == null) {
            isinstall = false;
        }

        if (isinstall) {
            String packagename = mcDownloadInfo.getPackageName();
            // 如果安装的是当前程序
            if ("com.lenovonc.mgc".equals(packagename)) {
                // When the package is this app itself, the install is handed to DownloadService
                // with request status 9 and the file path instead of the system installer.
                Intent service = new Intent(getActivity(), DownloadService.class);
                service.putExtra("com.sqnc.mgc.intent.recordData_rid", mcDownloadInfo.getResourceId());
                service.putExtra("com.sqnc.mgc.intent.requeststatus", 9);
                service.putExtra("com.sqnc.mgc.intent.packagename",
                        mcDownloadInfo.getPackageName());
                service.putExtra("com.sqnc.mgc.intent.myinstallfile", mcDownloadInfo.getLocalFilePath());
                getActivity().startService(service);
            }
            // 其它程序
            else {
                // 通过Uri方式打开系统安装器
                Uri uri = Uri.fromFile(installFile);
                // Any other package is opened with the platform's APK MIME type, which brings up
                // the system installer for the file URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                getActivity().startActivity(intent);
            }
        } else {
            // After the toast the service is told with request status 5, and status 8 is pushed
            // locally so this list updates at once.
            Toast.makeText(getActivity(), R.string.install_failure, Toast.LENGTH_SHORT).show();
            Intent installExce = new Intent(getActivity(), DownloadService.class);
            installExce.putExtra("com.sqnc.mgc.intent.recordData_rid", mcDownloadInfo.getResourceId());
            installExce.putExtra("com.sqnc.mgc.intent.requeststatus", 5);
            installExce.putExtra("com.sqnc.mgc.intent.packagename", mcDownloadInfo.getPackageName());
            getActivity().startService(installExce);

            // 通知其它下载安装异常页面
            ResponseDownloadBroadcastData data = new ResponseDownloadBroadcastData();
            data.resourceId = mcDownloadInfo.getResourceId();
            // 通知页面更新
            data.status = 8;
            onReceive(data);
        }

    }

    /**
     * Updates the cached row data and looks up and redraws the laid-out row on the main thread,
     * where the taps change the same data and a list's children may be read.
     */
    private final class AsynDownloadTask extends
            MgcAsyncTask<ResponseDownloadBroadcastData, Integer, ResponseDownloadBroadcastData> {

        @Override
        protected ResponseDownloadBroadcastData doInBackground(ResponseDownloadBroadcastData... datas) {
            // A null array, a null first element or a resourceId of -1 yields null, and
            // onPostExecute then leaves both the cache and the list unchanged.
            if (datas == null || datas[0] == null || datas[0].resourceId == -1) {
                return null;
            }
            return datas[0];
        }

        /** The holder of the laid-out row of the resource, with its status set, or null. */
        private VersionPublishViewHolder row(ResponseDownloadBroadcastData data) {
            // Looks up the holder among the list's current children by resource id, so a row that
            // is scrolled off screen gives null.
            VersionPublishViewHolder versionPublishViewHolder = (VersionPublishViewHolder) DownloadUtils
                    .getRowTag(getListView(), data.resourceId);
            if (versionPublishViewHolder != null) {
                // 设置下载状态
                DownloadUtils.setInstallStatus(getActivity(),
                        data.status, versionPublishViewHolder.downloadInfo,
                        data.downloadSize, data.localFilePath);
            }
            return versionPublishViewHolder;
        }

        private void updateData(ResponseDownloadBroadcastData data) {
            // Entries exist only for resources of the last load; a broadcast for any other
            // resource leaves the cache unchanged.
            IData cached = downloadInfoCache.get(data.resourceId);
            if (cached == null) {
                return;
            }
            DownloadInfo cachedInfo = (DownloadInfo)cached;
            DownloadUtils.setInstallStatus(getActivity(),
                    data.status, cachedInfo,
                    data.downloadSize, data.localFilePath);

        }

        @Override
        protected void onPostExecute(ResponseDownloadBroadcastData data) {
            // The cache is updated before the row lookup, so the next load sees the new status
            // even when no row is visible.
            if (data != null) {
                // 更新instalstatus,保证获取数据时状态的统一
                updateData(data);
            }
            // Without a visible row there is nothing to redraw, so the method stops here.
            VersionPublishViewHolder view = data == null ? null : row(data);
            if (view == null) {
                return;
            }
            // 判断是否更新升级条数
            DownloadInfo downloadInfo = view.downloadInfo;
            // The ignored row's count, first-record flag and initial status are read before the
            // loop, which changes other rows of the same group.
            int srcMaxCount = downloadInfo.getMaxCount();
            boolean srcFirstRecord = downloadInfo.isFirstRecord();
            int initIntallStatus = downloadInfo.getInitInstallStatus();
            // 如果为忽略升级，则升级数需要减少1
            if (13 == downloadInfo.getInstallStatus()) {
                // Rows share a group when their initial install status matches; only the first
                // record of a group carries the group's count, so ignoring one row moves or lowers
                // that count.
                List<IData> datas = getItems();
                for (IData iData : datas) {
                    DownloadInfo downlodInfo1 = (DownloadInfo)iData;
                    // 初始状态
                    int initIntallStatus1 = downlodInfo1.getInitInstallStatus();
                    // 当前状态
                    int installstatus = downlodInfo1.getInstallStatus();
                    // 检测到忽略升级，就不需要进行处理了
                    if (13 == installstatus) {
                        // Rows already ignored, the source row included, are neither counted nor
                        // chosen as the group's new first record.
                        continue;
                    }
                    // 如果不是第一条记录数，只需要修改升级总条数就可以了
                    if (!srcFirstRecord) {
                        // 如果是第一条记录数
                        if (downlodInfo1.isFirstRecord()
                                && initIntallStatus == initIntallStatus1) {
                            // The ignored row was not first, so the group's first record only
                            // loses one: with a count of 3 it becomes 2, and the loop goes on.
                            downlodInfo1.setMaxCount(downlodInfo1.getMaxCount() - 1);
                        }
                        continue;
                    }
                    // 如果安装状态一致就设置
                    if (initIntallStatus == initIntallStatus1) {
                        // 更新升级总条数
                        downlodInfo1.setMaxCount(srcMaxCount - 1);
                        // 设置当前记录，为第一条记录
                        downlodInfo1.setFirstRecord(true);
                        // The ignored row was first, so the next row of the group takes over: with
                        // a count of 3 it gets 2, is marked first, and the loop stops.
                        break;
                    }
                }
                // Counts may have changed on other rows, so the whole list is redrawn instead of
                // one row.
                notifyDataSetChanged();

            } else {
                // For any other status only this row's progress display is refreshed.
                view.changeProgress();
            }
        }
    }
}
