package com.lenovo.mgc.context;

import android.content.Context;

import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovonc.mgc.R;

/**
 * Where the backend is and who is logged in to it.
 */
public class MgcContext {

	private final Context context;
	private final LoginManager loginManager;

	MgcContext(Context context) {
		this.context = context;
		this.loginManager = new LoginManager(context);
	}

	public String getBaseUrl() {
		return AppConfig.getSharedPreferences(context).getString(AppConfig.BASE_URL_KEY,
				context.getString(R.string.base_url));
	}

	public String getSessionId() {
		TLoginInfo loginInfo = loginManager.getLoginInfo();
		return loginInfo == null ? null : loginInfo.getSessionId();
	}
}
