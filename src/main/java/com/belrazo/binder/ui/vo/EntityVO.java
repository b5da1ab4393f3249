package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * An entity of the object store handed between screens by its place: the object it lives in and
 * its item id there.
 */
@Parcel
public class EntityVO {
    String objectId;
    String itemId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
