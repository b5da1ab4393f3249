package com.belrazo.binder.ui.event;

/**
 * The app's event bus for screens: handlers are greenrobot {@code @Subscribe} methods, called on
 * the thread that posts.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /** Registers the subscriber's handlers; one with none hears nothing. */
    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            try {
                bus.register(subscriber);
            } catch (org.greenrobot.eventbus.EventBusException noHandlers) {
                // nothing to deliver to
            }
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    private EventBus() {
    }
}
