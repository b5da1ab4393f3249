package com.belrazo.binder.ui.events;

/**
 * Contacts to invite (the data), with the type of invitation.
 */
public class InviteEvent extends AppEvent {
    public InviteEvent(Object contacts, int type) {
        super(type, contacts);
    }
}
