/*
 * Pairs an app's version name and code, both fixed by the constructor and read through getters.
 */
package com.lenovo.legc.protocolv3.resource;

/**
 * Version of an installed application.
 */
public class PAppInfo {

	private String versionName;
	private int versionCode;

	public PAppInfo(String versionName, int versionCode) {
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
