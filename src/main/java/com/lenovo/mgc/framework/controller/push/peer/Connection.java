/*
 * Wraps one push client with its handle and id, and tracks its ConnectionStatus. Every change is
 * announced to the registered listeners through a PropertyChangeSupport. Status changes fire
 * "connectionStatus" with the old and new value. The other events use a null old value, so
 * repeated values still reach listeners. Connections stores each instance under its handle.
 */
package com.lenovo.mgc.framework.controller.push.peer;

import android.content.Context;

import com.lenovo.mgc.framework.controller.push.listener.ReconnectPushListener;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * One connection to the push broker: its client, its status and history. Its listeners hear every
 * change as a property change: "connectionStatus", "monitor" (a ReconnectPushListener.Status),
 * "history" and "message" (the payload of a message that arrived).
 */
public class Connection {

	private final String clientHandle;
	private final String clientId;
	private final String server;
	private final int port;
	private final boolean ssl;
	private final MqttAndroidClient client;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	/**
	 * Every action is kept for as long as the connection object lives; nothing removes entries.
	 */
	private final List<String> history = new ArrayList<String>();
	private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
	private MqttConnectOptions connectionOptions;

	public Connection(String clientHandle, String clientId, String server, int port, Context context,
			MqttAndroidClient client, boolean ssl) {
		this.clientHandle = clientHandle;
		this.clientId = clientId;
		this.server = server;
		this.port = port;
		this.client = client;
		this.ssl = ssl;
	}

	/**
	 * Package-private; Connections uses this as the map key, so it must not change after the
	 * connection is added.
	 */
	String handle() {
		return clientHandle;
	}

	public MqttAndroidClient getClient() {
		return client;
	}

	/**
	 * Only CONNECTED counts; CONNECTING, DISCONNECTING and ERROR all give false.
	 */
	public boolean isConnected() {
		return status == ConnectionStatus.CONNECTED;
	}

	public void changeConnectionStatus(ConnectionStatus status) {
		ConnectionStatus old = this.status;
		this.status = status;
		// PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
		// the same status twice notifies no one, though the value is still stored.
		changes.firePropertyChange("connectionStatus", old, status);
	}

	public void addAction(String action) {
		history.add(action);
		changes.firePropertyChange("history", null, action);
	}

	public void addMonitor(ReconnectPushListener.Status monitor) {
		// The null old value makes every monitor event fire, so two LOST reports in a row reach
		// ReconnectPushListener twice.
		changes.firePropertyChange("monitor", null, monitor);
	}

	public void addMessage(String message, String topic) {
		changes.firePropertyChange("message", null, message);
	}

	public void addConnectionOptions(MqttConnectOptions connectionOptions) {
		this.connectionOptions = connectionOptions;
	}

	public void registerChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}
}
