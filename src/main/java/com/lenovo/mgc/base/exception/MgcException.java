/*
 * Wraps failed requests together with the string resource that tells the user what went wrong. The
 * factories cover parse errors, bad status codes and network failures. The public constructor
 * leaves the id at -1, so makeToast shows nothing for such an exception.
 */
package com.lenovo.mgc.base.exception;

import android.content.Context;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovonc.mgc.R;

/**
 * A failed request, with the id of the text that tells the user (-1 for none).
 */
public class MgcException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means there is no user message; makeToast checks for this value before showing a toast.
	 */
	private int errorResId = -1;

	public MgcException(String message) {
		super(message);
	}

	private MgcException(String message, Throwable cause, int errorResId) {
		super(message, cause);
		this.errorResId = errorResId;
	}

	public static MgcException parser(DataDeserializeException e) {
		return new MgcException(e.getMessage(), e, R.string.errmsg_server_exception);
	}

	public static MgcException dataResponseError(int statusCode) {
		// There is no cause to attach, only the status code; a code of 500 gives the message
		// "status 500".
		return new MgcException("status " + statusCode, null, R.string.errmsg_server_exception);
	}

	public static MgcException network(Exception e) {
		return new MgcException(e.getMessage(), e, R.string.errmsg_network_exception);
	}

	public int getErrorResId() {
		return errorResId;
	}

	public void makeToast(Context context) {
		if (errorResId != -1) {
			Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show();
		}
	}
}
