/*
 * Keeps one process-wide map from event keys to a single Callback each: on replaces any handler
 * already stored under an equal key, off drops it, and getHandler returns null for keys never
 * registered or already removed.
 */
package com.alvotro.ctl;

import com.alvotro.njs.Callback;

import java.util.HashMap;
import java.util.Map;

public class EventsController {

	private static final EventsController instance = new EventsController();
	private Map<Object, Callback> events = new HashMap<Object, Callback>();

	private EventsController() {
	}

	public void on(Object eventName, Callback handler) {
		events.put(eventName, handler);
	}

	public void off(Object eventName) {
		events.remove(eventName);
	}

	public Callback getHandler(Object eventName) {
		return events.get(eventName);
	}

	public static EventsController getInstance() {
		return instance;
	}
}
