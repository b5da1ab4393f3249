package com.belrazo.binder.ui.events;

import com.belrazo.binder.ui.event.EventBus;

/**
 * The app's event bus.
 */
public final class BusProvider {
    public static EventBus getInstance() {
        return EventBus.getInstance();
    }

    private BusProvider() {
    }
}
