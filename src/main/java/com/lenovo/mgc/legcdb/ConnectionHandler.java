/*
 * Makes a blocking GET request to the backend. It copies the caller's parameters, adds the session
 * id and the app's version code, and appends them URL-encoded to the base URL plus the path. The
 * reply is read in full as UTF-8. A 403 raises MgcForbiddenException, any other status except 200
 * raises an MgcException, and a 200 body that is not a PDataResponse raises
 * DataDeserializeException. Because it blocks, it belongs off the UI thread.
 */
package com.lenovo.mgc.legcdb;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.context.MgcContext;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.PackageInfoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking GET requests to the backend: the base URL, the session id and the app's version code
 * are added here.
 */
public class ConnectionHandler {

	/**
	 * 20 seconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public static PDataResponse getPDataResponse(String path, Map<String, String> params)
			throws IOException, MgcException, MgcForbiddenException, DataDeserializeException {
		Context context = MgcApplication.getInstance();
		MgcContext mgcContext = MgcContextProxy.getLegcContext(context);
		// The copy leaves the caller's map unchanged. Caller parameters named mSessionId or
		// legcVersionCode are overwritten.
		Map<String, String> all = new HashMap<String, String>(params);
		all.put("mSessionId", mgcContext.getSessionId());
		try {
			all.put("legcVersionCode", "" + PackageInfoUtils.getAppInfo(context, context.getPackageName()).getVersionCode());
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package can't be found, version 0 is sent.
			all.put("legcVersionCode", "0");
		}
		StringBuilder url = new StringBuilder(mgcContext.getBaseUrl()).append(path);
		// Only the first parameter written gets '?'. Null values are skipped and don't use up the
		// '?', so {a=1, b=null, c=2} gives "?a=1&c=2", in whatever order the HashMap yields.
		char separator = '?';
		for (Map.Entry<String, String> param : all.entrySet()) {
			if (param.getValue() != null) {
				url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = '&';
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new MgcForbiddenException(path);
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw MgcException.dataResponseError(status);
			}
			IData data = DataHelper.fromData(read(connection.getInputStream()));
			if (!(data instanceof PDataResponse)) {
				throw new DataDeserializeException("no data response");
			}
			return (PDataResponse) data;
		} finally {
			// Runs on every path once the connection is opened, including the thrown exceptions.
			connection.disconnect();
		}
	}

	/**
	 * Reads to the end of the stream and closes it even when reading fails.
	 */
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
