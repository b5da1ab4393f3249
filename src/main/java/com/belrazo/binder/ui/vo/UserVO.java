package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Contact;

import org.parceler.Parcel;

/** A user (any contact that is not a relation) handed between screens. */
@Parcel
public class UserVO extends EntityVO {

    public static UserVO from(Contact user) {
        UserVO vo = new UserVO();
        vo.objectId = user.getObjectId();
        vo.itemId = user.getItemId();
        return vo;
    }

    public Contact getContact() {
        return objectId == null ? null : new Contact(objectId, itemId);
    }

    public Contact getUser() {
        return getContact();
    }
}
