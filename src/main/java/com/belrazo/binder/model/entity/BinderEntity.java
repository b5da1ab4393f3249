package com.belrazo.binder.model.entity;

/**
 * An item of a binder that the to-do lists show: a to-do or a flow.
 */
public abstract class BinderEntity extends BaseEntity {

    protected BinderEntity() {
    }

    protected BinderEntity(String objectId, String id) {
        super(objectId, id);
    }

    public void setItemId(String itemId) {
        setId(itemId);
    }

    /** The board the item belongs to. */
    public String getBoardId() {
        return getStringProperty("board_id");
    }
}
