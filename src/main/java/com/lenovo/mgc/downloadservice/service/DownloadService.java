/*
 * Runs downloads as a started Android service, lets at most two ordinary downloads run at once and
 * queues the rest as rows in a content-provider table. Commands arrive as intents carrying a
 * record id, resource id, request status and package name; onStartCommand dispatches them, many
 * onto short-lived threads. Each running download is a DownloadThread kept in cacheCurrDh
 * (ordinary) or myLegcCurrDh (resource id 0), and it reports back through the inner listener,
 * which frees the slot, starts the next queued row, tracks finished downloads and broadcasts
 * status to clients. Notification work is posted to a Handler so it runs on the looper of the
 * thread that built the service. The download_status column drives restarts: rows with status 1
 * are resumed on create, and rows with status 4 wait in the queue.
 */
package com.lenovo.mgc.downloadservice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lenovo.mgc.downloadservice.BeanData;
import com.lenovo.mgc.downloadservice.DownloadBean;
import com.lenovo.mgc.downloadservice.DownloadManager;
import com.lenovo.mgc.downloadservice.DownloadStatusCallBackListener;
import com.lenovo.mgc.downloadservice.DownloadThread;
import com.lenovo.mgc.downloadservice.autoinstall.SilentInstaller;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.SettingPreferences;
import com.lenovo.mgc.utils.SignatureUtil;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovonc.mgc.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * onBind returns null, so clients reach this service only through startService intents, and they
 * learn results only from the broadcasts it sends.
 */
public class DownloadService extends Service {

	/**
	 * Intent action for the activity opened from the progress and finished-download notifications.
	 */
	private static final String NOTIFICATION_DOWNLOAD_ACTIVITY = "com.sqnc.mgc.ui.mgcdownload.action";
	/**
	 * 111, 112, 113 and 115 serve both as NotificationManager ids and as Handler message codes;
	 * 116 is only a message code, and it shows a toast.
	 */
	private final static int START_DOWNLOAD_NOTIFY_ID = 111;
	private final static int DOWNLOAD_FINISH_ID = 112;
	private final static int AUTO_INSTALL_SUCCESS_ID = 113;
	private final static int MY_DOWNLOAD_ID = 115;
	private final static int IS_WIFI_DOWNLOAD = 116;
	/**
	 * Caps only cacheCurrDh; downloads in myLegcCurrDh are not counted against it.
	 */
	private static final int MAX_DOWNLOAD_COUNT = 2;// 下载个数限制

	private Context mContext = this;
	private NotificationManager notificationManager;
	private Notification downloadNotification;
	private Notification autoinstallSuccessNotification;
	private Notification myInstallNotification;
	private Notification installNotification;

	private SettingPreferences settingPreferences;

	/**
	 * One listener instance is handed to every DownloadThread, so all status callbacks funnel
	 * through the same code.
	 */
	private DownloadStatusCallBackListener mCallBackListener = new MyDownloadStatusCallBackListener();

	/**
	 * Ordinary running downloads keyed by record id; its size is the slot count compared with
	 * MAX_DOWNLOAD_COUNT and the number shown in the progress notification. It is a concurrent map
	 * because command threads, download callbacks and the handler all touch it.
	 */
	private final Map<Long, DownloadThread> cacheCurrDh = new ConcurrentHashMap<Long, DownloadThread>();

	/**
	 * Downloads started with resource id 0; they get the custom progress notification and are
	 * installed directly when finished.
	 */
	private final Map<Long, DownloadThread> myLegcCurrDh = new ConcurrentHashMap<Long, DownloadThread>();

	/**
	 * Downloads reported finished (status 6 or 3) that await install; its size is the count in the
	 * finished notification, and entries leave it on install success, install error or stop.
	 */
	private final Map<Long, BeanData> currDownLoadFinishData = new ConcurrentHashMap<Long, BeanData>();

