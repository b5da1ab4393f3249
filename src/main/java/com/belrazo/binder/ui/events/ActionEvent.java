package com.belrazo.binder.ui.events;

/**
 * A user's action on a screen, for the presenters that follow it; 105: contacts were picked (the
 * data a list of them).
 */
public class ActionEvent extends AppEvent {
    public ActionEvent(int type, Object data) {
        super(type, data);
    }
}
