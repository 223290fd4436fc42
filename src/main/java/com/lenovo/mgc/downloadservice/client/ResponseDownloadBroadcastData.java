package com.lenovo.mgc.downloadservice.client;

/**
 * A download's change, as the download service broadcasts it; resourceId -1 is none.
 */
public class ResponseDownloadBroadcastData {

	public long resourceId = -1;
	public int status;
	public long downloadSize;
	public String localFilePath;
}
