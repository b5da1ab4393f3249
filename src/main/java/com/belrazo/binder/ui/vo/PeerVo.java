package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/** The peer of a conversation handed to the shared-conversations screen. */
@Parcel
public class PeerVo extends UserVO {

    public com.belrazo.binder.model.entity.Contact toContact() {
        return getContact();
    }
}
