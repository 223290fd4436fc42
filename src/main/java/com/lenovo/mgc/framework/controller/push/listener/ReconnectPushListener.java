package com.lenovo.mgc.framework.controller.push.listener;

import android.content.Context;

import com.lenovo.mgc.framework.controller.push.peer.ConnectionStatus;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the push connection up: connects again when it is lost, with a new client id when the
 * broker refuses this one, and subscribes again once connected if the user had subscribed.
 */
public class ReconnectPushListener implements PropertyChangeListener {

	/** What happened to the connection, as Connection.addMonitor tells it. */
	public enum Status {
		LOST, SUBSCRIBED, UNSUBSCRIBED, CLIENT_CONFLICT, CONNECT_ERROR
	}

	private final Context context;

	public ReconnectPushListener(Context context) {
		this.context = context;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Entrance entrance = Entrance.getInstance(context);
		if ("connectionStatus".equals(event.getPropertyName())
				&& event.getNewValue() == ConnectionStatus.CONNECTED && entrance.issubscribe) {
			entrance.subscribe();
		} else if ("monitor".equals(event.getPropertyName())) {
			if (event.getNewValue() == Status.LOST) {
				entrance.connect();
			} else if (event.getNewValue() == Status.CLIENT_CONFLICT) {
				entrance.forceReconnect();
			}
		}
	}
}
