package com.lenovo.mgc.context;

import android.content.Context;
import android.net.Uri;

import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovonc.mgc.R;

import java.io.File;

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

	public TLoginInfo getLoginInfo() {
		return loginManager.getLoginInfo();
	}

	public long getLoginUserId() {
		TLoginInfo loginInfo = loginManager.getLoginInfo();
		return loginInfo == null ? 0 : loginInfo.getUserId();
	}

	/**
	 * Where the backend serves an image file, whole or as a thumbnail; a full URL stays as it is.
	 */
	public String getImageUrl(String fileName, boolean thumbnail) {
		if (fileName == null || fileName.startsWith("http://") || fileName.startsWith("https://")) {
			return fileName;
		}
		return getBaseUrl() + "/factory/staticContent?type=pic&filename=" + Uri.encode(fileName)
				+ (thumbnail ? "&thumbnail=true" : "");
	}

	/** A local image file as the image loader reads it. */
	public String getImageUrlFormFile(File file) {
		return Uri.fromFile(file).toString();
	}
}
