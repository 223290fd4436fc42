package com.easemob;

/**
 * Stand-in for the Easemob chat SDK (a chat service, not rebuilt): the outcome of a chat call.
 */
public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
