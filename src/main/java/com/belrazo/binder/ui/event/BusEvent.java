package com.belrazo.binder.ui.event;

import com.belrazo.binder.ui.events.AppEvent;

/**
 * An event of the meet screens on the app's event bus: a type code and its data.
 */
public class BusEvent extends AppEvent {
    public BusEvent(int type, Object data) {
        super(type, data);
    }
}
