package com.belrazo.mepsdk.profile;

import com.belrazo.binder.ui.base.BaseView;

/**
 * Contract between the invitation message editor and its presenter.
 */
public interface InvitationMessageContract {

    interface InvitationMessageView extends BaseView {
        /** The saved message, or "" when there is none. */
        void setMessage(String message);
    }

    interface InvitationMessagePresenter {
        void attach(InvitationMessageView view);

        void detach();

        void stop();

        void saveMessage(String message);
    }
}
