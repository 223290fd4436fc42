package com.lenovo.legc.protocolv3;

import java.util.ArrayList;
import java.util.List;

/**
 * The envelope of every server answer: a protocol status code and the list of items.
 */
public class PDataResponse implements IData {

	/** Written by plain Gson too, so that DataHelper can read such text back. */
	private String className = getClass().getName();
	private int statusCode;
	private List<IData> data = new ArrayList<IData>();

	public PDataResponse() {
	}

	public PDataResponse(int statusCode, List<IData> data) {
		this.statusCode = statusCode;
		this.data = data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public List<IData> getData() {
		return data;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return statusCode;
	}
}
