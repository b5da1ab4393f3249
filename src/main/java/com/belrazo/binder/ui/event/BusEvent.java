package com.belrazo.binder.ui.event;

import com.belrazo.binder.ui.events.AppEvent;

/**
 * An event of the app's bus (type 105: contacts picked to invite).
 */
public class BusEvent extends AppEvent {
    public BusEvent(int type, Object data) {
        super(type, data);
    }
}
