/*
 * Sends requests through one MgcAsyncHttpClient, using paths relative to the backend's base URL.
 * Each request gets its own ResponseHandler, which remembers the caller's path and tag. A reply is
 * parsed into protocol data and sent to one hook. Unparsable bodies and non-PDataResponse bodies
 * go to onDataDeserializeException, protocol status codes 400, 401, 500 and 900 go to
 * onServerException, and any other status goes to onSuccess. HTTP failures go to
 * onNetworkException. The hooks are empty here, so subclasses override the ones they need. The
 * context must be set before any request, because getUrl reads the base URL from it.
 */
package com.lenovo.mgc.framework.controller;

import android.content.Context;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.mgc.base.http.MgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Sends a controller's requests to the backend and hands each outcome, by path and tag, to one of
 * the hooks.
 */
public abstract class HttpController {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * One client per controller, shared by all of its requests.
	 */
	private final MgcAsyncHttpClient client = new MgcAsyncHttpClient();

	protected Context context;

	public HttpController() {
	}

	public HttpController(Context context) {
		setContext(context);
	}

	/**
	 * Keeps the client's context in step with the controller's.
	 */
	public void setContext(Context context) {
		this.context = context;
		client.setContext(context);
	}

	public void doGet(long tag, String url, RequestParams params) {
		// The handler gets the relative path, not the full URL, so hooks report the path that the
		// caller passed.
		client.get(getUrl(url), params, new ResponseHandler(url, tag));
	}

	/**
	 * Posts one protocol object's JSON as the request body.
	 */
	public void doPost(long tag, String url, Header[] headers, String json) {
		client.post(getUrl(url), headers, new StringEntity(json, "UTF-8"),
				new ResponseHandler(url, tag), "application/json; charset=UTF-8");
	}

	/**
	 * Posts a multipart form: the named text fields, each JSON as a field "json", and the named
	 * files.
	 */
	public void doSubmit(long tag, String url, String[] names, String[] values, String[] jsons,
			String[] fileNames, File[] files) {
		MultipartEntity entity = new MultipartEntity();
		try {
			for (int i = 0; names != null && i < names.length; i++) {
				// names and values are paired by index, so values needs at least as many entries
				// as names; fileNames and files below are paired the same way.
				entity.addPart(names[i], new StringBody(values[i], UTF_8));
			}
			for (int i = 0; jsons != null && i < jsons.length; i++) {
				// Each JSON string becomes a separate part, and all of them use the field name
				// "json". Three strings give three "json" parts.
				entity.addPart("json", new StringBody(jsons[i], UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
			// If a text part can't be encoded, nothing is sent, and the failure is reported with
			// the same path and tag.
			onLocalException(url, tag, e);
			return;
		}
		for (int i = 0; fileNames != null && i < fileNames.length; i++) {
			entity.addPart(fileNames[i], new FileBody(files[i]));
		}
		// Null headers and a null content type are passed, which leaves the content type to the
		// multipart entity.
		client.post(getUrl(url), null, entity, new ResponseHandler(url, tag), null);
	}

	private String getUrl(String url) {
		return MgcContextProxy.getLegcContext(context).getBaseUrl() + url;
	}

	protected void onLocalException(String url, long protocolId, Throwable e) {
	}

	protected void onNetworkException(String url, long protocolId, Throwable e) {
	}

	protected void onServerException(String url, long protocolId, int serverCode, String serverDescription) {
	}

	protected void onDataDeserializeException(String url, long protocolId, String dataDescription, String content) {
	}

	protected void onSuccess(String url, long protocolId, PDataResponse response) {
	}

	private class ResponseHandler extends AsyncHttpResponseHandler {

		private final String url;
		private final long tag;

		ResponseHandler(String url, long tag) {
			this.url = url;
			this.tag = tag;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// An empty body is parsed as "" rather than failing on null.
			String content = responseBody == null ? "" : new String(responseBody, UTF_8);
			IData data;
			try {
				data = DataHelper.fromData(content);
			} catch (DataDeserializeException e) {
				onDataDeserializeException(url, tag, e.getMessage(), content);
				return;
			}
			if (!(data instanceof PDataResponse)) {
				onDataDeserializeException(url, tag, "no data response", content);
				return;
			}
			PDataResponse response = (PDataResponse) data;
			// These are the protocol response's own status codes, not the HTTP statusCode passed
			// to this method.
			switch (response.getStatusCode()) {
			case 400:
			case 401:
			case 500:
			case 900:
				onServerException(url, tag, response.getStatusCode(), "status " + response.getStatusCode());
				break;
			default:
				// The call is qualified because an unqualified onSuccess would be looked up only
				// among this handler's methods, and their arguments don't match.
				HttpController.this.onSuccess(url, tag, response);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The HTTP status and body are dropped and only the Throwable reaches the hook, so an
			// error reply from the server counts as a network failure.
			onNetworkException(url, tag, error);
		}
	}
}
