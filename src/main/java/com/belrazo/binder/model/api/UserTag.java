package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;

/**
 * A tag of the current user: its name (key) and value are read live from the user's object.
 */
public class UserTag {
    private String tagId;
    private String userId;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return BoardRequestClient.getSdk().getStringProperty(userId, tagId, "key");
    }

    public String getValue() {
        return BoardRequestClient.getSdk().getStringProperty(userId, tagId, "value");
    }

    @Override
    public String toString() {
        return "UserTag{" + tagId + ", " + getName() + "=" + getValue() + '}';
    }
}
