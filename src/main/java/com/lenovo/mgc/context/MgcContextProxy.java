package com.lenovo.mgc.context;

import android.content.Context;

/**
 * Hands out the MgcContext of the application that a context belongs to.
 */
public class MgcContextProxy {

	public static MgcContext getLegcContext(Context context) {
		return new MgcContext(context.getApplicationContext());
	}
}
