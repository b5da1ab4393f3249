package com.belrazo.mepsdk.profile.edit;

import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.base.BaseView;

/**
 * Contract between a screen that edits the current user's profile and its presenter.
 */
public interface EditProfileContract {

    interface EditProfileView extends BaseView {
        /** Fills the fields with the current user, at once on attach. */
        void showUser(OrgMember user);

        /** Every changed field was saved, or nothing had changed. */
        void onSaved();

        /** A save failed with the server's error code. */
        void showError(int errorCode);
    }

    interface EditProfilePresenter {
        void start(Void data);

        void stop();

        void attach(EditProfileView view);

        void detach();

        /**
         * Saves the fields that differ from the current user; the texts must not be null. A non-empty
         * picture (its three sizes) updates the avatar too.
         */
        void saveProfile(String firstName, String lastName, String title, String phone, String extension,
                         String imgSmall, String imgMedium, String imgLarge);
    }
}
