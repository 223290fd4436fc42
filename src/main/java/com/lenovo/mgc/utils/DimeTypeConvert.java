package com.lenovo.mgc.utils;

import android.content.Context;

/**
 * Density-independent pixels to screen pixels.
 */
public class DimeTypeConvert {

	public static float Dp2Px(Context context, int dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
