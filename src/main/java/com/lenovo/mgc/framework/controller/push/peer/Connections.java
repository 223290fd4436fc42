/*
 * Keeps a process-wide registry of push connections keyed by client handle, created by the first
 * getInstance call. It also builds the MQTT Android clients that those connections wrap.
 */
package com.lenovo.mgc.framework.controller.push.peer;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The push connections of the app, by client handle.
 */
public class Connections {

	private static Connections instance;

	private final Map<String, Connection> connections = new HashMap<String, Connection>();

	public static synchronized Connections getInstance(Context context) {
		if (instance == null) {
			// The method is synchronized, so concurrent first calls still create only one
			// instance.
			instance = new Connections();
		}
		return instance;
	}

	public Connection getConnection(String clientHandle) {
		return connections.get(clientHandle);
	}

	public Map<String, Connection> getConnections() {
		// Returns the live map, so changes made through it change the registry itself.
		return connections;
	}

	public void addConnection(Connection connection) {
		// A second connection with the same handle replaces the first.
		connections.put(connection.handle(), connection);
	}

	public void removeConnection(Connection connection) {
		connections.remove(connection.handle());
	}

	public MqttAndroidClient createClient(Context context, String serverUri, String clientId) {
		return new MqttAndroidClient(context, serverUri, clientId);
	}
}
