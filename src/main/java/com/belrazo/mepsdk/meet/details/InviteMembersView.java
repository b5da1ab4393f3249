package com.belrazo.mepsdk.meet.details;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * The participants screen of a meet, as its presenter drives it.
 */
public interface InviteMembersView {
    void showParticipants(List<Member> participants);

    /** Contacts were invited. */
    void onContactsChanged(List<ContactInfo> contacts);

    /** The meet is gone: the screen closes. */
    void onClose();
}
