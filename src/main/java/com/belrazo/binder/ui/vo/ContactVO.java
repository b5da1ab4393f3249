/*
 * Wraps a contact as its object id and item id, and unwraps it as a ContactMember at that same
 * place; getContact and toContact give the same result.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;

import org.parceler.Parcel;

/** A contact (a relation or a roster entry) handed to the profile screens. */
@Parcel
public class ContactVO extends EntityVO {

    public static ContactVO from(ContactMember contact) {
        ContactVO vo = new ContactVO();
        vo.setContact(contact);
        return vo;
    }

    public void setContact(Contact contact) {
        objectId = contact.getObjectId();
        itemId = contact.getItemId();
    }

    /**
     * Null only while no object id is set; otherwise a new ContactMember is built on each call.
     */
    public ContactMember getContact() {
        return objectId == null ? null : new ContactMember(objectId, itemId);
    }

    public ContactMember toContact() {
        return getContact();
    }
}
