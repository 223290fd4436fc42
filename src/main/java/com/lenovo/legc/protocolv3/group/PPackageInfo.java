/*
 * Filled on the client through setters and has no getters. Because it is not an IData,
 * DataHelper.toJson writes its fields as plain JSON without a className key.
 */
package com.lenovo.legc.protocolv3.group;

/**
 * An installed package as the device reports it, to find the releases that fit.
 */
public class PPackageInfo {

	private String model;
	private String packageName;
	/**
	 * An int, so it stays 0 when never set, as do versionCode and vibeRomVersion.
	 */
	private int sdkInt;
	private String signature;
	private boolean install;
	private int versionCode;
	private int vibeRomVersion;

	public void setModel(String model) {
		this.model = model;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSdkInt(int sdkInt) {
		this.sdkInt = sdkInt;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVibeRomVersion(int vibeRomVersion) {
		this.vibeRomVersion = vibeRomVersion;
	}
}
