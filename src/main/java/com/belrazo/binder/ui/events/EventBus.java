package com.belrazo.binder.ui.events;

/**
 * The app's event bus, as screens that take the default one name it.
 */
public final class EventBus {
    public static com.belrazo.binder.ui.event.EventBus getDefault() {
        return com.belrazo.binder.ui.event.EventBus.getInstance();
    }

    private EventBus() {
    }
}
