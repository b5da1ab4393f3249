package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * A list of people to invite; its host hears the picks once the user is done.
 */
public interface ConversationView {

    interface Listener {
        void onInvitesSelected(List<ContactInfo> selected);
    }

    void setListener(Listener listener);
}
