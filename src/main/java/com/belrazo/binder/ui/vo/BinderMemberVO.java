package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Member;

import org.parceler.Parcel;

/** A binder member picked as a to-do's assignee. */
@Parcel
public class BinderMemberVO extends MemberVO {

    public void setMember(Member member) {
        objectId = member.getObjectId();
        itemId = member.getItemId();
    }
}
