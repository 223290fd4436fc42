/*
 * Holder of one row of the downloads table. filePath and fileName are preferred values only: their
 * getters go through getLocalFilePath and getLocalFileName, which fall back to a default folder
 * and a name built from the package and version. threadId and lastModTime can be set but not read
 * here.
 */
package com.lenovo.mgc.downloadservice;

import android.os.Environment;

import java.io.File;

/**
 * A row of the downloads table.
 */
public class DownloadBean {

	private long id;
	private String downloadUrl;
	private int netWorkStatus;
	private String filePath;
	private String fileName;
	private String appName;
	private String packageName;
	private int versionCode;
	private String versionName;
	private int threadId;
	private String resourceId;
	private long downloadLength;
	private long totalBytes;
	private int downloadStatus;
	private long lastModTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getNetWorkStatus() {
		return netWorkStatus;
	}

	public void setNetWorkStatus(int netWorkStatus) {
		this.netWorkStatus = netWorkStatus;
	}

	/** The folder that the file downloads to, as getLocalFilePath gives it. */
	public String getFilePath() {
		// Never returns the raw field; a blank or null value gives the default folder.
		return getLocalFilePath();
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** The file's name, as getLocalFileName gives it. */
	public String getFileName() {
		return getLocalFileName();
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public long getDownloadLength() {
		return downloadLength;
	}

	public void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setLastModTime(long lastModTime) {
		this.lastModTime = lastModTime;
	}

	/** The folder that the file downloads to: the stored one, else the app's download folder, made. */
	public String getLocalFilePath() {
		// A value of only spaces counts as absent, since it is trimmed before the length test.
		if (filePath != null && filePath.trim().length() > 0) {
			return filePath;
		}
		// DOWNLOAD_DIR is joined under the external storage root, giving <root>/legc/download.
		File folder = new File(Environment.getExternalStorageDirectory(), DownloadManager.DOWNLOAD_DIR);
		// Calling the getter creates the folder as a side effect. The result of mkdirs is not
		// checked, and the path is returned either way.
		folder.mkdirs();
		return folder.getPath();
	}

	/** The file's name: the stored one, else one made of the package and version. */
	public String getLocalFileName() {
		if (fileName != null && fileName.trim().length() > 0) {
			return fileName;
		}
		// For example, packageName "com.example.app" and versionCode 12 give
		// "com.example.app_12.apk". A null packageName gives "null_12.apk".
		return packageName + "_" + versionCode + ".apk";
	}
}
