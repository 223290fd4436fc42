/*
 * Static helpers that link DownloadInfo list models with the download records stored behind
 * DownloadManager.CONTENT_URI and with DownloadService. The start, resume, stop and cancel methods
 * insert or look up a record row, then start DownloadService with an intent carrying the row id,
 * resource id, a request-status code and the package name. In the other direction, getDownloadBean
 * copies the first matching row into a DownloadBean, and setDownLoadInfoStatus turns that bean's
 * download status into an install status on the DownloadInfo. The rest wraps PackageManager
 * queries and system intents for installing, opening and inspecting apps. Two static fields hold
 * process-wide state: a first-wins package-to-rid map and a latched network flag used by
 * checkWifi.
 */
package com.lenovo.mgc.ui.versionpublish;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.downloadservice.DownloadBean;
import com.lenovo.mgc.downloadservice.DownloadManager;
import com.lenovo.mgc.downloadservice.service.DownloadService;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;
import com.lenovo.mgc.utils.AndroidSysUtils;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.SignatureUtil;
import com.lenovonc.mgc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadUtils {

	/**
	 * Maps a package name to a rid string, filled only through setVenderAppMap, so the first rid
	 * stored for a package stays. ConcurrentHashMap rejects null keys and values, so a null
	 * package name or rid throws here rather than being stored.
	 */
	private static volatile Map<String,String> venderAppMap=new ConcurrentHashMap<String, String>();
	
	/**
	 * Latched by checkWifi once NetWorkUtils reports network type 1; only setWifiConnState clears
	 * it again.
	 */
	private static AtomicBoolean wifiConnState =new AtomicBoolean(false);
	
	/*
	 * 根据安装状态设置DownloadInfo的安装状态
	 */
	public static void setInstallStatus(final Activity activity, int status, DownloadInfo downloadInfo, long downloadSize, String totalfilepath) {
		// Maps a reported status code to an install status on downloadInfo; codes with no case
		// leave it unchanged. Example: status 3 sets install status 5 and stores totalfilepath as
		// the local file path.
		switch (status) {
		case 1:
			// Only case 1 copies downloadSize into the current byte count; cases 5, 7, 8 and 11
			// reset it to 0, and the rest leave it as it was.
			downloadInfo.setCurrentBytes(downloadSize);
			downloadInfo.setInstallStatus(4);
			break;
		case 2:
		case 13:
			downloadInfo.setInstallStatus(7);
			break;
		case 3:
			downloadInfo.setInstallStatus(5);
			downloadInfo.setLocalFilePath(totalfilepath);
			break;
		case 4:
			downloadInfo.setInstallStatus(6);
			break;
		case 5:
			downloadInfo.setCurrentBytes(0);
			downloadInfo.setCurrFinishStatus(true);
			downloadInfo.setInstallStatus(2);
			break;
		case 6:
			downloadInfo.setInstallStatus(11);
			downloadInfo.setLocalFilePath(totalfilepath);
			break;
		case 7:
		case 11:
			downloadInfo.setCurrentBytes(0);
			downloadInfo.setInstallStatus(13);
			break;
		case 8:
			downloadInfo.setCurrentBytes(0);
			// Restores the install status the info started with, so the row falls back to its
			// initial state.
			downloadInfo.setInstallStatus(downloadInfo.getInitInstallStatus());
			break;
		case 9:
			if(activity!=null){
				// The Handler is bound to the activity's main looper, so the toast shows on the UI
				// thread even when this runs on a worker thread. With a null activity no toast
				// appears, but the status is still reset.
				final Handler mainHandler = new Handler(activity.getMainLooper()) {

					public void handleMessage(Message msg) {

						Toast.makeText(activity, R.string.create_download_file_failure, Toast.LENGTH_SHORT).show();

					}
				};
				mainHandler.sendMessage(mainHandler.obtainMessage());
			}
			downloadInfo.setInstallStatus(downloadInfo.getInitInstallStatus());
			break;
		case 10:
			if(activity!=null){
				final Handler mainHandler = new Handler(activity.getMainLooper()) {

					public void handleMessage(Message msg) {

						Toast.makeText(activity, R.string.download_nework_error, Toast.LENGTH_SHORT).show();

					}
				};
				mainHandler.sendMessage(mainHandler.obtainMessage());
			}
			// Ends in the same install status, 7, as cases 2 and 13; the only difference is the
			// network-error toast.
			downloadInfo.setInstallStatus(7);
			break;
		default:
			break;
		}
	}
	
	/**
	 * synchronized makes the null check and the put one step for all callers of this method, so
	 * two threads cannot both store a rid for the same package. Later calls for a package that
	 * already has a rid are ignored.
	 */
	public static synchronized void setVenderAppMap(String package_name,String rid){
		if(getVenderAppMap(package_name)==null){
			venderAppMap.put(package_name, rid);
		}
	}
	public static String getVenderAppMap(String package_name){
		return venderAppMap.get(package_name);
	}
	public static AtomicBoolean getWifiConnState() {
		return wifiConnState;
	}

	public static void setWifiConnState(boolean wifiConnState) {
		DownloadUtils.wifiConnState.set(wifiConnState);
	}
	
	/**
	 * 根据获取到的下载信息McDownloadInfo，开启下载服务DownloadService
	 * @param activity  
	 * @param mcDownloadInfo
	 */
	public static void startDownloadService(Activity activity,
			DownloadInfo mcDownloadInfo) {
		
		// Two analytics events are sent: a shared one, and one whose name is built from the app
		// name.
		MobclickAgent.onEvent(activity, "download_app");
		MobclickAgent.onEvent(activity, "download_"+mcDownloadInfo.getAppName());
		
		ContentResolver cr = activity.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("app_name", mcDownloadInfo.getAppName());
		values.put("package_name", mcDownloadInfo.getPackageName());
		values.put("download_url", mcDownloadInfo.getDownloadUrl());
		values.put("resource_id",
				"" + mcDownloadInfo.getResourceId());
		values.put("download_length", mcDownloadInfo.getCurrentBytes());
		values.put("total_length", mcDownloadInfo.getTotalBytes());
		values.put("version_code", mcDownloadInfo.getVersionCode());
		values.put("version_name", mcDownloadInfo.getVersionName());
		values.put("icon_url", mcDownloadInfo.getIconFileName());
		values.put("network_status", mcDownloadInfo.getNetWorkStatus());
		// insert returns the new row's Uri, and parseId takes its trailing id. The service uses
		// that id to find the record.
		Uri downloadUri = cr.insert(DownloadManager.CONTENT_URI, values);
		long pid = ContentUris.parseId(downloadUri);
		// These extras use the same keys as the resume and stop methods. Request status 1 is also
		// what startContinueDownloadService sends.
		Intent intent = new Intent(activity, DownloadService.class);
		intent.putExtra("com.sqnc.mgc.intent.recordData_id", pid);
		intent.putExtra("com.sqnc.mgc.intent.recordData_rid",
				mcDownloadInfo.getResourceId());
		intent.putExtra("com.sqnc.mgc.intent.requeststatus", 1);
		intent.putExtra("com.sqnc.mgc.intent.packagename",
				mcDownloadInfo.getPackageName());
		activity.startService(intent);
	}

	/**
	 * Unlike startDownloadService, this stores no network_status and sends one intent with request
	 * status 6 and no row id. That intent goes out after the bulk insert, so the service can read
	 * the new rows.
	 */
	public static void startDownloadServiceBluck(Context activity,
			 List<DownloadInfo> mcDownloadInfos) {
		
		MobclickAgent.onEvent(activity, "click_download");
		ContentResolver cr = activity.getContentResolver();
		ContentValues[] contentValues = new ContentValues[mcDownloadInfos.size()];
		int size=mcDownloadInfos.size();
		DownloadInfo mcDownloadInfo;
		for(int i=0;i<size;i++){
			mcDownloadInfo=mcDownloadInfos.get(i);
			ContentValues values = new ContentValues();
			values.put("app_name", mcDownloadInfo.getAppName());
			values.put("package_name", mcDownloadInfo.getPackageName());
			values.put("download_url", mcDownloadInfo.getDownloadUrl());
			values.put("resource_id",
					"" + mcDownloadInfo.getResourceId());
			values.put("download_length", mcDownloadInfo.getCurrentBytes());
			values.put("total_length", mcDownloadInfo.getTotalBytes());
			values.put("version_code", mcDownloadInfo.getVersionCode());
			values.put("version_name", mcDownloadInfo.getVersionName());
			values.put("icon_url", mcDownloadInfo.getIconFileName());
			contentValues[i]=values;
		}
		int downBlucRetNum = cr.bulkInsert(
				DownloadManager.CONTENT_URI, contentValues);
		LogHelper.d("bulkInsert:"
				+ downBlucRetNum);
		// An empty list still calls bulkInsert with zero rows but starts no service.
		if(size>0){
			Intent intent = new Intent(activity, DownloadService.class);
			intent.putExtra("com.sqnc.mgc.intent.requeststatus", 6);
			activity.startService(intent);
		}
	}
	
	/**
	 * 根据获取到的下载信息McDownloadInfo更新存储状态，并开启下载服务Downloadservice
	 * @param activity
	 * @param mcDownloadInfo
	 */
	public static void startContinueDownloadService(Activity activity,
			DownloadInfo mcDownloadInfo) {
		LogHelper.d("startContinueDownloadService");

		ContentResolver cr;
		long pId = -1;
		int networkStatus = -1;
		Cursor cursor = null;
		try {
			cr = activity.getContentResolver();
			// Only a row with download_status 2 for this resource can be resumed; when several
			// match, moveToFirst picks the first.
			String selection = "download_status=? and resource_id=?";
			String[] selectionArgs = new String[] {
					"2",
					mcDownloadInfo.getResourceId() + "" };
			cursor = cr.query(DownloadManager.CONTENT_URI, null,
					selection, selectionArgs, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					pId = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("_id"));
					networkStatus = cursor
							.getInt(cursor
									.getColumnIndexOrThrow("network_status"));

				}
			}
			// With no matching row the method returns without starting the service. The finally
			// block still closes the cursor.
			if (pId == -1) {
				return;
			}
			int currentnetworkstatus = mcDownloadInfo.getNetWorkStatus();
			// The stored network_status is rewritten only when it differs, so the row records the
			// network type in effect when the download resumes.
			if (currentnetworkstatus != networkStatus) {
				Uri pausedUri = DownloadManager.getIdUri(pId);
				ContentValues pausedValues = new ContentValues();
				pausedValues
						.put("network_status",
								currentnetworkstatus);
				cr.update(pausedUri, pausedValues, null, null);
			}
			Intent intent = new Intent(activity, DownloadService.class);
			intent.putExtra("com.sqnc.mgc.intent.recordData_id", pId);
			intent.putExtra("com.sqnc.mgc.intent.recordData_rid",
					mcDownloadInfo.getResourceId());
			intent.putExtra("com.sqnc.mgc.intent.requeststatus", 1);
			intent.putExtra("com.sqnc.mgc.intent.packagename",
					mcDownloadInfo.getPackageName());

			activity.startService(intent);
		} catch (Exception e) {
			LogHelper.e("Continue error:", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 根据已存储的下载信息更新存储状态并开启下载服务Downloadservice
	 * @param activity
	 * @param mcDownloadInfo
	 * @param isstop
	 * @return
	 */
	public static boolean stopOrCancelDownloadService(Activity activity,
			DownloadInfo mcDownloadInfo, boolean isstop) {
		long pId = -1;
		Cursor cursor = null;
		try {
			ContentResolver cr = activity.getContentResolver();
			// Stop matches only rows with download_status 1. Cancel matches statuses 2, 4 or 1 for
			// the resource, so a paused download can be cancelled too.
			if (isstop) {
				String selection = "download_status=? and resource_id=? ";
				String[] selectionArgs = new String[] {
						"1",
						mcDownloadInfo.getResourceId() + "" };
				cursor = cr.query(DownloadManager.CONTENT_URI,
						null, selection, selectionArgs, null);

			} else {
				String selection = "download_status in (?,?,?) and resource_id=? ";
				String[] selectionArgs = new String[] {
						"2",
						"4",
						"1",
						mcDownloadInfo.getResourceId() + "" };
				cursor = cr.query(DownloadManager.CONTENT_URI,
						null, selection, selectionArgs, null);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					pId = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("_id"));

				}
			}
			// Returns false when no row matches or any step throws. It returns true only after
			// startService has been called.
			if (pId == -1) {
				return false;
			}
			Intent intent = new Intent(activity, DownloadService.class);
			intent.putExtra("com.sqnc.mgc.intent.recordData_id", pId);
			intent.putExtra("com.sqnc.mgc.intent.recordData_rid",
					mcDownloadInfo.getResourceId());
			// The request status tells the service what to do with row pId: 4 for stop, 7 for
			// cancel.
			if (isstop) {
				intent.putExtra("com.sqnc.mgc.intent.requeststatus", 4);
			} else {
				intent.putExtra("com.sqnc.mgc.intent.requeststatus", 7);
			}
			intent.putExtra("com.sqnc.mgc.intent.packagename",
					mcDownloadInfo.getPackageName());
			activity.startService(intent);
		} catch (Exception e) {
			LogHelper.e("stopOrCancelDownloadService->error:", e);
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return true;
	}
	
	
	/**
	 * 设置安装状态以及文件路径等下载信息
	 * @param mcDownloadInfo
	 * @param context
	 */
	public static void setDownLoadInfoStatus(DownloadInfo mcDownloadInfo, Context context){
		// With no stored row the info is left unchanged. Otherwise the byte count, local path and
		// network status are copied from the bean before the status is mapped.
		DownloadBean bean = getDownloadBean(mcDownloadInfo, context);
		if (bean != null) {
			mcDownloadInfo.setCurrentBytes(bean.getDownloadLength());

			// The path is the directory and file name joined by the platform separator. Example:
			// "/sdcard/dl" and "a.apk" give "/sdcard/dl/a.apk".
			mcDownloadInfo.setLocalFilePath(bean.getFilePath()
					+ File.separator + bean.getFileName());
			mcDownloadInfo.setNetWorkStatus(bean.getNetWorkStatus());
			// Uses the same download-to-install mapping as setInstallStatus cases 1, 2, 3, 4 and
			// 6. Any other download status, for example 5, keeps the current install status,
			// though the bytes, path and network status have already been updated.
			switch (bean.getDownloadStatus()) {
			case 1:
				mcDownloadInfo
						.setInstallStatus(4);
				break;
			case 2:
				mcDownloadInfo
						.setInstallStatus(7);
				break;
			case 3:
				mcDownloadInfo
						.setInstallStatus(5);
				break;
			case 4:
				mcDownloadInfo
						.setInstallStatus(6);
				break;
			case 6:
				mcDownloadInfo
						.setInstallStatus(11);
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 根据DownloadInfo当前的resource_id去查询相应的下载信息DownloadBean
	 */
	public static DownloadBean getDownloadBean(DownloadInfo mcDownloadInfo, Context context) {
		// Returns null for a null context, for no matching row, or when the query throws, because
		// the exception is swallowed. The cursor is closed here since the Cursor overload does not
		// close it.
		DownloadBean bean = null;
		if(context!=null){
			
			Cursor cursor = null;
			try {
				ContentResolver cr = context.getContentResolver();
				
				String selection = "resource_id =? " ;
				String[] selectionArgs=new String[]{mcDownloadInfo.getResourceId()+""};
				
				cursor = cr.query(DownloadManager.CONTENT_URI, null,
						selection, selectionArgs, null);
				
				if(cursor!=null){
					bean = getDownloadBean(cursor);
				}
			} catch (Exception e) {
				
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		
		return bean;
	}
	
	/*
	 * 启动系统自身的应用
	 */
	public static void openApp(Context mcActivity, String pkgname) {
		try {

			// The launch intent is fetched before the check, but it is started only when canRunApp
			// accepts the package. Any exception, including one from startActivity, shows the same
			// failure toast.
			Intent openApk = mcActivity.getPackageManager()
					.getLaunchIntentForPackage(pkgname);

			if (canRunApp(mcActivity, pkgname))
				mcActivity.startActivity(openApk);
			else
				Toast.makeText(mcActivity, R.string.open_app_failure,
						Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			LogHelper.e("openApp->error:" + e.getMessage());
			Toast.makeText(mcActivity, R.string.open_app_failure,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The tag (the view holder) of the list's laid-out row whose R.id.resource_id text is the
	 * resource, or null. It reads the list's children, so it runs on the main thread: a layout
	 * there detaches them for a moment. Long.valueOf throws if that text is not a number.
	 */
	public static Object getRowTag(ListView listView, long resourceId) {
		int count = listView == null ? 0 : listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = listView.getChildAt(i);
			TextView tv = view == null ? null : (TextView) view.findViewById(R.id.resource_id);
			// The row's text is parsed and compared numerically. Example: a TextView showing "42"
			// matches resourceId 42.
			if (tv != null && Long.valueOf(tv.getText().toString()).longValue() == resourceId) {
				return view.getTag();
			}
		}
		return null;
	}

	/**
	 * 安装APK 
	 * @param context APK上下文
	 * @param apkFile  APK文件
	 */
	public static void installApp(Context context, File apkFile) {
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service or application
		// context, start the installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 检测应用程序安装状态
	 * @param context 应用程序上下文
	 * @param packageName  应用程序包名
	 * @param versionCode 应用程序versionCode
	 * @return 1 可更新 2 已安装 3 未安装
	 */
	public static int installStatus(Context context, String packageName,
			int versionCode) {

		// Starts at 3, which is kept when SignatureUtil.getPackageInfo throws
		// NameNotFoundException. Example: with installed versionCode 10, passing 11 returns 1, and
		// passing 10 or 9 returns 2.
		int status = 3;

		try {

			PackageInfo pi = SignatureUtil.getPackageInfo(context, packageName);
			if (versionCode > pi.versionCode) {
				status = 1;

			} else {

				status = 2;

			}

		} catch (PackageManager.NameNotFoundException e) {

			status = 3;

		}
		return status;

	}

	/**
	 * 根据游标Cursor将对应信息填入DownloadBean
	 * @param cursor
	 * @return
	 */
	public static DownloadBean getDownloadBean(Cursor cursor) {
		DownloadBean dbean = null;
		// Reads only the first row; an empty cursor yields null. Every column is looked up by
		// name, so getColumnIndexOrThrow throws if the provider lacks one. The caller keeps
		// ownership of the cursor and must close it.
		if (null != cursor && cursor.moveToFirst()) {
			long id = cursor
					.getLong(cursor
							.getColumnIndexOrThrow("_id"));
			String downloadUrl = cursor
					.getString(cursor
							.getColumnIndexOrThrow("download_url"));
			String filePath = cursor
					.getString(cursor
							.getColumnIndexOrThrow("local_file_path"));
			String fileName = cursor
					.getString(cursor
							.getColumnIndexOrThrow("file_name"));
			String appName = cursor
					.getString(cursor
							.getColumnIndexOrThrow("app_name"));
			String packageName = cursor
					.getString(cursor
							.getColumnIndexOrThrow("package_name"));
			int versionCode = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("version_code"));
			String versionName = cursor
					.getString(cursor
							.getColumnIndexOrThrow("version_name"));
			int threadId = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("thread_id"));
			String resourceId = cursor
					.getString(cursor
							.getColumnIndexOrThrow("resource_id"));
			long downloadLength = cursor
					.getLong(cursor
							.getColumnIndexOrThrow("download_length"));
			long totalLength = cursor
					.getLong(cursor
							.getColumnIndexOrThrow("total_length"));
			int downloadStatus = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("download_status"));
			int netWorkStatus = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("network_status"));

			long lastModTime = cursor
					.getLong(cursor
							.getColumnIndexOrThrow("lastmod_time"));

			dbean = new DownloadBean();
			dbean.setId(id);
			dbean.setDownloadUrl(downloadUrl);
			dbean.setNetWorkStatus(netWorkStatus);
			dbean.setFilePath(filePath);
			dbean.setFileName(fileName);
			dbean.setAppName(appName);
			dbean.setPackageName(packageName);
			dbean.setVersionCode(versionCode);
			dbean.setVersionName(versionName);
			dbean.setThreadId(threadId);
			dbean.setResourceId(resourceId);
			dbean.setDownloadLength(downloadLength);
			dbean.setTotalBytes(totalLength);
			dbean.setDownloadStatus(downloadStatus);
			dbean.setLastModTime(lastModTime);
		}
		return dbean;
	}

	/**
	 * 获取APP占用本地存储大小
	 * @param packInfo
	 * @return
	 */
	public static long getLocalAppSize(PackageInfo packInfo) {

		// Counts only the base APK file at sourceDir, so a null or empty path gives 0. File.length
		// also returns 0 when the file does not exist.
		long resultLocalInfoAppSize = 0l;
		String apkDir = packInfo.applicationInfo.sourceDir;
		if (apkDir != null && !apkDir.equals("")) {
			try {
				File file = new File(apkDir);
				resultLocalInfoAppSize = file.length();
			} catch (Exception e) {
				resultLocalInfoAppSize = 0l;
			}
		}
		return resultLocalInfoAppSize;
	}

	/**
	 * URI scheme for the app-details Uri built in openSystemAppManage, giving for example
	 * "package:" followed by the package name.
	 */
	private static final String SCHEME = "package";

	/**
	 * 调用系统InstalledAppDetails界面所需的常量 
	 * com.android.settings使用的是Android提供的应用程序名称，字符串不能随意更改
	 */
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

	private static final String APP_PKG_NAME_22 = "pkg";

	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * 获取app安装时间
	 * @param packInfo
	 * @return
	 */
	public static long getHasInstalledAppTime(PackageInfo packInfo) {

		// Reads the public lastUpdateTime field through reflection. If the field is absent, the
		// exception is printed and the time stays 0.
		long installTime = 0;

		try {

			Class clazz = packInfo.getClass();

			Field field = clazz.getField("lastUpdateTime");

			if (field != null) {
				installTime = field.getLong(packInfo);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A 0 result falls back to the APK file's last-modified time. If the path is empty, the
		// file is missing or that read throws, the result stays 0.
		if (installTime == 0l) {
			try {
				String sourceApk = packInfo.applicationInfo.sourceDir;
				if (!TextUtils.isEmpty(sourceApk)) {
					File apkFile = new File(sourceApk);
					if (apkFile.exists()) {
						installTime = apkFile.lastModified();
					}
				}
			} catch (Exception e) {
				installTime = 0;
			}

		}

		return installTime;
	}

	/**
	 * 判断该应用是否可以打开
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean canRunApp(Context context, String packageName) {

		boolean ret = false;
		// Returns false for an empty name or when there is no launch intent. Below Honeycomb any
		// launch intent is enough; from Honeycomb on, its categories must include LAUNCHER or
		// INFO.
		if (!TextUtils.isEmpty(packageName)) {
			Intent resolveIntent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			if (resolveIntent != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ret = true;
				} else {
					Set<String> categorySet = resolveIntent.getCategories();
					if (categorySet != null) {
						if (categorySet.contains(Intent.CATEGORY_LAUNCHER)
								|| categorySet.contains(Intent.CATEGORY_INFO))
							ret = true;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * systemapp(bit0)
	 * @param pInfo
	 * @return
	 */
	public static boolean isSystemApp(PackageInfo pInfo) {
		// Tests the FLAG_SYSTEM bit of the application flags.
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	/*
	 * 判断是否是系统升级应用(bit7)
	 */
	public static boolean isSystemUpdateApp(PackageInfo pInfo){
		return (pInfo.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0;
	}

	/*
	 * 判断是否是系统应用，systemapp(bit0)
	 */
	public static boolean isSystemApp(String packageName, Context context) {
		boolean systemapp = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
			// Updated system apps count as system apps too. An unknown package prints its
			// exception and returns false.
			systemapp = isSystemApp(packageInfo)||isSystemUpdateApp(packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return systemapp;
	}
/**
 * 打开系统的应用管理
 * @param context
 * @param packageName
 */
	public static void openSystemAppManage(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// From API 9 the public details-settings action with a package: Uri is used. Older levels
		// address the settings activity by class name and pass the package in an extra.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			// API 8 passes the package under "pkg"; lower levels use the
			// com.android.settings.ApplicationPkgName key.
			String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			String appDetailsPackageName = APP_DETAILS_PACKAGE_NAME;
			String className = APP_DETAILS_CLASS_NAME;
			String action = Intent.ACTION_VIEW;
			intent.setAction(action);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(appDetailsPackageName, className);
			intent.putExtra(appPkgName, packageName);
		}

		context.startActivity(intent);
	}
	
	
	/*
	 * 检查网络状态
	 */
	public static int checkWifi(Context context) {
		// Once the flag is latched, this returns 1 without querying the network. Example: the
		// first call that sees type 1 latches the flag, and later calls keep returning 1 even if
		// the network changes, until setWifiConnState(false) is called.
		AtomicBoolean autoWifiStatus = DownloadUtils.getWifiConnState();
		int networkStatus = 1;
		if (!autoWifiStatus.get()) {
			networkStatus = NetWorkUtils.getNetworkType(context);
			if (networkStatus == 1) {
				DownloadUtils.setWifiConnState(true);
			}
		}
		return networkStatus;
	}
	
	public static void saveNetWorkStatus(int netWorkStatus){
		try {
			
			// The millisecond timestamp in the name gives each call its own file; a single line
			// "networkType:N" is written to it. Any failure, such as missing storage, is ignored.
			String fileName = "network"+"_"+System.currentTimeMillis() + ".txt";
			File dir = new File(
					AndroidSysUtils.getSDRootToFile(),
					AppConfig.DEFAULT_ERROR_LOG_SAVE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir,fileName);
			List<String> errors = new ArrayList<String>();
			errors.add("networkType:"+netWorkStatus);
			FileUtils.writeLines(file, errors);
		} catch (Exception e) {
		}

	}
}
