/*
 * Describes one app release in a group: package, version code and name, file size, download link,
 * icon, owner and text. It nests a PResourceDistribute with the release's distribution details and
 * a PResourceExtraInfo with reply and thank data. Every field is read-only, and getSortId orders
 * releases by id.
 */
package com.lenovo.legc.protocolv4.resource;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.user.PUser;

/**
 * An app release of a group, with its download.
 */
public class PResource implements IData {

	private long id;
	private String packageName;
	private int versionCode;
	private String versionName;
	private String appName;
	private long createTime;
	private long fileSize;
	private String downloadUrl;
	private PImage icon;
	private long groupId;
	/**
	 * The same distribution type that PResourceMessage lists, embedded here for this single
	 * release.
	 */
	private PResourceDistribute resourceDistribute;
	/**
	 * Not an IData, so it is only reached through this release and never stands alone in a list.
	 */
	private PResourceExtraInfo resourceExtraInfo;
	private String externalPageUrl;
	private String content;
	private PUser owner;

	public long getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getAppName() {
		return appName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public PImage getIcon() {
		return icon;
	}

	public long getGroupId() {
		return groupId;
	}

	public PResourceDistribute getResourceDistribute() {
		return resourceDistribute;
	}

	public PResourceExtraInfo getResourceExtraInfo() {
		return resourceExtraInfo;
	}

	public String getExternalPageUrl() {
		return externalPageUrl;
	}

	public String getContent() {
		return content;
	}

	public PUser getOwner() {
		return owner;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// The long id is autoboxed to a Long; creation time plays no part in the order.
		return id;
	}
}
