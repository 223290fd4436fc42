package com.lenovo.mgc.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

/**
 * An event bus of one screen and its controllers. Events posted from any thread reach the
 * subscribers on the main thread.
 */
public class EventManager {

	private final Bus bus = new Bus();
	private final Handler mainHandler;
	private final List<Object> registered = new ArrayList<Object>();

	public EventManager(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public void register(Object object) {
		bus.register(object);
		registered.add(object);
	}

	/** Unregistering an object that is not registered does nothing. */
	public void unregister(Object object) {
		registered.remove(object);
		try {
			bus.unregister(object);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	public void cleanAllRegisteredObjects() {
		for (Object object : new ArrayList<Object>(registered)) {
			unregister(object);
		}
	}

	public void post(final Object event) {
		if (Looper.myLooper() == mainHandler.getLooper()) {
			bus.post(event);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					bus.post(event);
				}
			});
		}
	}
}
