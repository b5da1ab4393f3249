package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BaseEntity;

import org.parceler.Parcel;

/** A to-do handed to its detail screen by its place in the store. */
@Parcel
public class BinderTodoVO extends EntityVO {

    public void copyFrom(BaseEntity todo) {
        objectId = todo.getObjectId();
        itemId = todo.getItemId();
    }
}