	@Override
	public void onCreate() {
		super.onCreate();
		settingPreferences = new SettingPreferences(mContext);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotification = new Notification();
		installNotification = new Notification();

		autoinstallSuccessNotification = new Notification();

		if (cacheCurrDh.size() > 0) {
			Iterator<Entry<Long, DownloadThread>> it = cacheCurrDh.entrySet().iterator();
			Entry<Long, DownloadThread> entry;
			DownloadThread downloadThread;
			while (it.hasNext()) {
				entry = it.next();
				downloadThread = entry.getValue();
				downloadThread.cancelDownload();
			}
		}
		// The maps are emptied before resuming so the rows restarted below are the only running
		// downloads.
		cacheCurrDh.clear();
		currDownLoadFinishData.clear();
		myLegcCurrDh.clear();
		// 删除状态为4、5、6的下载记录
		deleteAllWaitAndAutoInstallDownload();
		Cursor cursor = null;
		// 启动下载任务
		try {
			ContentResolver resolver = mContext.getContentResolver();
			String selection = "download_status=?";
			String[] args = { "1" };
			// Every row still marked 1 is resumed, and this loop does not check
			// MAX_DOWNLOAD_COUNT. Each id gets a placeholder DownloadThread first because
			// startThread looks the thread up in cacheCurrDh and starts nothing if it is missing.
			cursor = resolver.query(DownloadManager.CONTENT_URI, null, selection, args, null);
			long pId;
			while (cursor != null && cursor.moveToNext()) {
				pId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				cacheCurrDh.put(pId, new DownloadThread());
				startThread(pId, false);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}

	/**
	 * Called from both onCreate and onDestroy, so queued rows (status 4) and the other removed
	 * statuses do not outlive the service; status 1 rows are kept for resumption.
	 */
	private void deleteAllWaitAndAutoInstallDownload() {
		ContentResolver resolver = mContext.getContentResolver();
		String where = "download_status in (?,?,?) ";
		String[] selectionArgs = new String[] { "4", "6", "5" };
		int deleteCount = resolver.delete(DownloadManager.CONTENT_URI, where, selectionArgs);
		LogHelper.d("deleteAllWaitDownload->deleteCount:" + deleteCount);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Missing extras default to -1, and a status of -1 makes the whole command a no-op.
			final long id = intent.getLongExtra("com.sqnc.mgc.intent.recordData_id", -1);
			final long resourceId = intent.getLongExtra("com.sqnc.mgc.intent.recordData_rid", -1);
			final long idtemp = id;
			final long resourceIdTemp = resourceId;
			int status = intent.getIntExtra("com.sqnc.mgc.intent.requeststatus", -1);
			final String packageName = intent.getStringExtra("com.sqnc.mgc.intent.packagename");

			if (status != -1) {
				// Statuses 5, 4, 7, 2, 3 and 6 do their provider and synchronized work on a new
				// thread; 1, 8 and 9 run on the calling thread.
				if (status == 5) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							installError(resourceIdTemp);
						}
					}).start();

				} else if (status == 4) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Status 4 pauses the download through stopDownload, while status 7
							// below cancels it through cancelDownload.
							stopOrPaused(idtemp, resourceIdTemp, true);
						}
					}).start();

				} else if (status == 7) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							stopOrPaused(idtemp, resourceIdTemp, false);
						}
					}).start();

				} else if (status == 2) {
					if (StringUtils.isNotBlank(packageName)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								LogHelper.d("REQUEST_STATUS_INSTALL_SUCCESS");
								installSuccess(packageName);
							}
						}).start();
					}
				} else if (status == 3) {
					if (StringUtils.isNotBlank(packageName)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								LogHelper.d("REQUEST_STATUS_APP_REMOVE");
								ContentResolver resolver = mContext.getContentResolver();
								String cpn = "package_name";
								String cstatus = "download_status";
								// Deletes only rows with status 5 for that package, then
								// broadcasts status 12 for the resource id.
								int delete = resolver.delete(DownloadManager.CONTENT_URI,
										cpn + "=? and " + cstatus + "=? ",
										new String[] { packageName, "5" });
								LogHelper.d("REQUEST_STATUS_APP_REMOVE,deletecount:" + delete);
								sendDownloadBroadcast(resourceIdTemp, 12, "");
							}
						}).start();
					}
				} else if (status == 6) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Fills free slots one pick at a time: with no downloads running, the
							// first pick makes the size 1 and the second makes it 2, which ends
							// the loop. If a pick adds nothing, because the queue is empty or the
							// picked row failed and was deleted, the size does not grow and the
							// loop breaks instead of spinning.
							while (cacheCurrDh.size() < MAX_DOWNLOAD_COUNT) {
								int before = cacheCurrDh.size();
								startDownloadThreadByQueue();
								// 队列中没有可启动的任务时结束
								if (cacheCurrDh.size() <= before) {
									break;
								}
							}
						}
					}).start();
				} else if (status == 1) {

					// Resource id 0 goes to myLegcCurrDh and bypasses the slot limit.
					if (resourceId == 0 && cacheCurrDh.get(id) == null) {
						// 客户端自升级
						myLegcCurrDh.put(id, new DownloadThread());
						startThread(id, true);

					} else if (cacheCurrDh.size() < MAX_DOWNLOAD_COUNT && cacheCurrDh.get(id) == null) {

						cacheCurrDh.put(id, new DownloadThread());
						startThread(id, false);

					} else if (cacheCurrDh.size() >= MAX_DOWNLOAD_COUNT) {

						// With all slots taken the row is marked 4, which is the status
						// startDownloadThreadByQueue later selects. Only the broadcast in the
						// listener reacts to status 4, so clients are told the download is
						// waiting.
						ContentResolver resolver = mContext.getContentResolver();
						Uri uri = DownloadManager.getIdUri(id);
						ContentValues values = new ContentValues();
						values.put("download_status", 4);
						resolver.update(uri, values, null, null);

						BeanData beanData = new BeanData();
						beanData.id = id;
						beanData.resourceId = resourceId;
						beanData.status = 4;
						mCallBackListener.onDownloadExeStatus(beanData);
					}

				} else if (status == 8) {
					clearDownloadRecord();
				} else if (status == 9) {
					// Status 9 installs the file at the given path only if it exists.
					String installFilePath = intent.getStringExtra("com.sqnc.mgc.intent.myinstallfile");
					File file = new File(installFilePath);
					boolean isinstall = true;
					if (!file.exists()) {
						isinstall = false;
					}

					if (isinstall) {
						DownloadUtils.installApp(mContext, file);
					}
				}
			}
		}
		// If the process is killed, the system restarts the service and delivers the last intent
		// again, so that command runs a second time.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 清理下载记录
	 */
	public void clearDownloadRecord() {
		// Cancels the ordinary downloads, empties both tracking maps, removes the four
		// notifications, deletes every provider row and closes idle HTTP connections.
		if (cacheCurrDh.size() > 0) {
			Iterator<Entry<Long, DownloadThread>> it = cacheCurrDh.entrySet().iterator();
			Entry<Long, DownloadThread> entry;
			DownloadThread downloadThread;
			while (it.hasNext()) {
				entry = it.next();
				downloadThread = entry.getValue();
				downloadThread.cancelDownload();
			}
		}
		cacheCurrDh.clear();
		currDownLoadFinishData.clear();
		notificationManager.cancel(START_DOWNLOAD_NOTIFY_ID);
		notificationManager.cancel(DOWNLOAD_FINISH_ID);
		notificationManager.cancel(AUTO_INSTALL_SUCCESS_ID);
		notificationManager.cancel(MY_DOWNLOAD_ID);
		ContentResolver resolver = mContext.getContentResolver();
		int delCount = resolver.delete(DownloadManager.CONTENT_URI, null, null);
		LogHelper.d("delCount:" + delCount);
		DownloadThread.closeIdleHttpClient();
	}

	@Override
	public void onDestroy() {
		LogHelper.d("service onDestroy");
		super.onDestroy();

		// Unlike clearDownloadRecord, only rows with status 4, 5 or 6 are deleted, so rows left at
		// status 1 are resumed by the next onCreate.
		if (cacheCurrDh.size() > 0) {
			Iterator<Entry<Long, DownloadThread>> it = cacheCurrDh.entrySet().iterator();
			Entry<Long, DownloadThread> entry;
			DownloadThread downloadThread;
			while (it.hasNext()) {
				entry = it.next();
				downloadThread = entry.getValue();
				downloadThread.cancelDownload();
			}
		}
		cacheCurrDh.clear();
		currDownLoadFinishData.clear();
		notificationManager.cancel(START_DOWNLOAD_NOTIFY_ID);
		notificationManager.cancel(DOWNLOAD_FINISH_ID);
		notificationManager.cancel(AUTO_INSTALL_SUCCESS_ID);
		notificationManager.cancel(MY_DOWNLOAD_ID);
		deleteAllWaitAndAutoInstallDownload();
	}

	/**
	 * Synchronized on the service like startDownloadThreadByQueue, so a slot cannot be freed in
	 * the middle of a queue pick.
	 */
	private synchronized void removeCacheCurrDh(long id) {
		LogHelper.d("removeCacheCurrDh");
		if (cacheCurrDh.get(id) != null) {
			cacheCurrDh.remove(id);
		}
	}

	/** The notification with its title, text and intent, as Notification.Builder makes it. */
	private Notification withEventInfo(Notification notification, CharSequence title, CharSequence text,
			PendingIntent intent) {
		// Carries over only icon, ticker, time, defaults and the auto-cancel bit from the legacy
		// fields; other flags are dropped, and the caller stores the returned object in place of
		// the old one.
		return new Notification.Builder(mContext).setSmallIcon(notification.icon).setTicker(notification.tickerText)
				.setWhen(notification.when).setDefaults(notification.defaults)
				.setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}

	private void downloadNotify() {
		int size = cacheCurrDh.size();

		// With no running downloads the progress notification is removed rather than showing zero.
		if (size <= 0) {
			notificationManager.cancel(START_DOWNLOAD_NOTIFY_ID);
		} else {
			String tickerText = getString(R.string.download_notification_ticket, size);
			SpannableString ss = new SpannableString(tickerText);
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tickerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			downloadNotification.tickerText = ss;

			downloadNotification.icon = R.drawable.icon_down_logo_top;
			downloadNotification.when = System.currentTimeMillis();
			downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent(NOTIFICATION_DOWNLOAD_ACTIVITY);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras on every update.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			String title = getString(R.string.download_notification_title);
			String contentText = getString(R.string.download_notification_content, size);
			downloadNotification = withEventInfo(downloadNotification, title, contentText, contentIntent);
			if (notificationManager == null) {
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			}
			notificationManager.notify(START_DOWNLOAD_NOTIFY_ID, downloadNotification);

		}
	}

	private void waitInstallNotifity(String soundFlag) {
		// The count comes from currDownLoadFinishData, so removals from that map followed by a
		// handler message shrink the count or remove the notification.
		int size = currDownLoadFinishData.size();

		if (size <= 0) {
			notificationManager.cancel(DOWNLOAD_FINISH_ID);
		} else {
			String tickerText = getString(R.string.download_notification_finish_ticket, size);
			SpannableString spannableString = new SpannableString(tickerText);
			spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tickerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			installNotification.tickerText = spannableString;

			installNotification.icon = R.drawable.icon_down_logo_finish;
			installNotification.when = System.currentTimeMillis();

			// Only the listener's finish branches pass "1"; refreshes after an install or an error
			// pass nothing and stay silent.
			if ("1".equals(soundFlag)) {
				installNotification.defaults = Notification.DEFAULT_SOUND;
			} else {
				installNotification.defaults = 0;
			}

			installNotification.flags = Notification.FLAG_AUTO_CANCEL;
			try {
				Intent intent = new Intent(NOTIFICATION_DOWNLOAD_ACTIVITY);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				String title = getString(R.string.download_notification_finish_title);
				String contentText = getString(R.string.download_notification_finish_content, size);
				installNotification = withEventInfo(installNotification, title, contentText, contentIntent);
				notificationManager.notify(DOWNLOAD_FINISH_ID, installNotification);
			} catch (Exception e) {
			}

		}
	}

	private void legcUpgradeStatusNotify(BeanData data) {
		// Does nothing until legcUpgradeNotify has created the custom notification.
		if (myInstallNotification != null) {
			// Status 1 is set by the listener on the copy it makes when a resource-id-0 download
			// reports 3; it removes the progress notification, drops the thread and starts the
			// installer.
			if (data.status == 1) {
				try {
					notificationManager.cancel(MY_DOWNLOAD_ID);
					if (myLegcCurrDh.get(data.id) != null) {
						myLegcCurrDh.remove(data.id);
					}
					File file = new File(data.filePathAndName);
					DownloadUtils.installApp(mContext, file);
				} catch (Exception e) {
					LogHelper.e("error:", e);
					e.printStackTrace();
				}

			} else {
				if (myLegcCurrDh.get(data.id) != null) {

					long total = myLegcCurrDh.get(data.id).getDownloadBean().getTotalBytes();
					// Multiplies before dividing to keep integer precision: 2,500 of 10,000 bytes
					// gives 250,000 / 10,000 = 25, shown as "25%".
					int progress = (int) ((data.downloadLen * 100) / total);

					myInstallNotification.contentView.setTextViewText(R.id.content_view_text1, progress + "%");
					myInstallNotification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
					notificationManager.notify(MY_DOWNLOAD_ID, myInstallNotification);
				}
			}
		}
	}

	private void legcUpgradeNotify() {
		// A new notification is built for each resource-id-0 start; its RemoteViews layout holds
		// the text and progress bar that legcUpgradeStatusNotify updates.
		myInstallNotification = new Notification();
		myInstallNotification.icon = R.drawable.icon_down_logo_top;

		myInstallNotification.when = System.currentTimeMillis();
		String ticker = this.getString(R.string.legcUpgrade_notification_ticket);
		myInstallNotification.tickerText = ticker;

		myInstallNotification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.mgc_download_upgrade_notify);

		myInstallNotification.contentView = contentView;
		notificationManager.notify(MY_DOWNLOAD_ID, myInstallNotification);
	}

	private void autoinstallSuccessNotifity(BeanData beanData) {
		// Runs on the handler's thread and first calls installSuccess to broadcast, drop the
		// finished record and delete its row, even when no notification ends up being shown.
		installSuccess(beanData.packageName);
		String tickerText = getString(R.string.download_notification_install_success_content, beanData.appName);
		SpannableString spannableString = new SpannableString(tickerText);
		spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tickerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		autoinstallSuccessNotification.tickerText = spannableString;

		autoinstallSuccessNotification.icon = R.drawable.icon_down_logo_finish;
		autoinstallSuccessNotification.when = System.currentTimeMillis();
		autoinstallSuccessNotification.flags = Notification.FLAG_AUTO_CANCEL;

		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(beanData.packageName);
		// Packages without a launcher intent get no success notification.
		if (intent == null) {
			LogHelper.d("autoinstallSuccessNotifity->intent is null");
			return;

		} else {
			PendingIntent contentIntent;
			try {
				int iFlags = 0;
				iFlags |= PendingIntent.FLAG_UPDATE_CURRENT;
				contentIntent = PendingIntent.getActivity(mContext, 0, intent, iFlags);
			} catch (Exception e) {
				LogHelper.e("autoinstallSuccessNotifity->error:", e);
				return;
			}
			String contentText = getString(R.string.download_notification_install_success_content, beanData.appName);
			// The ticker text is also used as the title, so both say the same thing.
			autoinstallSuccessNotification = withEventInfo(autoinstallSuccessNotification, tickerText, contentText, contentIntent);
			notificationManager.notify(AUTO_INSTALL_SUCCESS_ID, autoinstallSuccessNotification);
		}
	}

	/**
	 * 从队列中取出下载文件
	 */
	private synchronized void startDownloadThreadByQueue() {
		// Protects the slot limit; callers may call this freely after any slot might have opened.
		if (cacheCurrDh.size() >= MAX_DOWNLOAD_COUNT) {
			return;
		}
		Uri uri = DownloadManager.CONTENT_URI;
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, "download_status=?",
					new String[] { "4" }, null);
			if (cursor == null) {
				return;
			}
			// DownloadUtils.getDownloadBean builds the bean from the status-4 cursor; a null
			// result means nothing is started.
			DownloadBean downloadBean = DownloadUtils.getDownloadBean(cursor);
			if (downloadBean == null) {
				return;
			}
			if (cacheCurrDh.get(downloadBean.getId()) == null) {
				DownloadThread downloadThread = new DownloadThread();
				downloadThread.init(mContext, downloadBean, mCallBackListener, settingPreferences);
				cacheCurrDh.put(downloadBean.getId(), downloadThread);
				// startDownloadThread's failure paths delete the picked row and call back here.
				// Java monitors are reentrant, so the recursion does not deadlock, and each level
				// sees one fewer queued row.
				startDownloadThread(downloadThread, false);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	private void startThread(Long id, boolean legcUpgrade) {
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			Uri uri = DownloadManager.getIdUri(id);
			cursor = resolver.query(uri, null, null, null, null);
			// The row is read by id; if it is gone, the slot is released and the next queued row
			// gets the chance.
			DownloadBean downloadBean = DownloadUtils.getDownloadBean(cursor);
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (downloadBean == null) {
				removeCacheCurrDh(id);
				startDownloadThreadByQueue();
				LogHelper.d("downloadBean:removeCacheCurrDh");
				return;
			}
			DownloadThread downloadThread;
			// 客户端自升级
			if (legcUpgrade) {
				// 通知栏提示
				legcUpgradeNotify();
				downloadThread = myLegcCurrDh.get(id);
			} else {
				downloadThread = cacheCurrDh.get(id);
			}

			// The caller must already have put a placeholder thread in the matching map; otherwise
			// this does nothing.
			if (downloadThread != null) {
				downloadThread.init(mContext, downloadBean, mCallBackListener, settingPreferences);
				startDownloadThread(downloadThread, legcUpgrade);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	private void startDownloadThread(DownloadThread dThread, boolean legcUpgrade) {
		DownloadBean downloadBean = dThread.getDownloadBean();
		long id = downloadBean.getId();
		String localFilePath = downloadBean.getLocalFilePath();
		LogHelper.d("localFilePath:" + localFilePath);
		// With no local path, the slot is freed, the row is deleted and status 9 is reported. The
		// listener's status-9 branch also refills the queue, and the size guard keeps the extra
		// pick below from going over the limit.
		if (StringUtils.isBlank(localFilePath)) {
			removeCacheCurrDh(id);
			ContentResolver resolver = mContext.getContentResolver();
			resolver.delete(DownloadManager.getIdUri(id), null, null);

			BeanData beanData = new BeanData();
			beanData.id = id;
			beanData.resourceId = Long.parseLong(downloadBean.getResourceId());

			beanData.status = 9;
			beanData.filePathAndName = "";
			mCallBackListener.onDownloadExeStatus(beanData);
			// 启动下载队列中下一任务
			startDownloadThreadByQueue();
		} else {
			String localFileName = downloadBean.getLocalFileName();
			File filePathAndName = new File(localFilePath, localFileName);

			LogHelper.d("localFileName:" + localFileName);
			// A partial download whose file has been deleted restarts from byte 0 instead of
			// resuming into a missing file.
			if (!filePathAndName.exists() && downloadBean.getDownloadLength() > 0) {
				// 文件被删除， 重新下载
				downloadBean.setDownloadLength(0L);
			}
			try {
				// Mode "rw" creates the file if needed, and setLength sizes it to the full total
				// before writing. An I/O failure takes the same cleanup path as a missing local
				// path.
				RandomAccessFile randOut = new RandomAccessFile(filePathAndName, "rw");
				try {
					randOut.setLength(downloadBean.getTotalBytes());
				} finally {
					randOut.close();
				}
			} catch (Exception e) {
				LogHelper.e("error:", e);
				removeCacheCurrDh(id);
				ContentResolver resolver = mContext.getContentResolver();
				resolver.delete(DownloadManager.getIdUri(id), null, null);

				BeanData beanData = new BeanData();
				beanData.id = id;
				beanData.resourceId = Long.parseLong(downloadBean.getResourceId());
				beanData.status = 9;
				beanData.filePathAndName = "";

				mCallBackListener.onDownloadExeStatus(beanData);
				// 启动下载队列中下一任务
				startDownloadThreadByQueue();
				return;
			}

			ContentResolver resolver = mContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("file_name", downloadBean.getFileName());
			values.put("local_file_path", downloadBean.getFilePath());
			// Marking the row 1 is what lets onCreate resume the download after a restart.
			values.put("download_status", 1);
			values.put("download_length", downloadBean.getDownloadLength());
			resolver.update(DownloadManager.getIdUri(id), values, null, null);

			dThread.setDownloadBean(downloadBean);
			if (!legcUpgrade) {
				// Only ordinary downloads update the running-count notification; resource-id-0
				// downloads have their own.
				handler.sendMessage(handler.obtainMessage(START_DOWNLOAD_NOTIFY_ID));
			}
			dThread.start();
		}
	}

	/**
	 * 自动安装包的中转
	 */
	private void autoInstall(BeanData beanData) {
		// Result handling: 0 posts the success notification after a 100 ms pause; 1 and 4 drop the
		// record through installError and broadcast 8; -1 and any other value mark the row 3 and
		// broadcast 3, which getBeanDataByFininshData later matches when the package appears
		// installed.
		int installResult = SilentInstaller.install(mContext, beanData.filePathAndName, false);
		switch (installResult) {
		case -1:
			updateStatus(beanData.id, 3);
			sendDownloadBroadcast(beanData.resourceId, 3, beanData.filePathAndName);
			break;
		case 0:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

			}
			handler.sendMessage(handler.obtainMessage(AUTO_INSTALL_SUCCESS_ID, beanData));
			break;
		case 1:
		case 4:
			installError(beanData);
			sendDownloadBroadcast(beanData.resourceId, 8, beanData.filePathAndName);
			break;
		default:
			updateStatus(beanData.id, 3);
			sendDownloadBroadcast(beanData.resourceId, 3, beanData.filePathAndName);
			break;
		}
	}

	private void updateStatus(long id, int status) {
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("download_status", status);
		resolver.update(DownloadManager.getIdUri(id), values, null, null);
	}

	private synchronized void stopOrPaused(long id, long resourceId, boolean ispaused) {
		DownloadThread downloadThread = cacheCurrDh.get(id);

		// Removed up front so a stopped download no longer counts in the finished notification.
		currDownLoadFinishData.remove(id);

		// When no thread is running for the id, the row is deleted and status 7 is reported at
		// once; the listener's status-7 branch frees the slot and refills the queue.
		if (downloadThread == null) {
			BeanData beanData = new BeanData();
			beanData.id = id;
			beanData.resourceId = resourceId;
			beanData.filePathAndName = "";
			beanData.status = 7;
			ContentResolver resolver = mContext.getContentResolver();
			resolver.delete(DownloadManager.getIdUri(id), null, null);
			mCallBackListener.onDownloadExeStatus(beanData);
		} else {
			if (ispaused) {
				downloadThread.stopDownload();
			} else {
				downloadThread.cancelDownload();
			}
			// 下载个数限制 有一个下载线程停止后下载下一个任务
			startDownloadThreadByQueue();
		}
	}

	private synchronized void installSuccess(final String packageName) {
		ContentResolver resolver = mContext.getContentResolver();
		LogHelper.d("installSuccess packageName:" + packageName);
		// Called both from the install-success command and from the auto-install success path, so
		// a record may already be gone when the second arrives.
		BeanData beanData = getBeanDataByFininshData(packageName);
		if (beanData != null) {
			sendDownloadBroadcast(beanData.resourceId, 5, beanData.filePathAndName);
			if (currDownLoadFinishData.get(beanData.id) != null) {
				currDownLoadFinishData.remove(beanData.id);
				handler.sendMessage(handler.obtainMessage(DOWNLOAD_FINISH_ID));
			}
			Uri uri = DownloadManager.getIdUri(beanData.id);
			int installDel = resolver.delete(uri, null, null);
			LogHelper.d("installDel:" + installDel);
			try {
				// The installer file is deleted only when the preference is on; failures here are
				// ignored so the record cleanup above still stands.
				boolean delPackage = settingPreferences.getValue(SettingPreferences.DEL_APP_PACKAGE_KEY);
				if (delPackage) {
					boolean delInstallFile = new File(beanData.filePathAndName).delete();
					LogHelper.d("delInstallFile:" + delInstallFile);
				}
			} catch (Exception e) {

			}
		}
	}

	private synchronized BeanData getBeanDataByFininshData(String packageName) {
		BeanData bData = null;
		// Searches finished downloads in memory first; the first one with a matching package name
		// wins.
		for (BeanData co : currDownLoadFinishData.values()) {
			if (co.packageName.equals(packageName)) {
				bData = co;
				break;
			}
		}
		if (bData == null) {
			int versionCode;
			try {
				// Falls back to the installed version: if the package reports version 42, only a
				// status-3 row with that package and version_code "42" matches; a package that is
				// not installed returns null.
				PackageInfo packageInfo = SignatureUtil.getPackageInfo(mContext, packageName);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				return bData;
			}
			LogHelper.d("service,versionCode:->" + versionCode);

			ContentResolver resolver = mContext.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(
						DownloadManager.CONTENT_URI,
						null,
						"download_status=? and package_name=? and version_code=? ",
						new String[] { "3", packageName + "", versionCode + "" }, null);
				if (cursor != null && cursor.moveToFirst()) {
					bData = new BeanData();
					DownloadBean db = DownloadUtils.getDownloadBean(cursor);
					bData.id = db.getId();
					bData.resourceId = Long.parseLong(db.getResourceId() == null ? "0" : db.getResourceId());
					// The path is rebuilt from the row's file path and name because the in-memory
					// path is not available here.
					bData.filePathAndName = db.getFilePath() + File.separator + db.getFileName();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return bData;
	}

	private synchronized void installError(long resourceId) {
		BeanData bData = null;
		// Looks up the record by resource id in memory, then in the provider with any status; the
		// path is left empty because only the id is used afterwards.
		for (BeanData co : currDownLoadFinishData.values()) {
			if (co.resourceId == resourceId) {
				bData = co;
				break;
			}
		}
		if (bData == null) {
			ContentResolver resolver = mContext.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(DownloadManager.CONTENT_URI, null, "resource_id=?", new String[] { resourceId + "" },
						null);
				if (cursor != null && cursor.moveToFirst()) {
					bData = new BeanData();
					DownloadBean db = DownloadUtils.getDownloadBean(cursor);
					bData.id = db.getId();
					bData.resourceId = Long.parseLong(db.getResourceId() == null ? "0" : db.getResourceId());
					bData.filePathAndName = "";
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		if (bData != null) {
			installError(bData);
		}
	}

	private synchronized void installError(BeanData beanData) {
		// Removing the record also refreshes the finished notification so its count drops.
		if (currDownLoadFinishData.get(beanData.id) != null) {
			currDownLoadFinishData.remove(beanData.id);
			handler.sendMessage(handler.obtainMessage(DOWNLOAD_FINISH_ID));
		}
		if (beanData != null) {
			ContentResolver resolver = mContext.getContentResolver();
			Uri uri = DownloadManager.getIdUri(beanData.id);
			resolver.delete(uri, null, null);
		}
	}

	/**
	 * Sends the broadcast that clients listen for, carrying the status, file path and resource id.
	 */
	private void sendDownloadBroadcast(long resourceId, int status, String localFilePath) {

		Intent intent = new Intent();
		intent.setAction("com.sqnc.mgc.download.intent.action.clientBroadcast");
		intent.putExtra("com.sqnc.mgc.download.status.intent.extra", status);
		intent.putExtra("com.sqnc.mgc.intent.fileSavePath", localFilePath);
		intent.putExtra("com.sqnc.mgc.download.refId.intent.extra", resourceId);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Copies each field, so the listener can change status and length on the copy without touching
	 * the object it received.
	 */
	private BeanData copyBeanData(BeanData beanData) {
		BeanData data = new BeanData();
		data.id = beanData.id;
		data.appName = beanData.appName;
		data.downloadLen = beanData.downloadLen;
		data.filePathAndName = beanData.filePathAndName;
		data.packageName = beanData.packageName;
		data.resourceId = beanData.resourceId;
		data.status = beanData.status;
		data.versionCode = beanData.versionCode;
		data.versionName = beanData.versionName;
		return data;
	}

	private final class MyDownloadStatusCallBackListener implements DownloadStatusCallBackListener {
		@Override
		public synchronized void onDownloadSize(long id, long resourceId, long downloadsize) {

			if (resourceId == 0) {
				BeanData data = new BeanData();
				data.id = id;
				data.resourceId = resourceId;
				data.downloadLen = downloadsize;
				data.status = 0;

				Message message = handler.obtainMessage(MY_DOWNLOAD_ID, data);
				handler.sendMessage(message);

			} else {
				Intent intent = new Intent();
				intent.setAction("com.sqnc.mgc.download.intent.action.clientBroadcast");
				intent.putExtra("com.sqnc.mgc.download.status.intent.extra", 1);
				intent.putExtra("com.sqnc.mgc.download.downloadSize.intent.extra", downloadsize);
				intent.putExtra("com.sqnc.mgc.download.refId.intent.extra", resourceId);
				mContext.sendBroadcast(intent);
			}

		}

		@Override
		public void onDownloadExeStatus(final BeanData data) {

			// Every status is broadcast first, including ones no branch below handles, such as 4.
			sendDownloadBroadcast(data.resourceId, data.status, data.filePathAndName);
			if (data.status == 6) {
				// The slot is freed before the queue pick so the size guard sees room; the
				// finished record is then stored and the sound flag "1" passed, and the install
				// runs on its own thread because SilentInstaller blocks.
				removeCacheCurrDh(data.id);
				handler.sendMessage(handler.obtainMessage(START_DOWNLOAD_NOTIFY_ID));
				startDownloadThreadByQueue();

				currDownLoadFinishData.put(data.id, data);
				handler.sendMessage(handler.obtainMessage(DOWNLOAD_FINISH_ID, "1"));
				// 自动安装
				new Thread(new Runnable() {
					@Override
					public void run() {
						autoInstall(data);
					}
				}).start();

			} else if (data.status == 3) {

				// For resource id 0, status 1 on a copy tells legcUpgradeStatusNotify to install;
				// otherwise it is handled like status 6 except that no auto-install is started.
				if (data.resourceId == 0) {
					BeanData beanData = copyBeanData(data);
					beanData.downloadLen = 0L;
					beanData.status = 1;
					legcUpgradeStatusNotify(beanData);
				} else {
					removeCacheCurrDh(data.id);
					handler.sendMessage(handler.obtainMessage(START_DOWNLOAD_NOTIFY_ID));
					startDownloadThreadByQueue();
					currDownLoadFinishData.put(data.id, data);
					handler.sendMessage(handler.obtainMessage(DOWNLOAD_FINISH_ID, "1"));
				}

			} else if (data.status == 9) {
				// 请求错误
				removeCacheCurrDh(data.id);
				handler.sendMessage(handler.obtainMessage(START_DOWNLOAD_NOTIFY_ID));
				startDownloadThreadByQueue();
			} else if (data.status == 10) {
				removeCacheCurrDh(data.id);
				handler.sendMessage(handler.obtainMessage(START_DOWNLOAD_NOTIFY_ID));
				startDownloadThreadByQueue();
			} else if (data.status == 2) {
				removeCacheCurrDh(data.id);
				handler.sendMessage(handler.obtainMessage(START_DOWNLOAD_NOTIFY_ID));
				startDownloadThreadByQueue();
			} else if (data.status == 13) {
				// Status 13 frees the slot and shows a toast, but neither refreshes the progress
				// notification nor starts a queued download.
				removeCacheCurrDh(data.id);
				handler.sendMessage(handler.obtainMessage(IS_WIFI_DOWNLOAD));
			} else if (data.status == 7) {
				removeCacheCurrDh(data.id);
				handler.sendMessage(handler.obtainMessage(START_DOWNLOAD_NOTIFY_ID));
				startDownloadThreadByQueue();
				// The file at the reported path is deleted if it exists.
				File file = new File(data.filePathAndName);
				if (file.exists()) {
					file.delete();
				}
			}

		}
	}

	/**
	 * Created when the service is constructed, so its messages run on that thread's looper; every
	 * notification change in this class is posted here by message code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int key = msg.what;
			String flag = "0";
			Object msgObj = msg.obj;
			switch (key) {
			case START_DOWNLOAD_NOTIFY_ID:

				downloadNotify();
				break;
			case DOWNLOAD_FINISH_ID:
				// Defaults to "0" so only messages that carry "1" play a sound.
				flag = "0";
				if (msgObj != null) {
					flag = msgObj.toString();
				}
				waitInstallNotifity(flag);
				break;
			case AUTO_INSTALL_SUCCESS_ID:
				BeanData b = (BeanData) msgObj;
				autoinstallSuccessNotifity(b);
				break;
			case MY_DOWNLOAD_ID:
				BeanData msgs = (BeanData) msgObj;
				legcUpgradeStatusNotify(msgs);
				break;
			case IS_WIFI_DOWNLOAD:
				try {
					Toast.makeText(mContext, R.string.wifi_download_title, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				break;

			}
		}
	};

}
