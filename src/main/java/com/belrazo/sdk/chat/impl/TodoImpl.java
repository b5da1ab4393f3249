package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.sdk.chat.model.Todo;

/**
 * A to-do (or flow) of a binder as the host app's listeners get it.
 */
public class TodoImpl implements Todo {
    private final BinderEntity entity;

    public TodoImpl(BinderEntity entity) {
        this.entity = entity;
    }

    public BinderEntity getEntity() {
        return entity;
    }
}
