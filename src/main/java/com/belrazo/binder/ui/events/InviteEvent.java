package com.belrazo.binder.ui.events;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * Contacts picked to invite to the live meet (an action of type 105), with the code of the picker
 * that picked them.
 */
public class InviteEvent extends ActionEvent {
    public final int requestCode;

    public InviteEvent(List<ContactInfo> contacts, int requestCode) {
        super(105, contacts);
        this.requestCode = requestCode;
    }
}
