package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Open SDK (sign-in is not rebuilt): the callback of a QQ call.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
