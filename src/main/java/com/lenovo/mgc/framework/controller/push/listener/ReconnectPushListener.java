package com.lenovo.mgc.framework.controller.push.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.mgc.framework.controller.push.peer.ConnectionStatus;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the push connection up: connects again when it is lost, again after a while when the
 * broker can't be reached, with a new client id when the broker refuses this one, and once
 * connected subscribes again, with the user's own groups, if the user had subscribed.
 */
public class ReconnectPushListener implements PropertyChangeListener {

	/** What happened to the connection, as Connection.addMonitor tells it. */
	public enum Status {
		LOST, SUBSCRIBED, UNSUBSCRIBED, CLIENT_CONFLICT, CONNECT_ERROR
	}

	/** How long to wait before connecting again to a broker that could not be reached. */
	private static final long RETRY_DELAY = 5000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ReconnectPushListener(Context context) {
		this.context = context;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		Entrance entrance = Entrance.getInstance(context);
		if ("connectionStatus".equals(event.getPropertyName())
				&& event.getNewValue() == ConnectionStatus.CONNECTED && entrance.issubscribe) {
			entrance.subscribe();
			new FreshGroupsAsyncHttpClient(context).fresh();
		} else if ("monitor".equals(event.getPropertyName())) {
			if (event.getNewValue() == Status.LOST) {
				entrance.connect();
			} else if (event.getNewValue() == Status.CONNECT_ERROR) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Entrance.getInstance(context).connect();
					}
				}, RETRY_DELAY);
			} else if (event.getNewValue() == Status.CLIENT_CONFLICT) {
				entrance.forceReconnect();
			}
		}
	}
}
