/*
 * Presents a data-layer Contact as the host-facing User, with the org id read from the contact's
 * group id. As a Parcelable it writes only two strings, the contact's object id and then its id.
 * CREATOR reads them back in that order into a new Contact. Names, email and unique id are not
 * written.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.sdk.common.model.User;

/**
 * A user backed by a contact of the data layer. It travels in a bundle as the contact's place in
 * the object store.
 */
public class UserImpl implements User, Parcelable {
    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first readString gets the object id
            // written first. These reads must stay in step with writeToParcel.
            return new UserImpl(new Contact(in.readString(), in.readString()));
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };

    private final Contact contact;

    public UserImpl(Contact contact) {
        this.contact = contact;
    }

    public Contact getUserObject() {
        return contact;
    }

    @Override
    public String getUniqueId() {
        return contact.getUniqueId();
    }

    @Override
    public String getOrgId() {
        return contact.getGroupId();
    }

    @Override
    public String getFirstName() {
        return contact.getFirstName();
    }

    @Override
    public String getLastName() {
        return contact.getLastName();
    }

    @Override
    public String getEmail() {
        return contact.getEmail();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract with createFromParcel: any write added or moved here must be
        // mirrored there.
        out.writeString(contact.getObjectId());
        out.writeString(contact.getId());
    }
}
