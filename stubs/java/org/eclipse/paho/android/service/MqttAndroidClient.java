/*
 * Passes each call straight to an in-process MqttAsyncClient and reposts every completion and
 * message callback onto the main thread's looper.
 */
package org.eclipse.paho.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Replacement for the Paho Android service's MqttAndroidClient, with the members of the build that
 * this app was written against (heartbeat and isBindedService are not in the served one). It hands
 * on to Paho's own MqttAsyncClient in this process, binds no service, and calls back on the main
 * thread as the Android client does.
 */
public class MqttAndroidClient {

	private final MqttAsyncClient client;
	private final Handler main = new Handler(Looper.getMainLooper());

	public MqttAndroidClient(Context context, String serverURI, String clientId) {
		try {
			// Unlike the service-backed client, which by default persists in-flight messages to
			// files in the app's storage, pending messages here live in memory and are lost with
			// the process; a malformed server URI fails here rather than at connect.
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		} catch (MqttException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback)
			throws MqttException {
		return client.connect(options, userContext, onMain(callback));
	}

	public IMqttToken disconnect(Object userContext, IMqttActionListener callback) throws MqttException {
		return client.disconnect(userContext, onMain(callback));
	}

	public IMqttToken subscribe(String[] topics, int[] qos, Object userContext, IMqttActionListener callback)
			throws MqttException {
		return client.subscribe(topics, qos, userContext, onMain(callback));
	}

	public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback)
			throws MqttException {
		return client.subscribe(topic, qos, userContext, onMain(callback));
	}

	public IMqttToken unsubscribe(String[] topics, Object userContext, IMqttActionListener callback)
			throws MqttException {
		return client.unsubscribe(topics, userContext, onMain(callback));
	}

	public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener callback)
			throws MqttException {
		return client.unsubscribe(topic, userContext, onMain(callback));
	}

	public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
			IMqttActionListener callback) throws MqttException {
		return client.publish(topic, payload, qos, retained, userContext, onMain(callback));
	}

	/** Pings the broker now. */
	public IMqttToken heartbeat(Object userContext, IMqttActionListener callback) throws MqttException {
		return client.checkPing(userContext, onMain(callback));
	}

	public void setCallback(final MqttCallback callback) {
		client.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(final Throwable cause) {
				main.post(() -> callback.connectionLost(cause));
			}

			@Override
			public void messageArrived(final String topic, final MqttMessage message) {
				main.post(() -> {
					try {
						callback.messageArrived(topic, message);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
			}

			@Override
			public void deliveryComplete(final IMqttDeliveryToken token) {
				main.post(() -> callback.deliveryComplete(token));
			}
		});
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public String getClientId() {
		return client.getClientId();
	}

	/** No service is bound: the client runs in this process. */
	public boolean isBindedService() {
		return false;
	}

	/** Nothing was registered with the system. */
	public void unregisterResources() {
	}

	public void close() {
		try {
			client.close();
		} catch (MqttException e) {
			throw new IllegalStateException(e);
		}
	}

	private IMqttActionListener onMain(final IMqttActionListener listener) {
		return new IMqttActionListener() {
			@Override
			public void onSuccess(final IMqttToken token) {
				main.post(() -> listener.onSuccess(token));
			}

			@Override
			public void onFailure(final IMqttToken token, final Throwable exception) {
				main.post(() -> listener.onFailure(token, exception));
			}
		};
	}
}
