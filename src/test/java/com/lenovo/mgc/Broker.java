package com.lenovo.mgc;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Debian's mosquitto, run as a child process on a free port of this machine, and a client that
 * publishes to it as the push server would.
 */
public class Broker {

	private final int port;
	private Process process;
	private MqttClient publisher;

	private Broker(int port) {
		this.port = port;
	}

	public static Broker start() throws IOException {
		Broker broker;
		try (ServerSocket socket = new ServerSocket(0)) {
			broker = new Broker(socket.getLocalPort());
		}
		broker.restart();
		return broker;
	}

	public String uri() {
		return "tcp://localhost:" + port;
	}

	/** Starts the broker again on its port, and waits until it takes connections. */
	public void restart() throws IOException {
		String command = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
		process = new ProcessBuilder(command, "-p", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				sleep();
			}
		}
		throw new IOException("mosquitto did not start");
	}

	/** Stops the broker; its clients lose their connections. */
	public void stop() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		publisher = null;
	}

	/** Publishes a message to a topic, at least once. */
	public void publish(String topic, String message) throws MqttException {
		if (publisher == null) {
			publisher = new MqttClient(uri(), "test-publisher", new MemoryPersistence());
			publisher.connect();
		}
		publisher.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, false);
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
