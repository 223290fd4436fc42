package com.lenovo.legc.protocolv3;

/**
 * The text could not be read back into protocol objects.
 */
public class DataDeserializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataDeserializeException(String message) {
		super(message);
	}
}
