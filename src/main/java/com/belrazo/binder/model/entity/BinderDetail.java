package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ActionCallback;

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
        return getBooleanProperty("isconversation");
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

    /** The id a local board (one not yet on the server) is deleted by: the board's own id. */
    public String getLocalId() {
        return getBoardId();
    }

    /** Members that belong through a team rather than in person ("dynamic_members"). */
    public boolean hasDynamicMembers() {
        List<String> ids = getList("dynamic_members");
        return ids != null && !ids.isEmpty();
    }

    public List<Member> getDynamicMembers() {
        List<Member> members = new ArrayList<>();
        List<String> ids = getList("dynamic_members");
        if (ids != null) {
            for (String memberId : ids) {
                members.add(new Member(objectId, memberId));
            }
        }
        return members;
    }

    /** Whether the board shows its owners to clients as the people they deal with. */
    public boolean isShowOwnerDelegate() {
        return getBooleanProperty("show_owner_delegate");
    }

    public List<Member> getOwnerMembers() {
        List<Member> owners = new ArrayList<>();
        for (Member m : getMembers()) {
            if (m.isOwner()) {
                owners.add(m);
            }
        }
        return owners;
    }

    /** Fetches the board's cover picture; the callback hears its local path. */
    public void loadCover(DownloadCallback callback) {
        downloadResource("cover_path", null, new ActionCallback("cover_path", callback));
    }

    /** When the board last changed. */
    public long getLastActivityTime() {
        return getLongProperty("updated_time");
    }

    /** The meet's host, else the board's owner; null when it has neither. */
    public Member getHost() {
        for (Member m : getMembers()) {
            if (m.isHost()) {
                return m;
            }
        }
        return getOwner();
    }
}
