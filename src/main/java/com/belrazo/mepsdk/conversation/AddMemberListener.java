package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * A member picker that tells its host which contacts to add.
 */
public interface AddMemberListener {

    interface OnAddMembersListener {
        void onAddMembers(List<ContactInfo> contacts);
    }

    void setAddListener(OnAddMembersListener listener);
}
