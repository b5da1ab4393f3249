package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Member;

import org.parceler.Parcel;

/** A member of a binder, by the binder and the member's item there. */
@Parcel
public class MemberVO extends EntityVO {

    public Member getMember() {
        return objectId == null ? null : new Member(objectId, itemId);
    }
}
