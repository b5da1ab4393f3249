/*
 * Contract pairing the shared-conversations view, which receives the conversations to show, with a
 * presenter initialized with a Contact.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

interface SharedConversationsContract {

    interface SharedConversationsView extends BaseView {
        void showConversations(List<UserBinder> conversations);
    }

    interface SharedConversationsPresenter extends Presenter<SharedConversationsView, Contact> {
    }
}
