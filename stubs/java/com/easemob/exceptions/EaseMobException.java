package com.easemob.exceptions;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): a failed chat call.
 */
public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
