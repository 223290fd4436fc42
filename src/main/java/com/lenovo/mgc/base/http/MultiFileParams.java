package com.lenovo.mgc.base.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The files of a multipart request, by field name.
 */
public class MultiFileParams {

	private final Map<String, FileEntityList> fileParams = new HashMap<String, FileEntityList>();

	public Map<String, FileEntityList> getFileParams() {
		return fileParams;
	}
}
