package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.entity.OrgMember;

/**
 * Contract between a client's own profile screen and its presenter, the one of the My Profile tab:
 * the profile shows as showProfile and presence as onStatusUpdate.
 */
public interface ExternalProfileContract {

    interface View extends ProfileContract.ProfileView {
        void showProfile(OrgMember user);

        void onStatusUpdate(OutOfOfficeStatus.Status status);

        @Override
        default void showUser(OrgMember me) {
            showProfile(me);
        }

        @Override
        default void showPresence(OutOfOfficeStatus.Status status) {
            onStatusUpdate(status);
        }
    }

    interface Presenter {
        void attach(ProfileContract.ProfileView view);

        void detach();

        void stop();

        void logout();
    }
}
