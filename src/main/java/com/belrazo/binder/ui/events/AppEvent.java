package com.belrazo.binder.ui.events;

/**
 * An event the app's screens post on the event bus (greenrobot's default {@code EventBus}): a type
 * code and the data that goes with it. Handlers are {@code @Subscribe} methods.
 */
public class AppEvent {
    private final int type;
    private final Object data;

    public AppEvent(int type) {
        this(type, null);
    }

    public AppEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
