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
