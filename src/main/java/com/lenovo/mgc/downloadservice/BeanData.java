package com.lenovo.mgc.downloadservice;

/**
 * A download's state, as the download thread reports it to the service.
 */
public class BeanData {

	public long id;
	public long resourceId;
	public long downloadLen;
	public int status;
	public String filePathAndName;
	public String appName;
	public int versionCode;
	public String versionName;
	public String packageName;
}
