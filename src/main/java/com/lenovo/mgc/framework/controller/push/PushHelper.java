/*
 * Turns incoming push objects into PushModel updates of cached home-page message summaries, and
 * hands PushModel results to every registered listener. getInstance lazily builds one shared
 * instance and wires its HTTP client to the inner response listener, so the context and helpers
 * are set only on the first call. pushParser acts on resource-distribution pushes (type 3) and
 * personal-notification pushes (type 4) by merging newer values into the "resource" or
 * "mynotification" entry of the application cache, and returns null whenever nothing should
 * change. Responses for the system-notification URL store the first PHomeMessage and pass it to
 * send. Listeners sit in a static concurrent map keyed by name.
 */
package com.lenovo.mgc.framework.controller.push;

import android.os.Handler;
import android.os.Message;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.push.PushAnnouncement;
import com.lenovo.legc.protocolv4.push.PushMyNotification;
import com.lenovo.legc.protocolv4.push.PushObject;
import com.lenovo.legc.protocolv4.push.SimplePushObject;
import com.lenovo.legc.protocolv4.resource.PResourceDistribute;
import com.lenovo.legc.protocolv4.user.PFriendChange;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.legcdb.ResultListener;
import com.lenovo.mgc.ui.versionpublish.DownloadNumPreferences;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.GroupVersionFilterUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushHelper {
	public DefaultMgcAsyncHttpClient asyncHttpClient;
	public static PushHelper pushHelper;
	public MgcApplication context;
	/**
	 * Compared with equals against the URL of each response in MyResponseListener, so only
	 * responses for exactly this path are handled there.
	 */
	private String sysNotifyUrl = "/hunter/index/getSystemNotificationMsg";// 作为消息首页刷新数据的获取数据
	private DownloadNumPreferences downloadNumPreferences;
	/**
	 * Static, so registrations are shared by every PushHelper instance; a ConcurrentHashMap lets
	 * send iterate while other threads add or remove entries.
	 */
	private static Map<String, ClientPushListener> listeners = new ConcurrentHashMap<String, ClientPushListener>();
	private MainFactoryManager mainFactoryManager;

	/**
	 * Only the first call's context is used; every later call returns the existing instance and
	 * ignores its argument.
	 */
	public static PushHelper getInstance(MgcApplication context) {
		if (pushHelper == null) {
			pushHelper = new PushHelper();
			pushHelper.context = context;
			pushHelper.asyncHttpClient = new DefaultMgcAsyncHttpClient(pushHelper.context,
					pushHelper.new MyResponseListener());
			pushHelper.mainFactoryManager = MainFactoryManager.getInstance(context);
			pushHelper.downloadNumPreferences = new DownloadNumPreferences(pushHelper.context);
		}
		return pushHelper;
	}

	/**
	 * 对推送过来的消息解析
	 */
	public PushModel pushParser(PushObject pushObject) {
		// The type picks the branch; only types 3 and 4 can return a model, and every other type
		// ends with null.
		int type = pushObject.getType();
		IData data = pushObject;
		// The login id is turned into a string by concatenation; type 4 uses it as the key for the
		// per-user update in mainFactoryManager.
		String userId = MgcContextProxy.getLegcContext(context).getLoginUserId() + "";
		switch (type) {
		case 1:
		case 2:
			if (type == 2) {
				PushAnnouncement pushAnnouncement = (PushAnnouncement) data;
			}
			break;
		case 5:
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
				};

			};
			handler.sendEmptyMessage(0);
			break;
		case 3:
			// Type 3 needs a SimplePushObject whose body is a PResourceDistribute; anything else
			// is dropped with null.
			if (!(data instanceof SimplePushObject)) {// 不是资源更新信息
				return null;
			}
			SimplePushObject simplePushObject = (SimplePushObject) data;
			data = simplePushObject.getBody();
			if (!(data instanceof PResourceDistribute)) {// 不是maven资源
				return null;
			}
			PResourceDistribute pResourceDistribute = (PResourceDistribute) data;
			String packageName = pResourceDistribute.getPackageName();
			int versionCode = pResourceDistribute.getVersionCode();
			// The preferences keyed by package name may hold a serialized DownloadInfo; when its
			// version code equals the pushed one, the push is dropped. A deserialize failure is
			// swallowed and processing goes on.
			String downloadJson = downloadNumPreferences.get(packageName);
			if (StringUtils.isNotEmpty(downloadJson)) {
				try {
					DownloadInfo downloadInfo = (DownloadInfo) DataHelper.fromData(downloadJson);
					if (downloadInfo != null) {
						if (versionCode == downloadInfo.getVersionCode()) {
							return null;
						}
					}

				} catch (DataDeserializeException e) {

				}
			}
			// The single distribution is wrapped in a list because the filter takes a list; a null
			// result means there is no newer group version.
			List<PResourceDistribute> listResourceDistributes = new ArrayList<PResourceDistribute>();
			listResourceDistributes.add(pResourceDistribute);
			PHomeMessage pHomeMessageResult = GroupVersionFilterUtils.getNewGroupVersion(context,
					listResourceDistributes);
			if (pHomeMessageResult == null) {
				return null;
			}

			// The cached entry is changed in place, so the map returned here shows the new values
			// without being set again; a missing entry drops the push.
			Map<String, PHomeMessage> mapMessages = context.getResourceAndMyNotifyCache();
			PHomeMessage homeMessage = mapMessages.get("resource");
			if (homeMessage == null) {// 本地缓存资源
				return null;
			}
			// The push must be at least 1000 newer than the cache: with a cached lastTime of 5000,
			// a push at 5999 is dropped and one at 6000 is applied.
			if (pHomeMessageResult.getLastTime() < (homeMessage.getLastTime() + 1000)) {
				return null;
			}
			LogHelper.d("push->pHomeMessageResult.getLastTime():" + pHomeMessageResult.getLastTime());
			// Only the count, content and time are copied; any other fields of the cached entry
			// keep their old values.
			homeMessage.setMsgNum(pHomeMessageResult.getMsgNum());
			homeMessage.setLastContent(pHomeMessageResult.getLastContent());
			homeMessage.setLastTime(pHomeMessageResult.getLastTime());

			return new PushModel(0, homeMessage);
		case 4:
			// Any type 4 object that is not a PushMyNotification falls through to the break and
			// returns null.
			if (data instanceof PushMyNotification) {
				PushMyNotification myNotification = (PushMyNotification) data;
				Map<String, PHomeMessage> cachePhomeMessage = context.getResourceAndMyNotifyCache();
				PHomeMessage pHomeMessage = cachePhomeMessage.get("mynotification");
				if (pHomeMessage == null) {// 本地缓存的主页
					return null;
				}
				if (myNotification.getLastTime() < pHomeMessage.getLastTime() + 1000) {
					return null;
				}
				// The announcement count is reset to 0, the notification fields are copied, and
				// the entry is then written back to the cache and persisted for the user.
				pHomeMessage.setAnnouncementNum(0);
				pHomeMessage.setMsgNum(myNotification.getMsgNum());
				pHomeMessage.setLastContent(myNotification.getLastContent());

				pHomeMessage.setContentPre(myNotification.getContentPre());
				pHomeMessage.setLastTime(myNotification.getLastTime());

				context.setResourceAndMyNotifyCache(pHomeMessage);
				mainFactoryManager.update(userId, pHomeMessage);
				return new PushModel(0, pHomeMessage);
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * 判断是否有好友好友变更
	 */
	private void changeFriendsChange() {
		Map<String, String> map = new HashMap<String, String>();
		LegcDB.getInstance().findFriendsChangeAsync(map, new ResultListener<List<PFriendChange>>() {

			@Override
			public void onResultsSucceded(List<PFriendChange> model) {
			}

			@Override
			public void onResultsFail() {
			}
		}, context);
	}

	/**
	 * A non-static inner class, which is why getInstance builds it with pushHelper.new; failures
	 * and other URLs are ignored.
	 */
	private class MyResponseListener implements DefaultMgcAsyncHttpClient.ResponseListener {

		@Override
		public void onSuccess(int procotolId, PDataResponse responseData, String url,
				DefaultMgcAsyncHttpClient.RequestMode requestMode) {
			if (pushHelper.sysNotifyUrl.equals(url)) {// 是刷新系统通知
				List<IData> listIData = responseData.getData();
				// Only the first item of the response is used; an empty list leaves everything
				// unchanged.
				if (listIData.size() > 0) {
					IData data = listIData.get(0);
					if (data instanceof PHomeMessage) {
						PHomeMessage pHomeMessageResponse = (PHomeMessage) data;
						// 更新内存
						context.setMainPhomeMessaes(pHomeMessageResponse);
						PushModel pushModel = new PushModel(0, pHomeMessageResponse);
						if (listeners != null)
							send(pushModel);
					}
				}
			}
		}

		@Override
		public void onFailure(int procotolId, MgcException error, String url) {

		}
	}

	/**
	 * Calls each listener in turn on the caller's thread; the concurrent map's weakly consistent
	 * iteration lets a listener remove itself during the loop.
	 */
	public void send(PushModel pushModel) {
		if (listeners != null) {
			Collection<ClientPushListener> clientPushListeners = listeners.values();
			for (ClientPushListener clientPushListener : clientPushListeners) {
				clientPushListener.onReceiver(pushModel);
			}
		}
	}

	/**
	 * A key that is already present replaces the earlier listener.
	 */
	public synchronized void setListener(String className, ClientPushListener clientPushListener) {
		listeners.put(className, clientPushListener);
	}

	public void removeListener(String key) {
		listeners.remove(key);
	}

	public Map<String, ClientPushListener> getListeners() {
		return listeners;
	}

	public interface ClientPushListener {
		public void onReceiver(PushModel pushModel);
	}

}
