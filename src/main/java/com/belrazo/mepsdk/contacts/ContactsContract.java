package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * View contract delivering members for the contacts list and its suggested section.
 */
interface ContactsContract {

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<InvitationsView, Void> {
    }

    interface View extends BaseView {
        void showContacts(List<ContactMember> members);

        void showSuggestedContacts(List<ContactMember> members);
    }

    /** The invitations screen: invitations sent and waiting (pending), and ones not sent yet (init). */
    interface InvitationsView extends BaseView {
        void showPendingInvitations(List<ContactMember> items);

        void showInitInvitations(List<ContactMember> items);
    }
}
