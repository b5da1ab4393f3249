package com.belrazo.binder.model.entity;

/**
 * A flow of a binder as the to-do lists show it.
 */
public class Transaction extends BinderEntity {

    public Transaction(String objectId, String id) {
        super(objectId, id);
    }
}
