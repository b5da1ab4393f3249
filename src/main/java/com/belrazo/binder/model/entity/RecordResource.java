package com.belrazo.binder.model.entity;

/**
 * The recording file of a meet, an item of the meet's board.
 */
public class RecordResource extends BaseEntity {
    /** The board the recording belongs to. */
    public String getBinderId() {
        return getStringProperty("binder_id");
    }

    public String getName() {
        return getStringProperty("name");
    }

    /** Where the recording plays from. */
    public String getUri() {
        return getStringProperty("uri");
    }
}
