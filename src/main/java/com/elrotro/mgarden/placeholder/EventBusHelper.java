package com.elrotro.mgarden.placeholder;

import com.squareup.otto.Bus;

/**
 * The app's one event bus; events are posted and delivered on the main thread.
 */
public class EventBusHelper {
    /**
     * Otto's default Bus enforces the main thread: registering or posting from another thread
     * throws.
     */
    private static final Bus bus = new Bus();

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
