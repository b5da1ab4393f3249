package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

import org.parceler.Parcel;

/** A binder folder handed to the note editor by its place in the store. */
@Parcel
public class BinderFolderVO extends EntityVO {

    public BinderFolder getBinderFolder() {
        return objectId == null ? null : new BinderFolder(objectId, itemId);
    }

    public void setBinderFolder(BinderFolder folder) {
        objectId = folder.getObjectId();
        itemId = folder.getItemId();
    }
}
