// Stand-in for the bundled event bus (not served as such): hands every call on to
// de.greenrobot:eventbus, whose isRegistered the code calls as isregister.
package com.external.eventbus;

public class EventBus {
	private static final EventBus DEFAULT = new EventBus();
	private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public boolean isregister(Object subscriber) {
		return bus.isRegistered(subscriber);
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
