package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ContactMember;

import org.parceler.Parcel;

/** A relation handed to the profile screen. */
@Parcel
public class ContactMemberVo extends ContactVO {

    public void setContactMember(ContactMember contact) {
        setContact(contact);
    }
}
