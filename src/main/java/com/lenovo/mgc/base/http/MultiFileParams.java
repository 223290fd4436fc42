package com.lenovo.mgc.base.http;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The files of a multipart request, by field name.
 */
public class MultiFileParams {

	private final Map<String, FileEntityList> fileParams = new HashMap<String, FileEntityList>();

	/** Adds a file under a field name; a null file adds nothing. */
	public void put(String key, File file) {
		if (file == null) {
			return;
		}
		FileEntityList files = fileParams.get(key);
		if (files == null) {
			files = new FileEntityList();
			fileParams.put(key, files);
		}
		files.getFileBodies().add(new FileBody(file));
	}

	public Map<String, FileEntityList> getFileParams() {
		return fileParams;
	}
}
