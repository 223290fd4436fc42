package com.lenovo.mgc;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application: keeps the one instance that the screens and services reach through
 * {@link #getInstance()}.
 */
public class MgcApplication extends Application {

	private static MgcApplication instance;

	private String userId;
	private String chatLogin = "";

	public static MgcApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** "true" once the chat service has logged in, "false" when a new login must redo it. */
	public void setChatLogin(String chatLogin) {
		this.chatLogin = chatLogin;
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
