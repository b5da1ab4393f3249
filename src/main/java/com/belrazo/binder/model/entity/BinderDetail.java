package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A board (conversation) itself: its own object in the store, with the members as items.
 */
public class BinderDetail extends BaseEntity {

    public BinderDetail() {
        super();
    }

    public String getBoardId() {
        return objectId;
    }

    public void setBoardId(String boardId) {
        setObjectId(boardId);
    }

    /** Sets the board by its id (the binder id). */
    public void setBinderId(String binderId) {
        setBoardId(binderId);
    }

    public String getInnerBoardId() {
        return objectId;
    }

    public String getCoverPath() {
        return getStringProperty("cover_path");
    }

    public int getTotalMembers() {
        return getIntProperty("total_members");
    }

    public int getType() {
        return getIntProperty("type");
    }

    public boolean isConversation() {
        return getBooleanProperty("is_conversation");
    }

    public boolean isInactive() {
        return getBooleanProperty("is_inactive");
    }

    public boolean isLocal() {
        return getBooleanProperty("is_local");
    }

    public boolean isMeet() {
        return getBooleanProperty("is_meet");
    }

    public boolean hasMembers() {
        return !getMembers().isEmpty();
    }

    /** The owner's membership, or null. */
    public Member getOwner() {
        for (Member m : getMembers()) {
            if (m.isOwner()) {
                return m;
            }
        }
        return null;
    }

    public String getName() {
        return getStringProperty("name");
    }

    public boolean isRelation() {
        return getBooleanProperty("is_relation");
    }

    /** The current user's membership, or null when the user is not a member. */
    public Member getCurrentMember() {
        for (Member m : getMembers()) {
            if (m.isMyself()) {
                return m;
            }
        }
        return null;
    }

    public List<Member> getMembers() {
        List<Member> members = new ArrayList<>();
        List<String> ids = getList("members");
        if (ids != null) {
            for (String memberId : ids) {
                members.add(new Member(objectId, memberId));
            }
        }
        return members;
    }
}
