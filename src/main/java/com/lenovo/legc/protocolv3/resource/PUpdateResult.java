/*
 * Reports an available app update. Every field is read-only and set only when Gson reads the
 * reply, so any key the reply lacks stays null, false or 0. Every instance sorts as 0.
 */
package com.lenovo.legc.protocolv3.resource;

import com.lenovo.legc.protocolv3.IData;

import java.io.Serializable;

/**
 * Whether a newer version of the app is out, and which.
 */
public class PUpdateResult implements IData, Serializable {

	/**
	 * Keeps Java serialization of stored results readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private boolean haveUpdate;
	private String appName;
	private String versionName;
	private int versionCode;
	private String description;
	private String downloadUrl;
	private long size;

	public boolean isHaveUpdate() {
		return haveUpdate;
	}

	public String getAppName() {
		return appName;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getSize() {
		return size;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return 0;
	}
}
