package com.lenovo.mgc.downloadservice;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Where the downloads are kept: the rows of the download provider, and the folder of the files.
 */
public class DownloadManager {

	public static final String AUTHORITY = "com.lenovonc.mgc.downloads";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

	/** Below the external storage's root. */
	public static final String DOWNLOAD_DIR = "/legc/download";

	public static Uri getIdUri(long id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}
}
