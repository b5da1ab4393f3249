package com.belrazo.binder.ui.events;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * Contacts picked to be invited (the data), with the kind of invitation as its type (137: into
 * the live meet).
 */
public class InviteEvent extends AppEvent {
    public InviteEvent(List<ContactInfo> contacts, int type) {
        super(type, contacts);
    }

    @SuppressWarnings("unchecked")
    public List<ContactInfo> getContacts() {
        return (List<ContactInfo>) getData();
    }
}
