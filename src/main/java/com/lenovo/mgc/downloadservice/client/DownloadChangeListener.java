package com.lenovo.mgc.downloadservice.client;

/**
 * Hears the download service's broadcasts of a download's change.
 */
public interface DownloadChangeListener {

	void onReceive(ResponseDownloadBroadcastData data);
}
