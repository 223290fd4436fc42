package com.lenovo.mgc.base.http;

import org.apache.http.entity.mime.content.FileBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The files sent under one field name of a multipart request.
 */
public class FileEntityList {

	private final List<FileBody> fileBodies = new ArrayList<FileBody>();

	public int size() {
		return fileBodies.size();
	}

	public List<FileBody> getFileBodies() {
		return fileBodies;
	}
}
