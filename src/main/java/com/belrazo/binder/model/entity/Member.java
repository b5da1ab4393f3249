package com.belrazo.binder.model.entity;

/**
 * A member of a board: an item of the board's object that stands for a user.
 */
public class Member extends Contact {

    public Member() {
        super();
    }

    public Member(String objectId, String id) {
        super(objectId, id);
    }

    public boolean isActiveMember() {
        return getBooleanProperty("is_active_member");
    }

    public boolean isOwner() {
        return getBooleanProperty("is_owner");
    }
}
