package com.belrazo.binder.model.entity;

/**
 * A relation of the current user: an item of the user's object naming the other user. Status 100
 * means confirmed.
 */
public class ContactMember extends Contact {

    public ContactMember(String objectId, String id) {
        super(objectId, id);
    }

    public String getRelationId() {
        return id;
    }

    public int getRelationType() {
        return getIntProperty("relation_type");
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }

    public int getStatus() {
        return getIntProperty("status");
    }
}
