/*
 * Turns each broadcast from the download service into a ResponseDownloadBroadcastData and passes
 * it to the listener given at construction. Intents with any other action are ignored.
 */
package com.lenovo.mgc.downloadservice.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the download service's broadcasts on to a listener.
 */
public class DefaultClientDownloadReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.sqnc.mgc.download.intent.action.clientBroadcast";

	private final DownloadChangeListener listener;

	public DefaultClientDownloadReceiver(DownloadChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION.equals(intent.getAction())) {
			return;
		}
		// Missing extras fall back to defaults: status 0, resourceId -1 (none), downloadSize 0 and
		// a null localFilePath.
		ResponseDownloadBroadcastData data = new ResponseDownloadBroadcastData();
		data.status = intent.getIntExtra("com.sqnc.mgc.download.status.intent.extra", 0);
		data.resourceId = intent.getLongExtra("com.sqnc.mgc.download.refId.intent.extra", -1);
		data.downloadSize = intent.getLongExtra("com.sqnc.mgc.download.downloadSize.intent.extra", 0);
		data.localFilePath = intent.getStringExtra("com.sqnc.mgc.intent.fileSavePath");
		listener.onReceive(data);
	}
}
