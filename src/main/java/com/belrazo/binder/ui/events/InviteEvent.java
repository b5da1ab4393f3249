package com.belrazo.binder.ui.events;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * Contacts picked to be invited, with the kind of invitation (137: into the live meet).
 */
public class InviteEvent {
    private final List<ContactInfo> contacts;
    private final int type;

    public InviteEvent(List<ContactInfo> contacts, int type) {
        this.contacts = contacts;
        this.type = type;
    }

    public List<ContactInfo> getContacts() {
        return contacts;
    }
}
