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

    /** The team this member stands for (see isTeam), or null. */
    public Team getTeam() {
        String teamId = getStringProperty("team_id");
        return teamId == null ? null : new Team(getStringProperty("org_id"), teamId);
    }

    /** The user the member stands for, as a contact. */
    public Contact getContact() {
        return new Contact(getUserId(), "");
    }

    /** No longer a member of the board. */
    public boolean isRemoved() {
        return !isActiveMember();
    }

    /** A group of the org taking part as one member. */
    public boolean isGroup() {
        return getBooleanProperty("is_group");
    }

    /** The picture shown as the member's avatar. */
    public String getAvatarUrl() {
        return getPicture();
    }
}
