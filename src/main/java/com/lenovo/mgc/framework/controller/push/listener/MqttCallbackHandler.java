/*
 * Passes MQTT client callbacks to the Connection registered under clientHandle, looked up again in
 * each callback so a removed connection is only logged. A lost connection is logged as an action,
 * marked disconnected and posted as LOST; each arrived message is decoded and added to the
 * connection with its topic.
 */
package com.lenovo.mgc.framework.controller.push.listener;

import android.content.Context;
import android.util.Log;

import com.lenovo.mgc.framework.controller.push.peer.Connection;
import com.lenovo.mgc.framework.controller.push.peer.ConnectionStatus;
import com.lenovo.mgc.framework.controller.push.peer.Connections;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCallbackHandler implements MqttCallback {
	private String clientHandle;
	// 本MqttCallback 是依赖于clientHandle 所对应的连接信息。
	private Context context;

	public MqttCallbackHandler(Context context, String clientHandle) {
		this.context = context;
		this.clientHandle = clientHandle;
	}

	// 当连接丢失时调用
	public void connectionLost(Throwable cause) {
		Log.d("push", "connectionLost");
		// A call with a null cause is only logged and changes nothing.
		if (cause != null) {
			Connection c = Connections.getInstance(context).getConnection(clientHandle);
			if (c == null) {
				Log.e("push", clientHandle + "connection is null");
				// Logs the keys that are registered, to show which handles exist when the lookup
				// fails.
				Log.e("push", "connection key is:" + Connections.getInstance(context).getConnections().keySet().toString());
			} else {
				c.addAction("Connection Lost");
				c.changeConnectionStatus(ConnectionStatus.DISCONNECTED);
				c.addMonitor(ReconnectPushListener.Status.LOST);
			}
		}
	}

	// 当收到消息时调用
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		if (c == null) {
			Log.e("push", clientHandle + "connection is null");
			return;
		}
		// Decoded with the platform default charset, which is UTF-8 on Android.
		String msg = new String(message.getPayload());
		Log.d("push", topic+"||"+msg);
		c.addMessage(msg,topic);
	}

	// 当消息传递完毕且发送了确认信息时调用
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

}
