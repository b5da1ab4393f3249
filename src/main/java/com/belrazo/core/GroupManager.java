package com.belrazo.core;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.isdk.Sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's group (org) and its members with their status in it.
 */
public final class GroupManager {
    private final Sdk sdk;

    GroupManager(Sdk sdk) {
        this.sdk = sdk;
    }

    /** The org's members as they stand now. */
    public List<ContactMember> getMembers() {
        String orgId = ProfileInteractorImpl.getInstance().getOrgId();
        List<ContactMember> members = new ArrayList<>();
        List<String> ids = orgId == null ? null : sdk.getListProperty(orgId, "", "members");
        if (ids != null) {
            for (String id : ids) {
                members.add(new ContactMember(orgId, id));
            }
        }
        return members;
    }
}
