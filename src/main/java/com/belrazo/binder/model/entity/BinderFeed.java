package com.belrazo.binder.model.entity;

/**
 * A message (feed) of a binder: an item of the binder's "feeds" list.
 */
public class BinderFeed extends BaseEntity {

    public BinderFeed(String boardId, String feedId) {
        super(boardId, feedId);
    }

    public String getText() {
        return getStringProperty("text");
    }

    /** Who posted it: the poster's membership of the binder. */
    public Member getActor() {
        return new Member(objectId, getStringProperty("actor"));
    }

    /** The file the message posted (a note, a file, a meet's recording), or null. */
    public String getFileId() {
        return getStringProperty("file_id");
    }

    public long getCreatedTime() {
        return getLongProperty("created_time");
    }

    public long getSequence() {
        return getLongProperty("sequence");
    }
}
