package com.belrazo.binder.model.entity;

/**
 * A flow of a binder as the to-do lists and the transaction screens show it.
 */
public class Transaction extends BinderEntity {

    public Transaction(String objectId, String id) {
        super(objectId, id);
    }

    /**
     * The step workflow (approval steps) the flow holds.
     */
    public BinderStep getEntity() {
        return BinderStep.create(objectId, id);
    }
}
