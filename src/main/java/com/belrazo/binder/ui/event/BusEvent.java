package com.belrazo.binder.ui.event;

/**
 * An event of the app's bus: its type and what it carries (type 105: contacts picked to invite).
 */
public class BusEvent {
    private final int type;
    private final Object data;

    public BusEvent(int type, Object data) {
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
