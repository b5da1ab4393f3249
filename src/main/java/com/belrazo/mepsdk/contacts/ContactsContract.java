package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * View contract delivering members for the contacts list and its suggested section.
 */
interface ContactsContract {

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, Void> {
    }

    interface View extends BaseView {
        void showContacts(List<ContactMember> members);

        void showSuggestedContacts(List<ContactMember> members);
    }
}
