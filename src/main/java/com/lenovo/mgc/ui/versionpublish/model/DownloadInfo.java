/*
 * Holds one release as plain fields behind getters and setters, with no logic apart from the two
 * IData methods. Being Serializable, it can be written out whole. Being IData, it can sit in the
 * app's lists, where getClassName names its type and getSortId orders it by createTime.
 */
package com.lenovo.mgc.ui.versionpublish.model;

import com.lenovo.legc.protocolv3.IData;

import java.io.Serializable;

/**
 * A release of an app as the download lists show it: what it is, where it downloads from and
 * how far its download and install have come.
 */
public class DownloadInfo implements IData, Serializable {

	/**
	 * A fixed id keeps serialized instances readable after the class is rebuilt, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long resourceId;
	private String packageName;
	private String appName;
	private String versionName;
	/**
	 * versionCode is an int while versionName is free text; the two are set separately, and
	 * nothing here keeps them in step.
	 */
	private int versionCode;
	/**
	 * Both byte counts are longs, so sizes above int's limit of 2147483647 bytes still fit.
	 */
	private long totalBytes;
	private long currentBytes;
	private String localFilePath;
	private int installStatus;
	private int initInstallStatus;
	private int netWorkStatus;
	private boolean currFinishStatus;
	private boolean firstRecord;
	private int maxCount;
	private String iconUrl;
	private String iconFileName;
	private String downloadUrl;
	/**
	 * createTime is also the sort id; see getSortId.
	 */
	private long createTime;
	private String content;
	private long groupId;

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public int getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
	}

	public int getInitInstallStatus() {
		return initInstallStatus;
	}

	public void setInitInstallStatus(int initInstallStatus) {
		this.initInstallStatus = initInstallStatus;
	}

	public int getNetWorkStatus() {
		return netWorkStatus;
	}

	public void setNetWorkStatus(int netWorkStatus) {
		this.netWorkStatus = netWorkStatus;
	}

	public boolean isCurrFinishStatus() {
		return currFinishStatus;
	}

	public void setCurrFinishStatus(boolean currFinishStatus) {
		this.currFinishStatus = currFinishStatus;
	}

	public boolean isFirstRecord() {
		return firstRecord;
	}

	public void setFirstRecord(boolean firstRecord) {
		this.firstRecord = firstRecord;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getClassName() {
		// Uses the runtime class, so a subclass reports its own name rather than DownloadInfo's.
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// The long is boxed to a Long, and a later createTime gives a larger id.
		return createTime;
	}
}
