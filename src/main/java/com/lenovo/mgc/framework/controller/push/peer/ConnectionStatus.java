package com.lenovo.mgc.framework.controller.push.peer;

/**
 * The states of the connection to the push broker.
 */
public enum ConnectionStatus {
	CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, ERROR
}
