package com.belrazo.binder.model.entity;

/**
 * The board behind a user's board entry, read by its inner board id.
 */
public class BoardInfo extends BinderDetail {

    /** How many infos (pinned notes) the board holds. */
    public int getInfoCount() {
        return getIntProperty("info_count");
    }
}
