package com.belrazo.binder.model.entity;

/**
 * One of the user's contacts: an item of the user's "contacts" list standing for that user.
 */
public class UserContact extends Contact {

    public UserContact(String userId, String contactId) {
        super(userId, contactId);
    }
}
