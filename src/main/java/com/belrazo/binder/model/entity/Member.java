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

    /** 200 for a member who joined. */
    public int getStatus() {
        return getIntProperty("status");
    }

    public boolean isTeam() {
        return getBooleanProperty("is_team");
    }

    public String getTeamName() {
        return getStringProperty("team_name");
    }

    public boolean isHost() {
        return getBooleanProperty("is_host");
    }

    public boolean isOwner() {
        return getBooleanProperty("is_owner");
    }
}
