/*
 * Filters downloadable resources against the logged-in user and the device, builds DownloadInfo
 * records that carry an install status, and summarizes matching distributions into a home message.
 * The list form of getDownloadInfo walks the resource list and skips any package whose stored
 * preference already holds the same version. It passes the rest through appMatch, which checks
 * user level, device model, SDK, ROM bitmask and signature, then groups the records by install
 * status into one ordered list. getDownloadInfoBean copies resource fields into a new record for
 * all three record builders. The two getDownloadInfo overloads take the status from installStatus,
 * while getDownloadInfoHisVersion compares versions itself.
 */
package com.lenovo.mgc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.login.PDeviceInfo;
import com.lenovo.legc.protocolv4.VibeRomVersion;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.resource.PResource;
import com.lenovo.legc.protocolv4.resource.PResourceDistribute;
import com.lenovo.mgc.context.MgcContext;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.versionpublish.DownloadNumPreferences;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupVersionFilterUtils {

	/** 未安装 */
	public static final int UNINSTALLED = 1;
	/** 已安装 */
	public static final int INSTALLED = 2;
	/** 已安装旧版本 */
	public static final int INSTALLED_OLDER_VERSION = 3;
	
	/**
	 * 筛选资源并按安装状态分组下载信息
	 * 
	 * @param context
	 * @param listSrc
	 * @param preferences
	 * @param mapCache
	 * @return [0] 最大创建时间, [1] 分组后的下载信息列表
	 */
	public static  synchronized Object[] getDownloadInfo(Context context,
			List<IData> listSrc, DownloadNumPreferences preferences,
			Map<Long, IData> mapCache) {
		// Holds the largest createTime among records built in this call, and stays 0 when no
		// resource yields a record.
		long result = 0;
		List<IData> waitDownloads = new ArrayList<IData>();
		List<IData> noInstallDownloads = new ArrayList<IData>();
		List<IData> alreadyDownloads = new ArrayList<IData>();
		// Keyed by package name, so only the first matching resource of each package produces a
		// record; a later resource with the same package is dropped even if its version differs.
		Map<String, DownloadInfo> paramsMap = new HashMap<String, DownloadInfo>();
		MgcContext mgcContext = MgcContextProxy
				.getLegcContext(context);
		String currUserLevel = mgcContext.getLoginInfo().getLevel();
		PDeviceInfo deviceInfo = DeviceInfoCollector.getDeviceInfo(context);
		for (int i = 0; i < listSrc.size(); i++) {
			boolean isMatch;
			// Every element is cast to PResource, so any other IData in listSrc throws
			// ClassCastException.
			PResource resource = (PResource) listSrc.get(i);
			String packageName = resource.getPackageName();
			int versionCode = resource.getVersionCode();
			String pValue = preferences.get(packageName);
			
			// 缓存中已有同版本记录则跳过，否则清除旧记录
			if (StringUtils.isNotBlank(pValue)) {
				try {
					DownloadInfo downloadInfo = (DownloadInfo) DataHelper.fromData(pValue);
					if (downloadInfo != null) {
						if (versionCode == downloadInfo.getVersionCode()) {
							continue;
						}
						preferences.remove(packageName);
					}
				} catch (DataDeserializeException e) {

				}

			}
			PResourceDistribute distribute = resource
					.getResourceDistribute();
			isMatch = appMatch(context, distribute, deviceInfo, currUserLevel);
			if (isMatch) {
				Long resourceId = resource.getId();
				if (paramsMap.get(packageName) == null) {
					DownloadInfo dInfo = getDownloadInfoBean(resource,
							mgcContext, context, distribute.getContent());
					int status = installStatus(context,
							resource.getPackageName(),
							resource.getVersionCode());
					// Example: records created at 100, 300 and 200 leave result at 300.
					if (result < dInfo.getCreateTime()) {
						result = dInfo.getCreateTime();
					}
					dInfo.setInitInstallStatus(status);
					dInfo.setInstallStatus(status);
					// A record already at INSTALLED keeps its status without the download-state
					// lookup.
					if (status != INSTALLED) {
						DownloadUtils.setDownLoadInfoStatus(dInfo, context);
					}
					// INSTALLED_OLDER_VERSION is the only status left for the else branch, so
					// waitDownloads holds resources whose installed copy is older.
					if (dInfo.getInitInstallStatus() == INSTALLED) {
						alreadyDownloads.add(dInfo);
					} else if (dInfo.getInitInstallStatus() == UNINSTALLED) {
						noInstallDownloads.add(dInfo);
					} else {
						waitDownloads.add(dInfo);
					}
					// mapCache is supplied by the caller and filled by resource id, so the
					// caller's map gains one entry per record.
					mapCache.put(resourceId, dInfo);
					paramsMap.put(packageName, dInfo);
				}				
			}
		}
		paramsMap.clear();
		int waitSize = waitDownloads.size();
		// The first record of each group is flagged and carries that group's size. Example: 2
		// older-version and 3 uninstalled records give waitDownloads[0] maxCount 2 and the first
		// uninstalled record maxCount 3.
		if (waitSize > 0) {
			DownloadInfo downloadInfo = (DownloadInfo) waitDownloads.get(0);
			downloadInfo.setFirstRecord(true);
			downloadInfo.setMaxCount(waitSize);
		}
		int noInstallDownloadsSize = noInstallDownloads.size();
		if (noInstallDownloadsSize > 0) {
			DownloadInfo downloadInfo = (DownloadInfo) noInstallDownloads
					.get(0);
			downloadInfo.setFirstRecord(true);
			downloadInfo.setMaxCount(noInstallDownloadsSize);
		}
		// waitDownloads doubles as the combined result, ordered older-version installs, then
		// uninstalled, then installed.
		waitDownloads.addAll(noInstallDownloads);
		int alreadySize = alreadyDownloads.size();
		if (alreadySize > 0) {
			DownloadInfo downloadInfo = (DownloadInfo) alreadyDownloads
					.get(0);
			downloadInfo.setFirstRecord(true);
			downloadInfo.setMaxCount(alreadySize);
		}
		waitDownloads.addAll(alreadyDownloads);
		// Element 0 is the boxed long createTime maximum and element 1 the combined list, matching
		// the javadoc.
		Object[] obj = new Object[2];
		obj[0] = result;
		obj[1] = waitDownloads;
		return obj;
	}

	/**
	 * Starts every record at 0 downloaded bytes, and builds the icon URL from the icon file name
	 * through mgcContext, so resource.getIcon() must not be null.
	 */
	private static DownloadInfo getDownloadInfoBean(PResource resource,
			MgcContext mgcContext, Context context, String content) {
		DownloadInfo downloadInfo = new DownloadInfo();

		downloadInfo.setAppName(resource.getAppName());
		downloadInfo.setCreateTime(resource.getCreateTime());
		downloadInfo.setCurrentBytes(0L);
		downloadInfo.setTotalBytes(resource.getFileSize());
		downloadInfo.setDownloadUrl(resource.getDownloadUrl());
		String iconUrl = mgcContext.getImageUrl(resource
				.getIcon().getFileName(), false);
		downloadInfo.setIconUrl(iconUrl);
		downloadInfo
				.setIconFileName(resource.getIcon().getFileName());

		downloadInfo.setResourceId(resource.getId());
		downloadInfo.setGroupId(resource.getGroupId());
		downloadInfo.setVersionCode(resource.getVersionCode());
		downloadInfo.setVersionName(resource.getVersionName());
		downloadInfo.setPackageName(resource.getPackageName());
		downloadInfo.setContent(content);
		return downloadInfo;
	}

	/*
	 * 适配器查询
	 */
	public static  synchronized List<IData> getDownloadInfoHisVersion(
			Context context, List<IData> idatas) {
		// Unlike the list form of getDownloadInfo, no appMatch filtering or per-package
		// de-duplication happens here, and elements that are not PResource are ignored.
		MgcContext mgcContext = MgcContextProxy
				.getLegcContext(context);
		List<IData> downloadInfos = new ArrayList<IData>();
		for (IData iData : idatas) {
			if (iData instanceof PResource) {
				PResource resource = (PResource) iData;
				PResourceDistribute distribute = resource
						.getResourceDistribute();
				DownloadInfo downloadInfo = getDownloadInfoBean(resource,
						mgcContext, context, distribute.getContent());
				if (downloadInfo != null) {
					String pkgName = downloadInfo.getPackageName();
					int versionCode = downloadInfo.getVersionCode();
					int installStatus = UNINSTALLED;
					try {
						PackageInfo packageInfo = SignatureUtil.getPackageInfo(
								context, pkgName);
						// Unlike installStatus, an installed copy newer than the resource counts
						// as UNINSTALLED. With resource version 5, installed 3 gives
						// INSTALLED_OLDER_VERSION, installed 5 gives INSTALLED and installed 7
						// gives UNINSTALLED.
						if (versionCode > packageInfo.versionCode) {
							installStatus = INSTALLED_OLDER_VERSION;
						} else if (versionCode < packageInfo.versionCode) {
							installStatus = UNINSTALLED;
						} else {
							installStatus = INSTALLED;
						}
					} catch (PackageManager.NameNotFoundException e) {
						installStatus = UNINSTALLED;
					}
					downloadInfo.setInstallStatus(installStatus);
					downloadInfo.setInitInstallStatus(installStatus);
					// 文件是否存在，不存在，不显示继续下载按钮
					if (installStatus != INSTALLED) {
						DownloadUtils.setDownLoadInfoStatus(downloadInfo,
								context);
					}
					downloadInfos.add(downloadInfo);
				}
			}
		}
		return downloadInfos;
	}

	/**
	 * Returns null when context is null; otherwise it builds a single record with no appMatch
	 * check.
	 */
	public static  synchronized DownloadInfo getDownloadInfo(Context context,
			PResource resource) {
		DownloadInfo downloadInfo = null;
		MgcContext mgcContext = MgcContextProxy
				.getLegcContext(context);
		PResourceDistribute distribute = resource.getResourceDistribute();
		if (context != null) {
			downloadInfo = getDownloadInfoBean(resource, mgcContext, context,
					distribute.getContent());
			int status = installStatus(context, resource.getPackageName(),
					resource.getVersionCode());
			downloadInfo.setInitInstallStatus(status);
			downloadInfo.setInstallStatus(status);
			// 文件是否存在，不存在，不显示继续下载对话框
			if (status != INSTALLED) {
				DownloadUtils.setDownLoadInfoStatus(downloadInfo, context);
			}
		}
		return downloadInfo;
	}
	
	/*
	 * 获取集团版本 最后一条记录
	 */
	public static  PHomeMessage getNewGroupVersion(Context context,
			List<PResourceDistribute> pdDistributes) {
		// Returns null for a null or empty list, or when no distribution passes appMatch.
		PHomeMessage pHomeMessage = null;
		if (pdDistributes == null || pdDistributes.size() == 0) {
			return pHomeMessage;
		}
		String currUserLevel = MgcContextProxy
				.getLegcContext(context).getLoginInfo().getLevel();
		PDeviceInfo deviceInfo = DeviceInfoCollector.getDeviceInfo(context);
		List<PResourceDistribute> matchList = new ArrayList<PResourceDistribute>();
		PResourceDistribute lastResource = null;
		for (PResourceDistribute pResourceDistribute : pdDistributes) {
			boolean isMatch = appMatch(context, pResourceDistribute,
					deviceInfo, currUserLevel);
			if (isMatch) {
				matchList.add(pResourceDistribute);
				// The strict comparison keeps the earlier of two distributions with equal
				// createTime.
				if (lastResource == null) {
					lastResource = pResourceDistribute;
				} else if (lastResource.getCreateTime() < pResourceDistribute
						.getCreateTime()) {
					lastResource = pResourceDistribute;
				}
			}
		}
		if (matchList.size() > 0) {
			pHomeMessage = new PHomeMessage();
			pHomeMessage.setMsgNum(matchList.size());
			String appName = lastResource.getAppName();
			// A null app name becomes empty. With app "Foo", version "2.0" and content "bar", the
			// result is "Foo2.0" in quotes followed by bar.
			appName = (appName == null) ? "" : appName;
			pHomeMessage.setLastContent("\"" + appName
					+ lastResource.getAppVersion() + "\"" + lastResource.getContent());
			pHomeMessage.setLastTime(lastResource.getCreateTime());
		}
		return pHomeMessage;
	}

	/**
	 * 根据资源类型,版本过滤
	 * 
	 * @param pResourceDistribute
	 */
	private static  boolean appMatch(final Context context,
			PResourceDistribute pResourceDistribute, PDeviceInfo deviceInfo,
			final String currUserLevel) {
		// Level strings map as follows: "official" and "adminuser" give 10, "normal" and
		// "finishtask" give 0, and any other string is parsed as an integer, falling back to 0 if
		// it is not numeric. Example: "3" passes a minLevel of 3 but fails a minLevel of 4.
		boolean result = false;
		int userLevel = 0;
		if (currUserLevel.equals("official")
				|| currUserLevel.equals("adminuser")) {
			userLevel= 10;
		} else if (!currUserLevel.equals("normal")
				&& !currUserLevel.equals("finishtask")) {
			try {
				userLevel = Integer.parseInt(currUserLevel);
			} catch (NumberFormatException e) {
				
			}
		}else{
			userLevel= 0;
		}
		// 1.判断用户等级
		if (userLevel < pResourceDistribute.getMinLevel())
			return result;

		// 2. 用户设备型号匹配判断
		if (!"".equals(pResourceDistribute.getDeviceDescription())) {
			// Only runs when a description is set. Escaping makes +, (, ), - and _ in the model
			// match literally inside the regex built below. Example: model "A-1" becomes "a\-1,",
			// which matches the description "x, a-1, y".
			String deviceModel = deviceInfo.getModel().replace("+", "\\+")
					.replace("(", "\\(").replace(")", "\\)")
					.replace("-", "\\-").replace("_", "\\_").toLowerCase().trim();

			deviceModel += ",";
			 // The lowercased description must contain the escaped model plus a trailing comma,
			 // either at its start or right after a comma or whitespace.
			 if (!pResourceDistribute.getDeviceDescription()
			 .toLowerCase()
			 .matches("(.*[,\\s])?" + deviceModel + ".*")) {
				 return result;
			 }
		}
		// 3. SDK版本
		if (deviceInfo.getSdkInt() < pResourceDistribute.getMinSdkInt()) {
			// Fails when the device SDK level is below the distribution's minimum.
			return result;
		}
		// 4. ROM版本：根据incremental判断ROM版本：
		String incremental = deviceInfo.getIncremental();
		// The distribution's mask must contain every bit of the device's ROM code. Example: with
		// mask 6, code 2 passes because 6&2=2, while code 1 fails because 6&1=0.
		int vibeRomVersion = getVibeRomVersionByIncremental(incremental);
		
		// 按二进制位进行匹配，若都符合条件则为下载目标版本
		if ((pResourceDistribute.getVibeRomVersion() & vibeRomVersion) != vibeRomVersion) {
			return result;
		}
		// 5.签名过滤
		String packageName = pResourceDistribute.getPackageName();
		// Any exception from the package lookup counts as not installed.
		boolean isInstall = false;
		try {
			SignatureUtil.getPackageInfo(context, packageName);
			isInstall = true;
		} catch (Exception e) {

		}
		// Signature serial numbers are compared only when the package is installed and
		// verification is on; otherwise the distribution matches.
		if (isInstall && pResourceDistribute.isVerifySignature()) {
			String signature = SignatureUtil.getSignatureSN(context,
					packageName);
			result = signature.equals(pResourceDistribute
					.getSignatureSerialNumber());
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 解析Vibeui版本
	 * 
	 * @param incremental
	 *            data.incremental
	 * @return ROM版本号
	 */
	public static int getVibeRomVersionByIncremental(String incremental) {
		int result;
		
		// Prefixes are tested in the order written, and a null or unmatched incremental maps to
		// NOT_VIBEUI.
		if (incremental != null) {
			if (incremental.startsWith(VibeRomVersion.VIBEROM_V10.getName())) {
				result = VibeRomVersion.VIBEROM_V10.getCode();
			} else if (incremental.startsWith(VibeRomVersion.VIBEUI_V15.getName())) {
				result = VibeRomVersion.VIBEUI_V15.getCode();
			} else if (incremental.startsWith(VibeRomVersion.VIBEUI_V20.getName())) {
				result = VibeRomVersion.VIBEUI_V20.getCode();
			} else {
				result = VibeRomVersion.NOT_VIBEUI.getCode();
			}
		} else {
			result = VibeRomVersion.NOT_VIBEUI.getCode();
		}
		return result;
	}

	/**
	 * Returns INSTALLED_OLDER_VERSION when the resource version is higher than the installed one,
	 * INSTALLED when it is equal or lower, and UNINSTALLED when the package is not found.
	 */
	public static int installStatus(Context context, String pkgName,
			int versionCode) {
		int status = UNINSTALLED;
		try {
			PackageInfo packageInfo = SignatureUtil
					.getPackageInfo(context, pkgName);
			if (versionCode > packageInfo.versionCode) {
				status = INSTALLED_OLDER_VERSION;
			} else {
				status = INSTALLED;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return status;
	}
	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getVersionCode(Context context, String pkgName){
		int versionCode = 0;
		try {
			PackageInfo packageInfo = SignatureUtil
					.getPackageInfo(context, pkgName);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}
}
