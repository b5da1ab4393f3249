package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BaseEntity;

import org.parceler.Parcel;

/** A flow (transaction) handed to its detail screen by its place in the store. */
@Parcel
public class BinderFlowVO extends EntityVO {

    public void copyFrom(BaseEntity flow) {
        objectId = flow.getObjectId();
        itemId = flow.getItemId();
    }
}
