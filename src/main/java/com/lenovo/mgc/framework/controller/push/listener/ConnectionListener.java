/*
 * Receives completion callbacks from asynchronous MQTT operations and records their outcome on the
 * Connection registered under clientHandle. The Action given at construction picks the handler; on
 * success and on failure the connection is looked up again through Connections, and if it is gone
 * only an error is logged. The handlers add a localized text to the connection's action log, and
 * some also change the connection status or post a ReconnectPushListener.Status through
 * addMonitor. additionalArgs carry extra values such as topics into the formatted text.
 */
package com.lenovo.mgc.framework.controller.push.listener;

import android.content.Context;
import android.util.Log;

import com.lenovo.mgc.framework.controller.push.peer.Connection;
import com.lenovo.mgc.framework.controller.push.peer.ConnectionStatus;
import com.lenovo.mgc.framework.controller.push.peer.Connections;
import com.lenovonc.mgc.R;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 本类负责处理异步调用之后触发的各类回调
 */
public class ConnectionListener implements IMqttActionListener {
	// 连接信息的Listener。连接信息由构造函数传入。
	private String clientHandle;
	private Context context;
	private Action action;
	/**
	 * Filled from varargs, so it is an empty array, not null, when the caller passes no extra
	 * values.
	 */
	private String[] additionalArgs;

	public ConnectionListener(Context context, Action action, String clientHandle, String... additionalArgs) {
		this.context = context;
		this.action = action;
		this.clientHandle = clientHandle;
		this.additionalArgs = additionalArgs;
	}
	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		if (c == null) {
			Log.e("push", "成功而connection已回收。动作：" + action);
		} else {
			// HEARTBEAT has no success handler and falls to default, so a successful heartbeat
			// records nothing.
			switch (action) {
			case CONNECT:
				connect();
				break;
			case DISCONNECT:
				disconnect();
				break;
			case SUBSCRIBE:
				subscribe();
				break;
			case UNSUBSCRIBE:
				unsubscribe();
				break;
			case PUBLISH:
				publish();
				break;
			default:
				break;
			}
		}
	}
	
	private void publish() {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		// 获取到对应的连接信息的链接。
		String actionTaken = (context.getString(R.string.toast_pub_success, additionalArgs));
		c.addAction(actionTaken);
	}
	
	// 订阅成功之后的反馈消息。
	private void subscribe() {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		// The args are joined into a single format argument, e.g. {"a","b"} becomes "a,b,", and
		// the text is prefixed with the client id.
		String actionTaken = (context.getString(R.string.toast_sub_success, getString(additionalArgs)));
		c.addAction(c.getClient().getClientId()+actionTaken);
		// Unlike publish, subscribe and unsubscribe also post a status through addMonitor once the
		// action is logged.
		c.addMonitor(ReconnectPushListener.Status.SUBSCRIBED);
	}
	
	// 取消订阅之后反馈消息。
	private void unsubscribe() {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		String actionTaken = (context.getString(R.string.toast_unsub_success, getString(additionalArgs)));
		c.addAction(c.getClient().getClientId()+actionTaken);
		c.addMonitor(ReconnectPushListener.Status.UNSUBSCRIBED);
	}

	// 断开链接之后的反馈消息。
	private void disconnect() {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		// The status is set to disconnected before the action text is logged.
		c.changeConnectionStatus(ConnectionStatus.DISCONNECTED);
		String action = context.getString(R.string.toast_disconnected, c.getClient().getClientId());
		c.addAction(action);
	}

	// 连接成功之后反馈消息。
	private void connect() {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		c.changeConnectionStatus(ConnectionStatus.CONNECTED);
		String action = context.getString(R.string.connectedto, c.getClient().getClientId());
		c.addAction(action);
	}

	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		if (c == null) {
			Log.e("push", "调用失败，connection 为空。动作：" + action);
		} else {
			switch (action) {
			case CONNECT:
			// A failed heartbeat is handled like a failed connect, so it also sets the ERROR
			// status.
			case HEARTBEAT:
				connect(exception);
				break;
			case DISCONNECT:
				disconnect(exception);
				break;
			case SUBSCRIBE:
				subscribe(exception);
				break;
			case PUBLISH:
				publish(exception);
				break;
			default:
				break;
			}
		}
	}
	
	private void publish(Throwable exception) {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		String action = context.getString(R.string.toast_pub_failed, additionalArgs);
		c.addAction(action);
	}
	
	private void subscribe(Throwable exception) {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		String action = context.getString(R.string.toast_sub_failed, additionalArgs);
		c.addAction(c.getClient().getClientId()+action);
	}

	private void disconnect(Throwable exception) {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		c.changeConnectionStatus(ConnectionStatus.DISCONNECTED);
		String action = context.getString(R.string.failure_disconnect, c.getClient().getClientId(),
				exception.getMessage());
		c.addAction(action);
	}

	private void connect(Throwable exception) {
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		c.changeConnectionStatus(ConnectionStatus.ERROR);
		String action = context.getString(R.string.failure_connect, c.getClient().getClientId(), exception.getMessage());
		c.addAction(action);
		// Only an MqttException posts a monitor status: CLIENT_CONFLICT when its message contains
		// the given text, otherwise CONNECT_ERROR; other failures only set ERROR and log.
		if(exception instanceof MqttException) {
			if(exception.getMessage().contains("代理程序不可用")) {
				c.addMonitor(ReconnectPushListener.Status.CLIENT_CONFLICT);
			} else {
				c.addMonitor(ReconnectPushListener.Status.CONNECT_ERROR);
			}
		}
	}

	public enum Action{
		CONNECT,DISCONNECT,SUBSCRIBE,HEARTBEAT,UNSUBSCRIBE,PUBLISH;
	}
	
	/**
	 * Appends a comma after every element, trailing one included; an empty array gives an empty
	 * string.
	 */
	private String getString(String... arg) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arg.length; i++) {
			sb.append(arg[i]).append(",");
		}
		return sb.toString();
	}
}
