/*
 * Holds a release's download info and its extra resource info as a plain list item; both stay null
 * until set, and the class name and a constant sort id of 0 let lists treat it as protocol data.
 */
package com.lenovo.mgc.ui.detail.model;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv4.resource.PResourceExtraInfo;
import com.lenovo.mgc.ui.versionpublish.model.DownloadInfo;

/**
 * A release shown in its detail: its download and what people did with it.
 */
public class GroupResourceInfo implements IData {

	private DownloadInfo downloadInfo;
	private PResourceExtraInfo pResourceExtraInfo;

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public PResourceExtraInfo getpResourceExtraInfo() {
		return pResourceExtraInfo;
	}

	public void setpResourceExtraInfo(PResourceExtraInfo pResourceExtraInfo) {
		this.pResourceExtraInfo = pResourceExtraInfo;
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
