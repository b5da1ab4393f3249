package com.belrazo.binder.model.entity;

/**
 * The board behind a user's board entry, read by its inner board id.
 */
public class BoardInfo extends BinderDetail {

    /** How many infos (pinned notes) the board holds. */
    public int getInfoCount() {
        return getIntProperty("info_count");
    }

    /** The members who run the board: its hosts, and its owner when includeOwner is set. */
    public java.util.List<Member> getOrganizers(boolean includeOwner) {
        java.util.List<Member> organizers = new java.util.ArrayList<>();
        for (Member m : getMembers()) {
            if (m.isHost() || (includeOwner && m.isOwner())) {
                organizers.add(m);
            }
        }
        return organizers;
    }
}
