package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * Contract between a list of the conversations shared with a user and its presenter.
 */
interface PresenceContract {

    interface View {
        /** The conversations, or null when they could not be read. */
        void showMembers(List<UserBinder> binders);
    }

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, Contact> {
    }
}
