/*
 * Describes how one app version is distributed: package, version code, display name and version,
 * text, creation time, and the device conditions in minLevel, deviceDescription, minSdkInt and
 * vibeRomVersion, plus a signature check flag and serial number. The same type appears alone as
 * IData, embedded in PResource and listed in PResourceMessage.
 */
package com.lenovo.legc.protocolv4.resource;

import com.lenovo.legc.protocolv3.IData;

/**
 * A release of an app to the devices that it fits.
 */
public class PResourceDistribute implements IData {

	private String packageName;
	private int versionCode;
	private String appName;
	private String appVersion;
	private String content;
	private long createTime;
	private int minLevel;
	private String deviceDescription;
	private int minSdkInt;
	private int vibeRomVersion;
	/**
	 * Read together with signatureSerialNumber; the class only carries both values and checks
	 * nothing itself.
	 */
	private boolean verifySignature;
	private String signatureSerialNumber;

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public int getMinSdkInt() {
		return minSdkInt;
	}

	public int getVibeRomVersion() {
		return vibeRomVersion;
	}

	public boolean isVerifySignature() {
		return verifySignature;
	}

	public String getSignatureSerialNumber() {
		return signatureSerialNumber;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// Orders distributions by creation time, unlike PResource, which orders by id.
		return createTime;
	}
}
