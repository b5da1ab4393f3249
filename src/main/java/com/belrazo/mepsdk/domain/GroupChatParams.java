package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * A group chat to create: the members it starts with, and people invited to it once it exists
 * (may be null).
 */
public class GroupChatParams {
    private final List<ContactInfo> members;
    private final InviteesVO invitees;

    public GroupChatParams(List<ContactInfo> members, InviteesVO invitees) {
        this.members = members;
        this.invitees = invitees;
    }

    public List<ContactInfo> getMembers() {
        return members;
    }

    public InviteesVO getInvitees() {
        return invitees;
    }
}
