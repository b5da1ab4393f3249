package com.belrazo.binder.ui.event;

/**
 * The app's event bus, as screens that manage their subscriptions name it.
 */
public final class EventManager {
    public static EventBus getInstance() {
        return EventBus.getInstance();
    }

    private EventManager() {
    }
}
