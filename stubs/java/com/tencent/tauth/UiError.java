package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Open SDK (sign-in is not rebuilt): why a QQ call failed.
 */
public class UiError {

	public final int errorCode;
	public final String errorMessage;
	public final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
