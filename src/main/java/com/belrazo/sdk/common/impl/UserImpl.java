package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.sdk.common.model.User;

/**
 * A user backed by a contact of the data layer.
 */
public class UserImpl implements User {
    private final Contact contact;

    public UserImpl(Contact contact) {
        this.contact = contact;
    }

    public Contact getUserObject() {
        return contact;
    }

    @Override
    public String getUniqueId() {
        return contact.getUniqueId();
    }

    @Override
    public String getOrgId() {
        return contact.getGroupId();
    }

    @Override
    public String getFirstName() {
        return contact.getFirstName();
    }

    @Override
    public String getLastName() {
        return contact.getLastName();
    }

    @Override
    public String getEmail() {
        return contact.getEmail();
    }
}
