package com.belrazo.binder.ui.events;

import com.belrazo.binder.ui.event.BusEvent;

/**
 * A user's action announced on the app's bus (type 105: contacts picked to invite).
 */
public class ActionEvent extends BusEvent {
    public ActionEvent(int type, Object data) {
        super(type, data);
    }
}
