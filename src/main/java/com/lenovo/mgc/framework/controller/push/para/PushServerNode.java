package com.lenovo.mgc.framework.controller.push.para;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lenovo.mgc.AppConfig;
import com.lenovonc.mgc.R;

import java.util.UUID;

/**
 * The push broker and this device's client on it. The broker's URI is a setting
 * (AppConfig.PUSH_URI_KEY, else R.string.push_uri); the client id is kept in the settings until
 * renewed.
 */
public class PushServerNode {

	private static final String CLIENT_ID_KEY = "push_client_id";

	private final Context context;

	private PushServerNode(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PushServerNode getInstance(Context context) {
		return new PushServerNode(context);
	}

	public String getClientId() {
		SharedPreferences preferences = AppConfig.getSharedPreferences(context);
		String clientId = preferences.getString(CLIENT_ID_KEY, null);
		if (clientId == null) {
			clientId = renewClientid();
		}
		return clientId;
	}

	/** A new client id, for a broker that refuses the old one. */
	public String renewClientid() {
		String clientId = "mgc" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		AppConfig.getSharedPreferences(context).edit().putString(CLIENT_ID_KEY, clientId).commit();
		return clientId;
	}

	public String getClientHandle() {
		return getUri() + getClientId();
	}

	public String getUri() {
		return AppConfig.getSharedPreferences(context).getString(AppConfig.PUSH_URI_KEY,
				context.getString(R.string.push_uri));
	}

	public String getServer() {
		return Uri.parse(getUri()).getHost();
	}

	public int getPort() {
		return Uri.parse(getUri()).getPort();
	}

	public boolean isSsl() {
		return getUri().startsWith("ssl://");
	}

	public boolean isCleanSession() {
		return true;
	}

	/** Seconds. */
	public int getTimeout() {
		return 30;
	}

	/** Seconds. */
	public int getKeepalive() {
		return 60;
	}

	public String getUsername() {
		return "";
	}

	public String getPassword() {
		return "";
	}

	public int getQos() {
		return 1;
	}

	public String getTopic() {
		return "mgc/world";
	}

	public String getMessage() {
		return "";
	}

	public boolean getRetained() {
		return false;
	}
}
