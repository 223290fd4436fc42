package com.lenovo.mgc.downloadservice;

/**
 * Hears a download thread's progress and changes of state.
 */
public interface DownloadStatusCallBackListener {

	void onDownloadSize(long id, long resourceId, long downloadSize);

	void onDownloadExeStatus(BeanData data);
}
