/*
 * Passes a parsed answer to the subclass's onReponseOk. Each failure hook posts a RequestFailEvent
 * that carries the path, the tag, a kind of failure and a localized message. Events go through the
 * EventManager given by setEventManager, and only local exceptions are also logged.
 */
package com.lenovo.mgc.framework.controller;

import android.content.Context;

import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;

/**
 * A controller that hands each answer to {@link #onReponseOk} and tells its screen of every
 * failure with a {@link RequestFailEvent} on the screen's event bus.
 */
public abstract class HandleResposeHttpController extends HttpController {

	/** Kinds of failure, as RequestFailEvent.getType() tells them. */
	private static final int FAIL_LOCAL = 1;
	private static final int FAIL_NETWORK = 2;
	private static final int FAIL_SERVER = 3;

	/**
	 * Null until setEventManager is called; post checks for null, so a controller that has no bus
	 * drops its failure events without error.
	 */
	private EventManager eventManager;

	public HandleResposeHttpController() {
	}

	public HandleResposeHttpController(Context context) {
		super(context);
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

	public void post(Object event) {
		if (eventManager != null) {
			eventManager.post(event);
		}
	}

	/**
	 * Uses the inherited context, so the context constructor or setContext must have run before
	 * any failure hook fires.
	 */
	public String getStringMsg(int resId) {
		return context.getString(resId);
	}

	public abstract void onReponseOk(String url, long tag, PDataResponse response);

	@Override
	protected void onSuccess(String url, long protocolId, PDataResponse response) {
		onReponseOk(url, protocolId, response);
	}

	@Override
	protected void onLocalException(String url, long protocolId, Throwable e) {
		LogHelper.e("local exception " + url, e);
		post(new RequestFailEvent(url, protocolId, FAIL_LOCAL, getStringMsg(R.string.errmsg_server_exception)));
	}

	@Override
	protected void onNetworkException(String url, long protocolId, Throwable e) {
		// The Throwable is not logged or passed on; the screen only gets the kind and the
		// network-error text.
		post(new RequestFailEvent(url, protocolId, FAIL_NETWORK, getStringMsg(R.string.errmsg_network_exception)));
	}

	@Override
	protected void onServerException(String url, long protocolId, int serverCode, String serverDescription) {
		post(new RequestFailEvent(url, protocolId, FAIL_SERVER, getStringMsg(R.string.errmsg_server_exception)));
	}

	@Override
	protected void onDataDeserializeException(String url, long protocolId, String dataDescription, String content) {
		// Bad or unparsable data reports the same FAIL_SERVER kind and text as an error status
		// from the server, so a screen cannot tell the two apart by type.
		post(new RequestFailEvent(url, protocolId, FAIL_SERVER, getStringMsg(R.string.errmsg_server_exception)));
	}
}
