package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

/**
 * A user's binder (conversation or meet) handed between screens; unwrapping gives a binder that
 * reads the same entry of the store.
 */
@Parcel
public class UserBinderVO extends EntityVO {

    public void setUserBinder(UserBinder binder) {
        objectId = binder.getObjectId();
        itemId = binder.getItemId();
    }

    public void setBinder(UserBinder binder) {
        setUserBinder(binder);
    }

    public void copyFrom(UserBinder binder) {
        setUserBinder(binder);
    }

    public UserBinder getUserBinder() {
        return objectId == null ? null : new UserBinder(objectId, itemId);
    }

    public UserBinder getBinder() {
        return getUserBinder();
    }

    public UserBinder toUserBinder() {
        return getUserBinder();
    }
}
