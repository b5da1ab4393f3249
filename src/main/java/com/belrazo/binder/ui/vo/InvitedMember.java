package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Contact;

import org.parceler.Parcel;

/**
 * Someone already in (or already invited to) a conversation, handed to the contact picker so it
 * shows them selected and locked: by user id, or by email for one who has no account yet.
 */
@Parcel
public class InvitedMember {
    String id;
    String name;
    String email;

    public void setId(String userId) {
        this.id = userId;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The user this stands for: the user's own object in the store. */
    public Contact getContact() {
        return new Contact(id, "");
    }
}
