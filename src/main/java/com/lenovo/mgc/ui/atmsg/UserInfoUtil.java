package com.lenovo.mgc.ui.atmsg;

import android.content.Context;
import android.content.Intent;

import com.lenovo.mgc.context.MgcContextProxy;

/**
 * The user that a screen is about: the intent's "userId", else the logged-in user.
 */
public class UserInfoUtil {

	private static final String USER_ID = "userId";

	public static long getUserId(Intent intent, Context context) {
		if (intent != null && intent.hasExtra(USER_ID)) {
			return intent.getLongExtra(USER_ID, 0);
		}
		return MgcContextProxy.getLegcContext(context).getLoginUserId();
	}

	public static void setUserIdToExtar(Intent intent, long userId) {
		intent.putExtra(USER_ID, userId);
	}
}
