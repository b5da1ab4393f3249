/*
 * Presents the linked user's OrgMember as MyProfile, passing it to UserImpl as its Contact, so the
 * getters and parcel form are the same.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.sdk.common.model.MyProfile;

/**
 * The linked user's profile.
 */
public class MyProfileImpl extends UserImpl implements MyProfile {
    public MyProfileImpl(OrgMember user) {
        super(user);
    }
}
