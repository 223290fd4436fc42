package com.lenovo.mgc.legcdb;

/**
 * The backend refused the request (HTTP 403).
 */
public class MgcForbiddenException extends Exception {

	private static final long serialVersionUID = 1L;

	public MgcForbiddenException(String message) {
		super(message);
	}
}
